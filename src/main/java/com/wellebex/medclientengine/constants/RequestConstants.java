/*
 * Defines the request vocabulary as compile-time constants: three string keys, and int codes that
 * each name one kind of request. Every code is a private block base plus a small hex offset. Each
 * block base is REQUEST_BASE_GENERAL (0x0100) plus a multiple of 0x0100, so user codes start at
 * 0x0200, hospital at 0x0300, my-bookings at 0x0400, and so on up to the fee block at 0x0F00.
 * REQUEST_TYPE_POST and REQUEST_TYPE_GET sit just below the general base, at 0xFE (254) and 0xFF
 * (255), and REQUEST_NONE is 0, outside every block.
 */
package com.wellebex.medclientengine.constants;

/**
 * No two public codes share a value, because each block's largest offset stays below the next
 * base; for example, my-bookings reaches 0x0413 (REQUEST_MY_REG_PAY) and the knowledge base starts
 * at 0x0500. Offsets are hex, so REQUEST_USER_DOCTOR_MODIFY is 0x0200 + 0x10 = 0x0210 (528), seven
 * above REQUEST_USER_DOCTOR_DETAIL at 0x0209 (521). Bookings, followed doctors, saved diseases and
 * patients all share REQUEST_BASE_MY, and the department codes share REQUEST_BASE_HOSPITAL, so a
 * new code there must use an offset none of them takes. Declaration order does not follow value
 * order: the media block (0x0C00) is declared after the queue block (0x0E00).
 */
public final class RequestConstants {

	/** 请求键值：数据体 */
	public final static String KEY_REQUEST_ENTITY = "request_entity";

	/** 请求键值：请求类型 */
	public final static String KEY_REQUEST_TYPE = "request_type";

	/** 请求键值：请求结果 */
	public final static String KEY_REQUEST_RESULT = "result";

	// ==== 基础 ====

	/** 基础请求起始 */
	private final static int REQUEST_BASE_GENERAL = 0x0100;

	/** 请求类型：无 */
	public final static int REQUEST_NONE = 0;

	/** 请求类型：POST请求 */
	public final static int REQUEST_TYPE_POST = REQUEST_BASE_GENERAL - 0x02;

	/** 请求类型：GET请求 */
	public final static int REQUEST_TYPE_GET = REQUEST_BASE_GENERAL - 0x01;

	/** 匿名登录 */
	public final static int REQUEST_ANONYM_SIGNIN = REQUEST_BASE_GENERAL;

	/** 请求类型：QQ登录 */
	public final static int REQUEST_USER_QQ_SIGNIN = REQUEST_BASE_GENERAL + 0x02;

	/** 请求类型：检查更新 */
	public final static int REQUEST_CHECK_UPGRADE = REQUEST_BASE_GENERAL + 0x04;

	/** 请求类型：邀请朋友 */
	public final static int REQUEST_FRIENDS_INVITATION = REQUEST_BASE_GENERAL + 0x05;

	/** 请求类型：邀请朋友 */
	public final static int REQUEST_FRIENDS_INVITATION_NEW = REQUEST_BASE_GENERAL + 0x06;

	/** 请求类型：邀请朋友 */
	public final static int REQUEST_FRIENDS_INVITATION_NEW_TWO = REQUEST_BASE_GENERAL + 0x07;

	/** 用户登录 */
	public final static int REQUEST_USER_SIGNIN = REQUEST_BASE_GENERAL + 0x01;

	/** 用户登出 */
	public final static int REQUEST_USER_SIGNOUT = REQUEST_BASE_GENERAL + 0x03;

	// ==== 用户 ====

	/** 用户部分起始 */
	private final static int REQUEST_BASE_USER = REQUEST_BASE_GENERAL + 0x0100;

	/** 用户：患者：激活：检测支持 */
	public final static int REQUEST_USER_PATIENT_VERIFY_SUPPORT = REQUEST_BASE_USER;

	/** 用户：患者：激活：获取验证码 */
	public final static int REQUEST_USER_PATIENT_VERIFY_GET_CODE = REQUEST_BASE_USER + 0x01;

