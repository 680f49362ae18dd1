/*
 * Shows the sign-in screen, fills in any saved account and password, and signs a patient in
 * through UserManager. On success it returns result 1 and closes. Registration and password
 * recovery both first ask the server, through checkUserVerify and the private listener interface,
 * whether user verification is supported. The answer decides which screen opens next, or whether
 * an "unavailable" message is shown. Activity results are passed on to the Tencent instance that
 * UserManager supplies, when there is one.
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class UserSigninActivity extends BaseActivity {
	private final static String LOG_TAG = UserSigninActivity.class.getSimpleName();

	private ClearEditText mEditTextAccount = null;
	private ClearEditText mEditTextPassword = null;
	private Button mBtnSignin = null;
	private TextView mTextViewFindPassword = null;
	private Button mBtnSignup = null;
	private TextView mTextViewQQSignin = null;
	private LinearLayout mViewSignup =null;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {

		// Modes 1 and 3 use the layout with a signup container, and mode 2 uses the no-QQ layout.
		// The same view id is cast to LinearLayout in one layout and to Button in the other, so
		// each cast must stay paired with its own layout.
		int mode=AppConfig.versionParamInteger(this,"doctor_mode");
		if(mode==1 || mode == 3){
			addMainView(R.layout.activity_user_signin);
			mViewSignup = (LinearLayout) findViewById(R.id.user_signin_signup_layout);
			mViewSignup.setOnClickListener(new OnClickEffectiveListener() {
				@Override
				public void onClickEffective(View v) {
					userSignup();
				}
			});
		}
		else if(mode == 2){
			addMainView(R.layout.activity_user_signin_noqq);
			mBtnSignup = (Button) findViewById(R.id.user_signin_signup_layout);
			mBtnSignup.setTextColor(getResources().getColor(R.color.newui_btncolor));
			mBtnSignup.setOnClickListener(new OnClickEffectiveListener() {
				@Override
				public void onClickEffective(View v) {
					userSignup();
				}
			});
		}

		// 用户名和密码
		mEditTextAccount = (ClearEditText) findViewById(R.id.user_signin_account_edit);
		mEditTextPassword = (ClearEditText) findViewById(R.id.user_signin_password_edit);
		// The saved account is filled in only when it is non-empty, so an empty saved value never
		// clears what the layout shows.
		String strUserAccount = UserManager.getUserAccount(this);
		if (!CommonUtils.isEmptyString(strUserAccount)) {
			mEditTextAccount.setText(strUserAccount);
		}
		// 用户类型为 1 时回填已保存的密码
		if (UserConstants.USER_TYPE_PATIENT_DEF == UserManager
				.getUserType(this)) {
			String strUserPassword = UserManager.getPassword(this);
			if (!CommonUtils.isEmptyString(strUserPassword)) {
				mEditTextPassword.setText(strUserPassword);
			}
		}

		// 登录按钮
		mBtnSignin = (Button) findViewById(R.id.user_signin_signin_button);
		mBtnSignin.setTextColor(getResources().getColor(R.color.newui_btncolor));
		mBtnSignin.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				userSignin();
			}
		});


		// 找回密码
		mTextViewFindPassword = (TextView) findViewById(R.id.user_signin_find_text);
		mTextViewFindPassword.setTextColor(getResources().getColor(R.color.gray_text));
		mTextViewFindPassword.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				findPassword();
			}
		});
	}

	/**
	 * 登陆
	 */
	private void userSignin() {

		// Neither value is trimmed here. The account is checked first, then the password. The
		// first empty field gets focus and no request is sent.
		String strAccount = mEditTextAccount.getText().toString();
		String strPassword = mEditTextPassword.getText().toString();
		if (CommonUtils.isEmptyString(strAccount)) {
			MessageUtils.showMessage(this, "请输入用户账号！");
			mEditTextAccount.requestFocus();
		} else if (CommonUtils.isEmptyString(strPassword)) {
			MessageUtils.showMessage(this, "请输入用户密码！");
			mEditTextPassword.requestFocus();
		} else {
			// On success, setResult(1) tells the screen that launched this one that sign-in
			// completed, and this screen then closes. Failures are left to JsonResultHandler's
			// default handling, because onFailure is not overridden.
			UserManager.patientSignin(this, true, strAccount, strPassword,
					new JsonResultHandler() {
						@Override
						protected void onSuccess(int statusCode,
												 JSONObject content) {
							setResult(1);
							finish();
						}
					});
		}
	}

	/**
	 * 检测是否支持用户验证
	 */
	private void checkUserVerify(final IUserVerifyListener listener) {
		// The listener gets false for status 0 and true for status 1. For any other status neither
		// listener method is called, so the caller shows nothing. A request failure, or an
		// exception while building or sending the request, ends in listener.onFailure().
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_SUPPORT);

			CloudUtils.sendRequests(UserSigninActivity.this, true,
					requestJson, new JsonResultHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject content) {

							int nStatus = JsonUtils.getInt(content, "status");
							if (nStatus == 0) {
								LogUtils.logInfo(LOG_TAG,
										"checkUserVerify, status=0!");

								listener.onSuccess(false); // false：不支持验证
							} else if (1 == nStatus) {
								listener.onSuccess(true); // true：支持验证
							}
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject content) {
							listener.onFailure();

							LogUtils.logError(LOG_TAG,
									"checkUserVerify, request failed!");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();

			LogUtils.logInfo(LOG_TAG,
					"checkUserVerify, exception="
							+ e.getLocalizedMessage() + "!");

			listener.onFailure();
		}
	}

	/**
	 * 找回密码
	 */
	private void findPassword() {
		// When verification is supported, the reset screen opens and this screen finishes. An
		// unsupported answer and a failed check both show the same unavailable message.
		checkUserVerify(new IUserVerifyListener() {
			public void onSuccess(boolean isSupportVerify) {
				if (isSupportVerify) {
					String findStyle = makeStyle(
							UserFindActivity.class,
							mModuleType, "密码重置", "back", "返回", null, null);
					openActivity(findStyle, null);
					finish();
				} else {
					MessageUtils.showMessage(mThis, "密码重置暂不可用！");
				}
			}

			public void onFailure() {
				MessageUtils.showMessage(mThis, "密码重置暂不可用！");
			}
		});
	}

	/**
	 * 用户注册
	 */
	private void userSignup() {
		// This screen stays open in both cases. With verification, the user goes through
		// UserVerifyActivity, which later opens UserSignupActivity with the verified phone.
		// Without it, UserSignupActivity opens directly and asks for the phone itself.
		checkUserVerify(new IUserVerifyListener() {
			public void onSuccess(boolean isSupportVerify) {
				if (isSupportVerify) {
					String verifyStyle = makeStyle(UserVerifyActivity.class, mModuleType,
									"注册", "back", "返回", null, null);
					openActivity(verifyStyle, null);
				} else {
					String signupStyle = makeStyle(UserSignupActivity.class, mModuleType,
									"注册", "back", "返回", null, null);
					openActivity(signupStyle, null);
				}
			}

			public void onFailure() {
				MessageUtils.showMessage(mThis, "注册暂不可用！");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarding results here lets Tencent SDK flows started from this screen receive their
		// results. The null check covers the case where UserManager has no instance.
		Tencent tencent = UserManager.getTencent(getApplicationContext());
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Callback for checkUserVerify: onSuccess carries whether verification is supported, and
	 * onFailure covers request or build errors.
	 */
	private interface IUserVerifyListener {
		void onSuccess(boolean isSupportVerify);

		void onFailure();
	}
}
