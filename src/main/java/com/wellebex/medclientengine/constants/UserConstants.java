/*
 * Collects the parameter keys for user session and profile values and for home banners, plus the
 * int user-type codes.
 */
package com.wellebex.medclientengine.constants;

/**
 * User types run from 0 to 3, with 0 for unknown, so a stored type outside that range matches none
 * of them. The banner keys form two sets of four that differ only by the "new" prefix. Unlike the
 * other constant classes here, this one is not final and keeps the default public constructor.
 */
public class UserConstants {

	/** 参数键值：用户登录令牌 */
	public final static String KEY_USER_ACCESS_TOKEN = "accessToken";

	/** 参数键值：用户标识 */
	public final static String KEY_USER_ACCOUNT = "userAccount";

	/** 参数键值：用户登陆密码 */
	public final static String KEY_USER_PASSWORD = "userPassword";

	/** 参数键值：数据体 */
	public final static String KEY_USER_DATA = "userData";

	/** 参数键值：用户标识 */
	public final static String KEY_USER_ID = "userId";

	/** 参数键值：用户昵称 */
	public final static String KEY_NICKNAME = "nickname";

	/** 参数键值：用户电话 */
	public final static String KEY_PHONE = "phone";

	/** 参数键值：医生标识 */
	public final static String KEY_DOCTOR_ID = "doctorId";

	/** 参数键值：过期时间（s） */
	public final static String KEY_USER_EXPIRES_IN = "expiresIn";

	/** 参数键值：QQ唯一标识ID */
	public final static String KEY_USER_OPEN_ID = "openId";

	/** 参数键值：用户类型 */
	public final static String KEY_USER_TYPE = "userType";

	/** 参数键值：BANNER1 */
	public final static String KEY_BANNER1 = "homebanner1";

	/** 参数键值：BANNER2 */
	public final static String KEY_BANNER2 = "homebanner2";

	/** 参数键值：BANNER3 */
	public final static String KEY_BANNER3 = "homebanner3";

	/** 参数键值：BANNER4 */
	public final static String KEY_BANNER4 = "homebanner4";

	/** 参数键值：NEWBANNER1 */
	public final static String KEY_NEWBANNER1 = "newhomebanner1";

	/** 参数键值：NEWBANNER2 */
	public final static String KEY_NEWBANNER2 = "newhomebanner2";

	/** 参数键值：NEWBANNER3 */
	public final static String KEY_NEWBANNER3 = "newhomebanner3";

	/** 参数键值：NEWBANNER4 */
	public final static String KEY_NEWBANNER4 = "newhomebanner4";

	/** 用户类型：未知 */
	public final static int USER_TYPE_UNKNOW = 0;

	/** 用户类型：默认 */
	public final static int USER_TYPE_PATIENT_DEF = 1;

	/** 用户类型：QQ */
	public final static int USER_TYPE_PATIENT_QQ = 2;

	/** 用户类型：医生 */
	public final static int USER_TYPE_DOCTOR = 3;


}