	/** 用户：患者：激活：检查验证码 */
	public final static int REQUEST_USER_PATIENT_VERIFY_CHECK_CODE = REQUEST_BASE_USER + 0x02;

	/** 用户：患者：注册 */
	public final static int REQUEST_USER_SIGNUP = REQUEST_BASE_USER + 0x03;

	/** 用户：患者：基本信息 */
	public final static int REQUEST_USER_PATIENT_DETAIL = REQUEST_BASE_USER + 0x04;

	/** 用户：患者：基本信息：修改 */
	public final static int REQUEST_USER_PATIENT_MODIFY = REQUEST_BASE_USER + 0x05;

	/** 用户：患者：密码：修改 */
	public final static int REQUEST_USER_PATIENT_PASSWORD = REQUEST_BASE_USER + 0x06;

	/** 用户：患者：验证：找回密码 */
	public final static int REQUEST_USER_VERIFY_GET_PASSWORD = REQUEST_BASE_USER + 0x07;

	/**
	 * 0x0200 + 0x08 = 0x0208 (520), between REQUEST_USER_VERIFY_GET_PASSWORD at 0x0207 and
	 * REQUEST_USER_DOCTOR_DETAIL at 0x0209.
	 */
	public final static int REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD = REQUEST_BASE_USER + 0x08;

	/** 用户：医生：基本信息 */
	public final static int REQUEST_USER_DOCTOR_DETAIL = REQUEST_BASE_USER + 0x09;

	/** 用户：医生：基本信息：修改 */
	public final static int REQUEST_USER_DOCTOR_MODIFY = REQUEST_BASE_USER + 0x10;

	/** 用户：医生：密码：修改 */
	public final static int REQUEST_USER_DOCTOR_PASSWORD = REQUEST_BASE_USER + 0x11;

	/** 用户：医生：激活：检测支持 */
	public final static int REQUEST_USER_DOCTOR_VERIFY_SUPPORT = REQUEST_BASE_USER + 0x12;

	/** 用户：医生：激活：获取验证码 */
	public final static int REQUEST_USER_DOCTOR_VERIFY_GET_CODE = REQUEST_BASE_USER + 0x13;

	/** 用户：医生：激活：检查验证码 */
	public final static int REQUEST_USER_DOCTOR_VERIFY_CHECK_CODE = REQUEST_BASE_USER + 0x14;

	/** 用户：医生：验证：修改密码 */
	public final static int REQUEST_USER_DOCTOR_VERIFY_CHANGE_PASSWORD = REQUEST_BASE_USER + 0x15;

	// ==== 我的预约 ====

	/** 我的预约部分起始 */
	private final static int REQUEST_BASE_MY = REQUEST_BASE_GENERAL + 0x0300;

	/** 我的预约 */
	public final static int REQUEST_MY_REG = REQUEST_BASE_MY;

	/** 我的预约：列表 */
	public final static int REQUEST_MY_REG_LIST = REQUEST_BASE_MY + 0x01;

	/** 我的预约：详情 */
	public final static int REQUEST_MY_REG_DETAIL = REQUEST_BASE_MY + 0x02;

	/** 我的预约：申请关联码 */
	public final static int REQUEST_MY_REG_CODE = REQUEST_BASE_MY + 0x03;

	/** 我的预约：删除 */
	public final static int REQUEST_MY_REG_DEL = REQUEST_BASE_MY + 0x04;

	/** 我的预约：支付 */
	public final static int REQUEST_MY_REG_PAY = REQUEST_BASE_MY + 0x13;

	// ==== 我关注的医生 ====

	/** 我关注的医生：列表 */
	public final static int REQUEST_MY_DR_STORES_LIST = REQUEST_BASE_MY + 0x09;

	/** 我关注的医生：检测是否已关注 */
	public final static int REQUEST_MY_DR_STORES_STATUS = REQUEST_BASE_MY + 0x0A;

	/** 我关注的医生：关注 */
	public final static int REQUEST_MY_DR_STORES_ADD = REQUEST_BASE_MY
			+ 0x0B;

