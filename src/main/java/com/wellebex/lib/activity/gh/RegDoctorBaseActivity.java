/*
 * Base screen for a doctor: it fills the doctor header (avatar, name, department, title, fee,
 * notice link, hospital) from the launch JSON and lets the right title button add or remove the
 * doctor from the user's stored doctors. In doctor_mode 1 it also shows a notice layer, hints the
 * date table as hidden, and asks the server for the registration type. If the answer is phone
 * registration, a call button dials the returned number. setDoctorTitle builds mDoctor, which
 * onRightClicked and subclasses rely on, and needFavour lets a subclass turn the right button on.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegDoctorBaseActivity extends BaseActivity2 {
	/**
	 * Built by setDoctorTitle; stays null if that method is given null data.
	 */
	protected DoctorData mDoctor;
	protected TableFragment mTable;
	private TextView mTvKnown;
	private TextView mTvSubmit;
	private String hospId;

	@Override
	protected void initView() {
		addMainView(R.layout.reg_date);
		// Only this layout's table fragment is looked up; a subclass that replaces initView leaves
		// mTable null.
		mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag_detail);
	}

	@Override
	protected void fillData(JSONObject data) {
		hospId = JsonUtils.getStr(data, "hid");
		
		int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
		if (doctorMode == 1) {

			setDoctorTitle(data);

			findViewById(R.id.reg_notice_layer).setVisibility(View.VISIBLE);
			// Hints to the fragment that it is not shown to the user while the notice layer is up.
			mTable.setUserVisibleHint(false);
			mTvKnown = (TextView) findViewById(R.id.txt_to_reg_notice);
			mTvKnown.setText(null);
			mTvKnown.setVisibility(View.GONE);
			// Must be assigned before checkPhone, because that request's success callback writes
			// to this view.
			mTvSubmit = (TextView) findViewById(R.id.btn_ensure_register);

			checkPhone();
			mTvSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the number stored by checkPhone; with no tag set, the click
					// does nothing.
					String phone = (String) v.getTag();
					if (phone != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				}
			});
		}
	}

	protected boolean needFavour() {
		return false;
	}

	@Override
	protected void onRightClicked() {
		if (UserManager.isSignin(this)) {
			// Remove or add is chosen from the locally cached stored flag. Each success callback
			// flips that flag and the button label, so the next click sends the opposite request;
			// on failure both stay as they were.
			if (mDoctor.isStored()) {
				JSONObject jsonReq = new JSONObject();
				try {
					jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_DEL);
					jsonReq.put("request_entity", mDoctor.toJson());
					CloudUtils.sendRequests(
							this,
							true,
							jsonReq,
							new JsonResultHandler() {

								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									MessageUtils
											.showMessage(mThis, "取消关注成功！");
									mDoctor.setStored(false);
									setRightButton("", "关注");
								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(json, "msg"));
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				JSONObject jsonReq = new JSONObject();
				try {
					jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_ADD);
					jsonReq.put("request_entity", mDoctor.toJson());
					CloudUtils.sendRequests(
							mThis,
							true,
							jsonReq,
							new JsonResultHandler() {

								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									MessageUtils
											.showMessage(mThis, "添加关注成功！");
									setRightButton("", "取消关注");
									mDoctor.setStored(true);
								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(json, "msg"));
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			// Signed-out users are sent to sign in, and no request is made.
			CloudUtils.gotoSignin(mThis);
		}
	}

	void setDoctorTitle(JSONObject data) {
		if (data != null) {
			// Accepts either a wrapper with the doctor under doc or the doctor object itself.
			JSONObject object = data.has("doc") ? JsonUtils.getJson(data, "doc") : data;

			mDoctor = new DoctorData(object);

			// A doctor whose expert value is 0 hides the register button; this lookup has no null
			// check, so the layout must contain that button whenever expert is 0.
			if (mDoctor.getExpert() == 0) {
				Button reg_doc = (Button) findViewById(R.id.btn_reg_doc);
				reg_doc.setVisibility(View.GONE);
			}

			// 医生头像
			FlagImageView avatar = (FlagImageView) findViewById(R.id.avatar);
			// Each later view is null-checked, so layouts that carry only some of these fields
			// still work.
			if (avatar != null) {
				avatar.setFlag(mDoctor.getExpert() != 0);
				ImageUtils.loadImage(mThis, mDoctor.getImage(), 5, avatar);
			}

			// 医生名称
			TextView vLabel = (TextView) findViewById(R.id.cate_name);
			if (vLabel != null) {
				vLabel.setText(mDoctor.getName());
			}

			// 科室名称
			vLabel = (TextView) findViewById(R.id.cate_doc_name);
			if (vLabel != null) {
				vLabel.setText(mDoctor.getDepName());
			}

			// 医生职称
			vLabel = (TextView) findViewById(R.id.cate_doc_skill);
			if (vLabel != null) {
				String title = mDoctor.getTitle();
				// An empty or missing title falls back to a fixed default title string.
				if (TextUtils.isEmpty(title)) {
					title = "主任医师";
				}
				vLabel.setText(title);
			}

			// 医生费用
			vLabel = (TextView) findViewById(R.id.cate_doc_money);
			if (vLabel != null) {
				// Replaces the first run of digits in the label's layout text with the currency
				// sign plus the cost, then colours that part red at 1.2x size. E.g. text "Fee 0
				// yuan" with cost 15 becomes "Fee ￥15 yuan", so start is 4 and the span runs from
				// 4 to 7. The label text must contain a digit; otherwise indexOf gives -1 and
				// setSpan throws.
				Pattern p = Pattern.compile("\\d+");
				String money = "￥" + mDoctor.getCost();
				String src = p.matcher(vLabel.getText().toString())
						.replaceFirst(money);
				SpannableString stroke = new SpannableString(src);
				int start = src.indexOf(money);
				int end = money.length();
				stroke.setSpan(new ForegroundColorSpan(Color.RED), start,
						start + end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				vLabel.setText(stroke);
			}

			TextView mTvKnown = (TextView) findViewById(R.id.reg_txt_to_reg_notice);
			if (mTvKnown != null) {
				// A LinkMovementMethod is needed for the ClickableSpan below to receive taps.
				mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
				String txt = "挂号前请仔细阅读《预约须知》";
				SpannableString ss = new SpannableString(txt);
				// Text before the character with code 12298 is greyed, and from that character to
				// the end is a link that opens the registration notice screen.
				ss.setSpan(new ForegroundColorSpan(0x55000000), 0,
						txt.indexOf(12298), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						openActivity(
								makeStyle(
										HospitalRegisterIntroActivity.class, 0,
										"预约须知", "back", "返回", null, null),
								null);
					}
				}, txt.indexOf(12298), ss.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mTvKnown.setText(ss);
			}

			// 医院
			vLabel = (TextView) findViewById(R.id.hos_name);
			if (vLabel != null) {
				vLabel.setText(mDoctor.getHosName() == null ? "" : mDoctor
						.getHosName());
			}

			// Only subclasses that return true from needFavour get the right button, labelled by
			// the doctor's current stored state.
			if (needFavour()) {
				setRightButton(null, mDoctor.isStored() ? "取消关注" : "关注");
			}
		}

	}

	void checkPhone() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);
			CloudUtils.sendRequests(this, false, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode,
								JSONObject json) {
							MessageUtils.showMessage(mThis,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							try {
								int type = JsonUtils.getInt(json, "type");
								// Only type 1 with a non-empty tel makes the call button visible
								// and stores the number in its tag; otherwise the button is left
								// as it is.
								if (1 == type) {
									String strNumber = JsonUtils.getStr(json, "tel");
									if (!TextUtils.isEmpty(strNumber)) {
										mTvSubmit.setVisibility(View.VISIBLE);
										mTvSubmit.setTag(strNumber);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class Date {
		String day;
		String am;
		String pm;

		public Date(String day, String am, String pm) {
		}
	}

	class Stub {
		List<Date> data = new ArrayList<Date>();

		Stub() {
			int day = 24 * 60 * 60 * 1000;
			for (int i = 0; i < 7; i++) {
				data.add(new Date(String.format("%tm-%<td %<ta",
						System.currentTimeMillis() + day * i), am(i), pm(i)));
			}
		}

		String am(int i) {
			int am = 1;
			return (i * am) % 4 == 0 ? (i) + ":" + am : null;
		}

		String pm(int i) {
			int pm = 2;
			return (i * pm) % 4 == 0 ? (i) + ":" + pm : null;
		}
	}
}
