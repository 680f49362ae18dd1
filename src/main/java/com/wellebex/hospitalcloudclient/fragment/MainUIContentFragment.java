/*
 * Builds the main home screen: a swipeable banner carousel with dot indicators, a grid of module
 * tiles, and a profile area with an avatar, a name and a message badge. Taps reach onClick, which
 * either opens an activity directly or first sends a JSON request through CloudUtils and then
 * opens the target activity with the response JSON as its payload. Swipes are read in onTouch by
 * comparing the touch-up X with the stored touch-down X; each swipe moves mCurrentPosition one
 * step and redraws both the banner and the indicators. onCreateView must run before onTouch,
 * onResume or onLine, because it fills every view field and registers the OnlineReceiver that
 * onDestroy unregisters.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.hospitalcloudclient.receiver.OnlineReceiver;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gravida.AntenatalStartActivity;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.ITouchInterceptor;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MainUIContentFragment extends BaseFragment implements
		View.OnClickListener, ViewSwitcher.ViewFactory, View.OnTouchListener,
		OnlineReceiver.OnlineListener {
	private ImageSwitcher mImageSwither;
	private LinearLayout mImgIndicatorLayout;
	private ImageView[] mIndicatorImages;
	private ProgressBar mProgressBar;
	/**
	 * Index into mBanners of the banner on screen. The bounds checks in onTouch keep it within
	 * 0..mBanners.length-1.
	 */
	private int mCurrentPosition;
	/**
	 * Banner drawables in carousel order. The array length also sets how many indicator dots
	 * onCreateView creates, so adding an entry adds a dot with no other change.
	 */
	private static int[] mBanners = { R.drawable.mui_banner,
			R.drawable.mui_banner1, R.drawable.mui_banner2,
			R.drawable.mui_banner3 };
	private View mRegisterModule;
	private View mHealthpediaModule;
	private View mDoctorsModule;
	private View mGravidaModule;
	private View mMedReportModule;
	private View mHospitalModule;
	private View mProfileModule;
	private View mMessagesModule;
	private View mMessageBadge;

	private ImageView mProfileImage;
	private TextView mProfileText;
	/**
	 * X position of the last ACTION_DOWN on the banner. onTouch compares it with the ACTION_UP X
	 * to choose the swipe direction.
	 */
	private float mTouchDownX;
	/**
	 * Registered on mParent in onCreateView and unregistered in onDestroy. Its listener is this
	 * fragment, so onLine runs when it reports.
	 */
	OnlineReceiver receiver = new OnlineReceiver();

	/**
	 * Downloads the avatar and treats the success responseText as an image file path to decode.
	 * The bitmap is cropped to a circle and set as the profile background. On failure, or when
	 * decoding or cropping returns null, the current avatar stays as it is.
	 */
	private void downloadAvatar(String url) {
		CloudUtils.downloadImage(mParent, url, new TextResultHandler() {

			@Override
			protected void onFailure(int statusCode, String responseText) {
			}

			@Override
			protected void onSuccess(int statusCode, String responseText) {
				Bitmap b = ImageUtils
						.decodeBitmapFromImageFile(responseText);
				if (b != null) {
					b = ImageUtils.getCircledBitmap(b);
					if (b != null) {
						BitmapDrawable drawble = new BitmapDrawable(b);
						mProfileImage
								.setBackgroundDrawable(drawble);
					}
				}

			}
		});
	}

	/**
	 * Factory the ImageSwitcher uses to create its child views. Each view fills its frame on a
	 * white background with center-crop scaling, so banners of other sizes are cropped rather than
	 * letterboxed.
	 */
	@Override
	public View makeView() {
		ImageView i = new ImageView(getActivity());
		i.setBackgroundColor(Color.WHITE);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return i;
	}

	/**
	 * Matches the tapped view by identity against the stored module views. A fast double tap is
	 * dropped first, so one tap does not start the same request twice. The register and doctors
	 * tiles share requestRegister, with 0 and 1 selecting the screen title.
	 */
	@Override
	public void onClick(View v) {
		if (ToolUtils.isFastDoubleClick())
			return;
		if (v == mRegisterModule) {
			requestRegister(0);
		} else if (v == mHealthpediaModule) {
			requestHealthpedia();
		} else if (v == mDoctorsModule) {
			requestRegister(1);
		} else if (v == mGravidaModule) {
			requestGravida();
		} else if (v == mMedReportModule) {
			requestMedicalReport();
		} else if (v == mHospitalModule) {
			requestHospital();
		} else if (v == mProfileModule) {
			requestProfile();
		} else if (v == mMessagesModule) {
			requestMessages();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View mainView = inflater.inflate(R.layout.fragment_mui_content,
				container, false);
		mImageSwither = (ImageSwitcher) mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher);
		// 设置View工厂
		mImageSwither.setFactory(this);
		// onTouch returns true for every event, so the banner consumes all touches and handles no
		// clicks of its own.
		mImageSwither.setOnTouchListener(this);
		// 获得进度条控件
		mProgressBar = (ProgressBar) mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_progress);
		// 获得指示器控件
		mImgIndicatorLayout = (LinearLayout) mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_indicator);
		// 动态创建装载指示器小圆点的Image数组
		mIndicatorImages = new ImageView[mBanners.length];
		// 为指示器添加小圆点
		for (int i = 0; i < mBanners.length; i++) {
			// Creates one dot per banner, each starting with the unfocused drawable and 3px
			// margins on both sides.
			ImageView mImageView = new ImageView(getActivity());
			mIndicatorImages[i] = mImageView;

			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// 设置小圆点左右的间距
			mParams.rightMargin = 3;
			mParams.leftMargin = 3;
			// 为ImageView控件设置背景
			mImageView
					.setBackgroundResource(R.drawable.page_indicator_unfocused);
			mImgIndicatorLayout.addView(mImageView, mParams);
		}
		// 从第一张轮换图片开始显示
		mCurrentPosition = 0;
		// The factory was set above and must be in place before this first setImageResource,
		// because the switcher needs its child views to show an image. setIndicator then restyles
		// every dot with the light and dark drawables.
		setImageSwitch(mCurrentPosition);
		setIndicator(mCurrentPosition);
		mRegisterModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_register);
		mRegisterModule.setOnClickListener(this);
		mHealthpediaModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_healthpedia);
		mHealthpediaModule.setOnClickListener(this);
		mDoctorsModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_doctors);
		mDoctorsModule.setOnClickListener(this);
		mGravidaModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_gravida);
		mGravidaModule.setOnClickListener(this);
		mMedReportModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_medreport);
		mMedReportModule.setOnClickListener(this);
		mHospitalModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_hospital);
		mHospitalModule.setOnClickListener(this);
		mProfileModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_profile);
		mProfileModule.setOnClickListener(this);
		mMessagesModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_messages);
		mMessagesModule.setOnClickListener(this);
		mProfileImage = (ImageView) mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_profile_image);
		mProfileText = (TextView) mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_profile_text);
		mMessageBadge = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_msg_badge);
		// Registered on the parent activity for the action named by online_broadcast. The
		// unregister call in onDestroy balances it.
		mParent.registerReceiver(receiver,
				new IntentFilter(getString(com.wellebex.lib.R.string.online_broadcast)));
		receiver.setOnlineListener(this);
		return mainView;
	}

	@Override
	public void onDestroy() {
		// Balances the registerReceiver call made in onCreateView.
		mParent.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Runs through OnlineReceiver's listener. The two requests are independent, so the avatar and
	 * the name can update in either order.
	 */
	@Override
	public void onLine() {
		/**
		 * 请求头像
		 */
		requestAvatar();
		/**
		 * 请求昵称
		 */
		requestNickName();
	}

	/**
	 * Refreshes the profile area each time the fragment resumes, before the base class resume
	 * runs.
	 */
	@Override
	public void onResume() {
		updateProfile();

		super.onResume();
	}

	/**
	 * A rightward swipe (up X greater than down X) shows the previous banner and a leftward swipe
	 * shows the next; equal X changes nothing. For example, at position 0 of four banners a
	 * leftward swipe moves to 1 with right_in/left_out animations, and a rightward swipe is
	 * blocked by the >0 check. Returning true, including on ACTION_DOWN, is what lets the later
	 * ACTION_UP reach this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:

			float lastX = event.getX();

			// The animations are set before the position changes, so this switch slides in from
			// the left.
			if (lastX > mTouchDownX) {
				if (mCurrentPosition > 0) {
					mImageSwither.setInAnimation(AnimationUtils.loadAnimation(
							getActivity().getApplication(), R.anim.left_in));
					mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(
							getActivity().getApplication(), R.anim.right_out));
					mCurrentPosition--;
					setImageSwitch(mCurrentPosition);
					setIndicator(mCurrentPosition);
				}

			}
			// Mirrors the branch above for the next banner, stopping at the last index.
			if (lastX < mTouchDownX) {
				if (mCurrentPosition < mBanners.length - 1) {
					mImageSwither.setInAnimation(AnimationUtils.loadAnimation(
							getActivity().getApplication(), R.anim.right_in));
					mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(
							getActivity().getApplication(), R.anim.left_out));
					mCurrentPosition++;
					setImageSwitch(mCurrentPosition);
					setIndicator(mCurrentPosition);
				}

			}
			// After each ACTION_UP the host activity, if it implements ITouchInterceptor, gets
			// disallowIntercept(false).
			if (getActivity() instanceof ITouchInterceptor) {
				((ITouchInterceptor) getActivity()).disallowIntercept(false);
			}
			break;
		}
		return true;
	}

	/**
	 * Sends an avatar request with an empty entity. Only a response with result true and a
	 * non-null image.url reaches downloadAvatar. Any other response, and any failure, is dropped
	 * without a message.
	 */
	private void requestAvatar() {
		try {
			JSONObject jsonEntity = new JSONObject();
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
			jsonReq.put("request_entity", jsonEntity);
			CloudUtils.sendRequests(mParent, false, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							if (json != null) {
								boolean result = JsonUtils.getBoolean(json,
										"result", false);
								if (result) {
									JSONObject jsonImage = JsonUtils.getJson(
											json, "image");
									if (jsonImage != null) {
										String url = JsonUtils.getStr(
												jsonImage, "url");
										if (url != null) {
											downloadAvatar(url);
										}
									}
								}
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the department list with operation_type 3 and opens DepartmentListActivity2 with
	 * module type 3, passing the raw response JSON. On failure the server's msg field is shown.
	 */
	private void requestDoctors() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
			jsonReq.put("operation_type", 3);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							mParent.openActivity(mParent.makeStyle(
									DepartmentListActivity2.class, 3, "科室医生",
									"back", "返回", null, null),
									json.toString());

						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches pregnancy data and opens AntenatalStartActivity with module type 7 and the response
	 * JSON. An exception while building the request is swallowed without logging.
	 */
	private void requestGravida() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PREGNANCY_GET);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							mParent.openActivity(mParent.makeStyle(
									AntenatalStartActivity.class, 7, "健康孕妈",
									"back", "返回", null, null), json.toString());
						}

					});
		} catch (Exception e) {
		}

	}

	/**
	 * Requests the knowledge-base list with operation_type 4 and opens KnowledgeMainActivity with
	 * the response JSON. On failure the msg field is shown.
	 */
	private void requestHealthpedia() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_KB_LIST);
			jsonReq.put("operation_type", 4);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							mParent.openActivity(mParent.makeStyle(
									KnowledgeMainActivity.class, ModuleConstants.MODULE_TYPE_KB, "健康百科",
									"back", "返回", null, null), json.toString());

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests hospital data and opens HospitalIntroActivity with the response JSON. On failure
	 * the msg field is shown.
	 */
	private void requestHospital() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITAL);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							mParent.openActivity(mParent.makeStyle(
									HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院介绍",
									"back", "返回", null, null), json.toString());

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the report screen directly with no network request and a null payload.
	 */
	private void requestMedicalReport() {
		mParent.openActivity(mParent.makeStyle(ReportActivity.class, 0, "化验单",
				"back", "返回", null, null), null);
	}

	/**
	 * Uses the three-argument openActivity, passing null for both the payload and the extras.
	 */
	private void requestMessages() {
		mParent.openActivity(mParent.makeStyle(DynamicMessageActivity.class, 0,
				"动态消息", "back", "返回", null, null), null, null);
	}

	/**
	 * Picks the profile label in this order: nickname, then phone, then the default mui_profile
	 * string. For example, a response with only a phone number shows that number.
	 */
	private void requestNickName() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_DETAIL);
			CloudUtils.sendRequests(mParent, false, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							String nickname = JsonUtils.getStr(json, "nickname");
							String phone = JsonUtils.getStr(json, "phone");
							if (nickname == null) {
								if (phone == null) {
									mProfileText
											.setText(R.string.mui_profile);
								} else {
									mProfileText.setText(phone);
								}

							} else
								mProfileText.setText(nickname);

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A signed-in user goes to StartActivity with the extra SelectFragment=HMC_MY. Anyone else
	 * goes to the sign-in screen.
	 */
	private void requestProfile() {
		if (UserManager.isSignin(mParent)) {
			HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
			intentExtrasMap.put("SelectFragment", "HMC_MY");
			mParent.openActivity(mParent.makeStyle(StartActivity.class, 0,
					"个人中心", "back", "返回", null, null), null, intentExtrasMap);
		} else {
			mParent.openActivity(mParent.makeStyle(UserSigninActivity.class, ModuleConstants.MODULE_TYPE_USER,
					"用户登录", "back", "返回", null, null), null);
		}

	}

	/**
	 * Opens HospitalRegisterActivity directly with module type 2 and no payload.
	 */
	private void requestRegister() {
		mParent.openActivity(mParent.makeStyle(HospitalRegisterActivity.class,
				2, "预约挂号", "back", "返回", null, null), null);
	}

	/**
	 * Uses the host activity cast to BaseActivity instead of mParent, so the cast throws unless
	 * the host is a BaseActivity. The module value is written into the response before it is
	 * forwarded. Module 0 keeps the appointment title and any other value switches to the doctors
	 * title. Both cases open DepartmentListActivity2 with makeModuleType(MODULE_TYPE_REG, 1).
	 */
	void requestRegister(final int module) {

		final BaseActivity context = (BaseActivity) getActivity();
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
			CloudUtils.sendRequests(context, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(context,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {

							JsonUtils.put(json, "module", module);

							String title = "预约挂号";
							if (module != 0) {
								title = "科室医生";
							}
							context.openActivity(context.makeStyle(
									DepartmentListActivity2.class,
									context.makeModuleType(ModuleConstants.MODULE_TYPE_REG, 1), title, "back",
									"返回", null, null), json.toString());

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * pos must be a valid index into mBanners; onTouch's bounds checks keep it in range.
	 */
	private void setImageSwitch(int pos) {
		mImageSwither.setImageResource(mBanners[pos]);
	}

	/**
	 * Lights only the dot at position and darkens all the others. A position outside the array
	 * leaves every dot dark.
	 */
	private void setIndicator(int position) {
		for (int i = 0; i < mIndicatorImages.length; i++) {
			if (i == position) {
				mIndicatorImages[i]
						.setBackgroundResource(R.drawable.ic_mui_indicator_light);
			} else {
				mIndicatorImages[i]
						.setBackgroundResource(R.drawable.ic_mui_indicator_dark);
			}
		}
	}

	/**
	 * Any positive count shows the badge. Zero or a negative count hides it with GONE, so it takes
	 * no layout space. Calling this before onCreateView has set mMessageBadge would fail.
	 */
	public void updateMessageBadge(int nMessages) {
		if (nMessages > 0) {
			mMessageBadge.setVisibility(View.VISIBLE);
		} else {
			mMessageBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when no user is signed in: the text comes from UserManager.getNickname and the
	 * image goes back to the default drawable. When a user is signed in, nothing changes here.
	 */
	private void updateProfile() {
		if (!UserManager.isSignin(mParent)) {
			mProfileText.setText(UserManager
					.getNickname(mParent));
			mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
		}
	}
}