	/** 我关注的医生：取消关注 */
	public final static int REQUEST_MY_DR_STORES_DEL = REQUEST_BASE_MY
			+ 0x0C;

	// ==== 我收藏的疾病 ====

	/** 我收藏的疾病：列表 */
	public final static int REQUEST_MY_KB_STORES_LIST = REQUEST_BASE_MY + 0x0D;

	/** 我收藏的疾病：检测是否已关注 */
	public final static int REQUEST_MY_KB_STORES_STATUS = REQUEST_BASE_MY + 0x0E;

	/** 我收藏的疾病：关注 */
	public final static int REQUEST_MY_KB_STORES_ADD = REQUEST_BASE_MY
			+ 0x0F;

	/** 我收藏的疾病：取消关注 */
	public final static int REQUEST_MY_KB_STORES_DEL = REQUEST_BASE_MY
			+ 0x10;

	// ==== 我的患者 ====

	/** 我的患者：列表 */
	public final static int REQUEST_MY_PATIENT_LIST = REQUEST_BASE_MY + 0x05;

	/** 我的患者：详情 */
	public final static int REQUEST_MY_PATIENT_DETAIL = REQUEST_BASE_MY + 0x06;

	/** 我的患者：预产期查询 */
	public final static int REQUEST_MY_PREGNANCY_GET = REQUEST_BASE_MY + 0x07;

	/** 我的患者：预产期提交 */
	public final static int REQUEST_MY_PREGNANCY_POST = REQUEST_BASE_MY + 0x08;

	/** 医生增加病人 */
	public final static int REQUEST_MY_PATIENT_ADD = REQUEST_BASE_MY + 0x11;

	/** 修改医生病人 */
	public final static int REQUEST_MY_PATIENT_UPDATE = REQUEST_BASE_MY + 0x12;

	// ==== 基础当地医院 ====

	/** 当地医院信息部分起始 */
	private final static int REQUEST_BASE_HOSPITAL = REQUEST_BASE_GENERAL + 0x0200;

	/** 当地医院信息：应用列表 */
	public final static int REQUEST_MODULES_LIST = REQUEST_BASE_HOSPITAL;

	/** 当地医院信息 */
	public final static int REQUEST_HOSPITAL = REQUEST_BASE_HOSPITAL + 0x01;

	// ==== 基础科室与排班 ====

	/** 科室与排班：当地医院：列表 */
	public final static int REQUEST_DEP_LIST = REQUEST_BASE_HOSPITAL + 0x02;

	/** 科室与排班：科室：详情 */
	public final static int REQUEST_DEP_DETAIL = REQUEST_BASE_HOSPITAL + 0x03;

	/** 科室与排班：科室：医生列表 */
	public final static int REQUEST_DEP_DR_LIST = REQUEST_BASE_HOSPITAL + 0x06;

	/** 科室与排班：科室：医生排班 */
	public final static int REQUEST_DEP_SHCEDULE = REQUEST_BASE_HOSPITAL + 0x07;

	/** 科室与排班：医生：列表 */
	public final static int REQUEST_DR_LIST = REQUEST_BASE_HOSPITAL + 0x04;

	/** 科室与排班：医生：详情 */
	public final static int REQUEST_DR_DETAIL = REQUEST_BASE_HOSPITAL + 0x05;

	/** 科室与排班：班次列表 */
	public final static int REQUEST_DR_SHCEDULE = REQUEST_BASE_HOSPITAL + 0x08;

	/** 科室与排班：医生：查找（按挂号时间、科室） */
	public final static int REQUEST_DR_SEARCH = REQUEST_BASE_HOSPITAL + 0x09;

	/** 科室与排班：首页意见反馈 */
	public final static int REQUEST_FEEDBACK = REQUEST_BASE_HOSPITAL + 0x0B;

	/** 科室与排班：医生：列表 */
	public final static int REQUEST_DEP_DR_ZJ_LIST = REQUEST_BASE_HOSPITAL + 0x0C;

	/** 科室与排班：医生：列表 */
	public final static int REQUEST_DEP_DR_SCHEDULE_INDEX = REQUEST_BASE_HOSPITAL + 0x0E;

