/*
 * Shows the details of one registration record. fillData wraps the incoming JSON in a
 * RegisterData, setValue writes its fields into the views looked up by initView, and loadMaskCard
 * then downloads a code image for the record. The view fields must already be set by initView
 * before fillData runs, because both setValue and the download callback use them. The module type
 * picks the layout: -1, 0 and 1 hide the doctor and time rows and turn the secondary text views
 * into captions, while any other value fills the primary views directly.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.ImageUtils;

import org.json.JSONObject;

public class RegisterDetailActivity extends BaseActivity2 {
	/**
	 * Primary value views; for other modules they hold the raw record fields, and for modules -1,
	 * 0 and 1 setValue fills some of them with other data.
	 */
	protected TextView textCredence, textTime, textStatus,textXdTime;
	protected TextView textName, textPhone, textCard, textSex, textDoctor,textDepartment;
	/**
	 * Secondary views; modules -1, 0 and 1 overwrite their texts as captions, for example
	 * textTime2 becomes the QR-code caption.
	 */
	protected TextView textName2, textPhone2, textCard2, textSex2,textTime2, textDoctor2,textDepartment2,textStatus2;
	protected RelativeLayout lytDoctor,lytDoctor2;
	protected ImageView imgCode;

	@Override
	protected void fillData(JSONObject data) {
		RegisterData regData = new RegisterData(data);
		setValue(regData, mModuleType);
		// 请求电子口令
		loadMaskCard(regData);
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_reg_detail);
		textCredence = (TextView) findViewById(R.id.reg_detail_credence_text);
		textTime = (TextView) findViewById(R.id.reg_detail_time_text);
		imgCode = (ImageView) findViewById(R.id.reg_detail_image_view);
		textName = (TextView) findViewById(R.id.reg_detail_name_text);
		textPhone = (TextView) findViewById(R.id.reg_detail_phone_text);
		textCard = (TextView) findViewById(R.id.reg_detail_card_text);
		textSex = (TextView) findViewById(R.id.reg_detail_sex_text);
		textDoctor = (TextView) findViewById(R.id.reg_detail_dr_name_text);
		textDepartment = (TextView) findViewById(R.id.reg_detail_dep_name_text);

		lytDoctor = (RelativeLayout) findViewById(R.id.reg_detail_doctor_layout);

		textTime2 = (TextView) findViewById(R.id.reg_detail_time);
		textName2 = (TextView) findViewById(R.id.reg_detail_name);
		textPhone2 = (TextView) findViewById(R.id.reg_detail_phone);
		textCard2 = (TextView) findViewById(R.id.reg_detail_card);
		textSex2 = (TextView) findViewById(R.id.reg_detail_sex);
		textDoctor2 = (TextView) findViewById(R.id.reg_detail_dr_name);
		textDepartment2 = (TextView) findViewById(R.id.reg_detail_dep_name);
		textStatus2 = (TextView) findViewById(R.id.reg_detail_status);

		textStatus = (TextView) findViewById(R.id.reg_detail_status_text);
		textXdTime = (TextView) findViewById(R.id.reg_xd_time_text);
	}

	/**
	 * Builds the download URL from the code request type and the record's JSON; protected so the
	 * subclass can reuse it with its own record.
	 */
	protected void loadMaskCard(RegisterData regData) {
		// 请求口令数据
		CloudUtils.downloadImage(this, UrlConfig.getRequestUrl(this, RequestConstants.REQUEST_MY_REG_CODE, regData.toJson()),
				new TextResultHandler() {

					@Override
					protected void onSuccess(int statusCode, String filePath) {
						// The image view is made visible even when decoding returns null, so a
						// failed decode leaves it visible but empty; a failed download changes
						// nothing.
						imgCode.setVisibility(View.VISIBLE);
						Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(filePath);
						if (bitmap != null) {
							imgCode.setImageBitmap(bitmap);
						}
					}

					@Override
					protected void onFailure(int statusCode, String errResult) {
					}
				});
	}

	private void setValue(RegisterData reg, int module) {
		// Without an explicit time, the text is "date day " plus a morning or afternoon label by
		// shift; with date D, day W and shift UP it becomes "D W 上午". Any other shift keeps the
		// trailing space. With time T it is "D T".
		String strTime = reg.getTime();
		if (TextUtils.isEmpty(strTime)) {
			strTime = reg.getDate() + " " + reg.getDay() + " ";
			switch (reg.getShift()) {
				case ScheduleConstants.SCHEDULE_SHIFT_UP:
					strTime += "上午";
					break;
				case ScheduleConstants.SCHEDULE_SHIFT_DOWN:
					strTime += "下午";
					break;
			}
		}
		else {
			strTime = reg.getDate() + " " + strTime;
		}

		textCredence.setText(reg.getPassword() == null ? "" : reg.getPassword());
		// Modules -1, 0 and 1 share one relabelled layout; every other value uses the plain field
		// layout.
		switch (module) {
			case -1:
			case 0:
			case 1:
				/**
				 * 隐藏出诊医生
				 * 隐藏出诊时间
				 */
				lytDoctor.setVisibility(View.GONE);
				findViewById(R.id.reg_detail_time_layout).setVisibility(View.GONE);

				textName2.setText(reg.getHospName());
				textName.setText(reg.getDepName());
				textPhone2.setText("预约专家");
				// Appends the title after a space when one exists, so name N with title T shows "N
				// T", and without a title only "N".
				String title = reg.getDrTitle();
				if (title != null) {
					title = reg.getDrName() + ' ' + title;
				} else {
					title = reg.getDrName();
				}
				textPhone.setText(title);
				textCard2.setText("患者姓名");
				textCard.setText(reg.getName());
				textTime2.setText("二维码凭证");
				textSex2.setText("就诊时段");
				textSex.setText(strTime);
				textDepartment2.setText("排号");
				// Concatenation turns the index value into display text.
				textDepartment.setText("" + reg.getIndex());
				break;
			default:
				textTime.setText(strTime);
				textName.setText(reg.getName());
				textPhone.setText(reg.getPhone());
				textCard.setText(reg.getCard());
				textSex.setText(reg.getSex());
				// The doctor row is shown only for a non-null, non-empty doctor name; otherwise it
				// is hidden.
				if (reg.getDrName() != null && reg.getDrName().length() > 0) {
					textDoctor.setText(reg.getDrName());
					lytDoctor.setVisibility(View.VISIBLE);
				} else {
					lytDoctor.setVisibility(View.GONE);
				}
				textDepartment.setText(reg.getDepName());
		}
	}
}