	/** 科室与排班：医院城市列表 */
	public final static int REQUEST_CITY_LIST = REQUEST_BASE_HOSPITAL + 0x0F;

	/** 科室与排班：城市医院列表 */
	public final static int REQUEST_CITY_HOSPITAL = REQUEST_BASE_HOSPITAL + 0x10;

	/** 科室与排班：科室：排版列表 */
	public final static int REQUEST_DEP_SCHEDULE_INDEX = REQUEST_BASE_HOSPITAL + 0x11;

	/** 科室与排班：挂号类型列表 */
	public final static int REQUEST_REG_TYPE = REQUEST_BASE_HOSPITAL + 0x0A;

	// ==== 知识库 ====

	/** 知识库部分起始 */
	private final static int REQUEST_BASE_KB = REQUEST_BASE_GENERAL + 0x0400;

	/** 知识库：类别（截取层级） */
	public final static int REQUEST_KB_LIST = REQUEST_BASE_KB;

	/** 知识库：列表（带分页） */
	public final static int REQUEST_KB_BOARD_LIST = REQUEST_BASE_KB + 0x01;

	/** 知识库：列表（带分页） */
	public final static int REQUEST_KB_ARTICLE_LIST = REQUEST_BASE_KB + 0x02;

	/** 知识库：列表（带分页） */
	public final static int REQUEST_KB_ARTICLE_PAGE_LIST = REQUEST_BASE_KB + 0x03;

	/** 知识库：列表（带分页（带排序）） */
	public final static int REQUEST_KB_ARTICLE_PAGE_SORT_LIST = REQUEST_BASE_KB + 0x04;

	/** 知识库：详情 */
	public final static int REQUEST_KB_ARTICLE_DETAIL = REQUEST_BASE_KB + 0x05;

	// ==== 诊断 ====

	/** 诊断部分起始 */
	private final static int REQUEST_BASE_DIAG = REQUEST_BASE_GENERAL + 0x0500;

	/** 诊断：症状：列表（一级） */
	public final static int REQUEST_DIAG_SYMPTOM_LIST = REQUEST_BASE_DIAG;

	/** 诊断：症状：查询（二级） */
	public final static int REQUEST_DIAG_SYMPTOM_QUESTION = REQUEST_BASE_DIAG + 0x01;

	/** 诊断：症状：回答 */
	public final static int REQUEST_DIAG_SYMPTOM_ANSWER = REQUEST_BASE_DIAG + 0x02;

	/** 诊断：症状：已选择列表 */
	public final static int REQUEST_DIAG_SYMPTOM_SELECTED = REQUEST_BASE_DIAG + 0x03;

	/** 诊断：症状：删除记录 */
	public final static int REQUEST_DIAG_SYMPTOM_DELETE = REQUEST_BASE_DIAG + 0x04;

	/** 诊断：症状：删除所有记录 */
	public final static int REQUEST_DIAG_SYMPTOM_ALL_DELETE = REQUEST_BASE_DIAG + 0x07;

	/** 诊断：疾病：列表 */
	public final static int REQUEST_DIAG_SICKNESS_LIST = REQUEST_BASE_DIAG + 0x05;

	/** 诊断：疾病：详情 */
	public final static int REQUEST_DIAG_SICKNESS_DETAIL = REQUEST_BASE_DIAG + 0x06;

	// ==== 检验报告 ====

	/** 检验报告部分起始 */
	private final static int REQUEST_BASE_REPORT = REQUEST_BASE_GENERAL + 0x0600;

	/** 检验报告：列表 */
	public final static int REQUEST_REPORT_SH_LIST = REQUEST_BASE_REPORT + 0x04;

	/** 检验报告：列表 */
	public final static int REQUEST_REPORT_SH_LIST_LAIZHOU = REQUEST_BASE_REPORT + 0x05;

	/** 检验报告：详情 */
	public final static int REQUEST_ASSAYSHEET = REQUEST_BASE_REPORT;

	/** 检验报告：图片 */
	public final static int REQUEST_IMAGEREPORT = REQUEST_BASE_REPORT + 0x01;

	/** 检验报告：图片列表 */
	public final static int REQUEST_HISTTORY_REPORT_LIST = REQUEST_BASE_REPORT + 0x02;
	
	/** 检验报告：图片详情 */
	public final static int REQUEST_HISTTORY_REPORT = REQUEST_BASE_REPORT + 0x03;

	// ==== 设置与优化 ====

	/** 预约队列部分起始 */
	private final static int REQUEST_BASE_QUEUE = REQUEST_BASE_GENERAL + 0x0D00;

	/** 设置与优化：添加报警 */
	public final static int REQUEST_ADD_ALERT = REQUEST_BASE_QUEUE + 0x02;

	/** 设置与优化：删除报警 */
	public final static int REQUEST_DELETE_ALERT = REQUEST_BASE_QUEUE + 0x03;

	/** 设置与优化：列表 */
	public final static int REQUEST_QUEUE_LIST = REQUEST_BASE_QUEUE + 0x01;

	// ==== 名医大讲堂 ====

	/** 名医大讲堂部分起始 */
	private final static int REQUEST_BASE_MEDIA = REQUEST_BASE_GENERAL + 0x0B00;

	/** 设置与优化：名医大讲堂 */
	public final static int REQUEST_MEDIA_ARTICLE_DETAIL =REQUEST_BASE_MEDIA + 0X1;

	/** 设置与优化：医院新闻 */
	public final static int REQUEST_MEDIA_HOSPITALNEWS_LIST = REQUEST_BASE_MEDIA + 0X2;

	/** 设置与优化：产后康复 */
	public final static int REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST = REQUEST_BASE_MEDIA + 0X3;

	/** 设置与优化：配方奶粉推荐 */
	public final static int REQUEST_MEDIA_MILK_REPLACER_LIST = REQUEST_BASE_MEDIA + 0X4;

	/** 设置与优化：营养餐 */
	public final static int REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST = REQUEST_BASE_MEDIA + 0X5;

	/** 设置与优化：癌症筛查 */
	public final static int REQUEST_MEDIA_CANCER_SCREENING_LIST = REQUEST_BASE_MEDIA + 0X6;

	/** 设置与优化：专家教授在线 */
	public final static int REQUEST_MEDIA_SPECIAL_DOCTOR_LIST = REQUEST_BASE_MEDIA + 0X7;

	/** 设置与优化：产科教育*/
	public final static int REQUEST_MEDIA_OBSTETRICS_EDUCATION_LIST = REQUEST_BASE_MEDIA + 0X8;

	/** 设置与优化：首页列表 */
	public final static int REQUEST_MEDIA_BANNER_LIST = REQUEST_BASE_MEDIA + 0X9;

	/** 设置与优化：首页列表 */
	public final static int REQUEST_MEDIA_TJ_LIST = REQUEST_BASE_MEDIA + 0X10;

	/** 设置与优化：首页列表 */
	public final static int REQUEST_MEDIA_DIABETES_LIST = REQUEST_BASE_MEDIA + 0X11;

	// ==== 数据 - 头像 ====

	/** 数据部分起始 */
	private final static int REQUEST_BASE_AVATAR = REQUEST_BASE_GENERAL + 0x0700;

	/** 数据：头像，患者：上传 */
	public final static int REQUEST_PATIENT_AVATAR_UPLOAD = REQUEST_BASE_AVATAR + 0x01;

	/** 数据：头像，患者：下载 */
	public final static int REQUEST_PATIENT_AVATAR_DOWNLOAD = REQUEST_BASE_AVATAR + 0x02;

	/** 数据：头像，医生：上传 */
	public final static int REQUEST_DOCTOR_AVATAR_UPLOAD = REQUEST_BASE_AVATAR + 0x03;

	/** 数据：头像，医生：下载 */
	public final static int REQUEST_DOCTOR_AVATAR_DOWNLOAD = REQUEST_BASE_AVATAR + 0x04;

	// ==== 平台 - 医院联系 ====

	/** 医院联系部分起始 */
	private final static int REQUEST_BASE_HOSPITALCONTACT = REQUEST_BASE_GENERAL + 0x0800;

	/** 医院联系：科室列表 */
	public final static int REQUEST_HCONTACT_DIVISION_LIST = REQUEST_BASE_HOSPITALCONTACT + 0x01;

	/** 医院联系：员工列表 */
	public final static int REQUEST_HCONTACT_STAFF_LIST = REQUEST_BASE_HOSPITALCONTACT + 0x02;

	/** 医院联系：员工明细 */
	public final static int REQUEST_HCONTACT_STAFF_DETAIL = REQUEST_BASE_HOSPITALCONTACT + 0x03;

	/** 医院联系：医院内查找 */
	public final static int REQUEST_HCONTACT_SEARCH_IN_HOSPITAL = REQUEST_BASE_HOSPITALCONTACT + 0x04;

	/** 医院联系：科室内查找 */
	public final static int REQUEST_HCONTACT_SEARCH_IN_DIVISION = REQUEST_BASE_HOSPITALCONTACT + 0x05;

	// ==== 问吧(在线) ====

	/** 在线问吧部分起始 */
	private final static int REQUEST_BASE_CONSULTATION = REQUEST_BASE_GENERAL + 0x0900;

	/** 在线问吧：问吧列表 */
	public final static int REQUEST_CONSULTATION_LIST = REQUEST_BASE_CONSULTATION + 0x01;

	/** 在线问吧：问吧详情 */
	public final static int REQUEST_CONSULTATION_DETAIL = REQUEST_BASE_CONSULTATION + 0x02;

	/** 在线问吧：提交问题 */
	public final static int REQUEST_CONSULTATION_POST = REQUEST_BASE_CONSULTATION + 0x03;

	/** 在线问吧：我的聊天详情 */
	public final static int REQUEST_CONSULTATION_QUERY_MY_ROOM = REQUEST_BASE_CONSULTATION + 0x04;

	/** 在线问吧：我的聊天列表 */
	public final static int REQUEST_CONSULTATION_MYLIST = REQUEST_BASE_CONSULTATION + 0x05;

	// ==== 找回密码(在线) ====

	/** 找回密码部分起始 */
	private final static int REQUEST_BASE_DOCTOR = REQUEST_BASE_GENERAL + 0x0A00;

	/** 找回密码：验证手机 */
	public final static int REQUEST_DOCTOR_FIND_PASSWORD_VERIFYPHONE = REQUEST_BASE_DOCTOR + 0x01;

	// ==== 全部医院 ====

	/** 全部医院部分起始 */
	private final static int REQUEST_BASE_HOSPITALS = REQUEST_BASE_GENERAL + 0x0C00;

	/** 全部医院：列表 */
	public final static int REQUEST_HOSPITALS_LIST = REQUEST_BASE_HOSPITALS;

	/** 全部医院：详情 */
	public final static int REQUEST_HOSPITALS_DETAIL = REQUEST_BASE_HOSPITALS + 0x01;

	// ==== 费用 ====
	/** 费用部分起始 */
	private final static int REQUEST_BASE_FEER = REQUEST_BASE_GENERAL + 0xE00;
	//自费
	/** 费用分类列表 */
	public final static int REQUEST_BASE_DOOR_RELA_FEER = REQUEST_BASE_FEER+0x01;

	/**
	 * Despite BASE in its name, this is a public request code, not a block start. 0x0100 + 0xE00 =
	 * 0x0F00, and adding 0x03 gives 0x0F03 (3843). In the fee block, offsets 0x01 and 0x03 sit
	 * under the self-pay comment and 0x02 and 0x04 under the inpatient one.
	 */
	public final static int REQUEST_BASE_DOOR_FEER = REQUEST_BASE_FEER+0x03;

	//住院
	/** 费用分类列表 */
	public final static int REQUEST_BASE_HOSPITAL_RELA_FEER = REQUEST_BASE_FEER+0x02;

	/**
	 * 0x0F00 + 0x04 = 0x0F04 (3844), the highest value in this class, so a block based at 0x1000
	 * would not overlap any existing code.
	 */
	public final static int REQUEST_BASE_HOSPITAL_FEER = REQUEST_BASE_FEER+0x04;
}
