/*
 * Drives a home screen with a swipeable banner carousel, a row of module tiles, a profile area and
 * a message badge. onCreateView must run first: it inflates the layout, builds one indicator dot
 * per banner, shows banner 0 and registers this fragment as click, touch and view-factory
 * listener. onTouch moves mCurrentPosition between banners, and setImageSwitch and setIndicator
 * keep the picture and dots in step with it. onClick sends each tile to a request method, which
 * either opens a screen directly or first sends a cloud request and opens the screen with the JSON
 * reply. onResume refreshes the avatar and display name, and updateMessageBadge toggles the badge.
 */
package com.wellebex.lib.fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.wellebex.lib.R;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.HospitalListActivity;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gravida.AntenatalStartActivity;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.constants.ModuleConstants;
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

/**
 * Main UI content fragment.
 */
public abstract class MainUIContentFragment extends BaseFragment 
implements View.OnClickListener, ViewSwitcher.ViewFactory, View.OnTouchListener {
	/**
	 * Filled by a field initializer, so initBanner runs before any subclass field initializer or
	 * constructor body, and it must not rely on subclass fields. It must return at least one
	 * resource id, because onCreateView shows index 0 without checking the length.
	 */
	private int[] mBanners = this.initBanner();
	
	/**
	 * The module tile fields are set in onCreateView and compared by identity in onClick; they
	 * stay null until the view is created.
	 */
	protected View mRegisterModule;
	protected View mDoctorsModule;
	protected View mHealthpediaModule;
	protected View mGravidaModule;
	protected View mMedReportModule;
	protected View mHospitalModule;
	private View mProfileModule;
	private View mMessagesModule;
	
	/**
	 * Holds the banner images; its child ImageViews come from makeView.
	 */
	private ImageSwitcher mImageSwither;
	private ProgressBar mProgressBar;
	private LinearLayout mImgIndicatorLayout;
	/**
	 * One dot per banner, indexed the same as mBanners, so both arrays share mCurrentPosition as
	 * their index.
	 */
	private ImageView[] mIndicatorImages;
	/**
	 * Index of the shown banner; onTouch keeps it within 0 to mBanners.length - 1.
	 */
	private int mCurrentPosition;
	/**
	 * Set on ACTION_DOWN and read on the next ACTION_UP to decide the swipe direction.
	 */
	private float mTouchDownX;
	private ImageView mProfileImage;
	private TextView mProfileText;
	/**
	 * Shown only while updateMessageBadge gets a positive count.
	 */
	private View mMessageBadge;
	
	/**
	 * Download avatar and set to the <code>mProfileImage</code> widget.
	 */
	private void downloadAvatar(String url) {
		// Runs asynchronously. When it fails nothing happens, so the profile image keeps whatever
		// it showed before.
		CloudUtils.downloadImage(this.mParent, url, 
				new TextResultHandler() {
			@Override
			protected void onFailure(int statusCode, String responseText) {}

			@Override
			protected void onSuccess(int statusCode, String filePath) {
				// Load bitmap from file path.
				Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(filePath);
				// A file that cannot be decoded leaves the current avatar untouched, and so does a
				// failed circle crop below.
				if (bitmap == null)
					return;
				
				// Crop bitmap to circled shaped.
				bitmap = ImageUtils.getCircledBitmap(bitmap);
				if (bitmap == null)
					return;
				
				// Set image for the widget. 
				BitmapDrawable drawble = new BitmapDrawable(bitmap);
				// Sets the image as the background rather than the source, the same way
				// updateProfile sets the default avatar, so the two stay interchangeable.
				MainUIContentFragment.this.mProfileImage.setBackgroundDrawable(drawble);
			}});
	}
	
	/**
	 * Initialize banner images. 
	 */
	abstract protected int[] initBanner();
	
	/**
	 * Create a new view for the image switcher.
	 */
	@Override
	public View makeView() {
		// ImageSwitcher calls this factory for each child it needs; every child fills the switcher
		// and crops the banner to cover it, with white showing behind any transparent areas.
		ImageView view = new ImageView(getActivity());
		view.setBackgroundColor(Color.WHITE);
	    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    view.setLayoutParams(new FrameLayout.LayoutParams(
	    		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    
	    return view;
	}
	
	/**
	 * Routes a tile tap to its request method. The register and doctors tiles share
	 * requestRegister and differ only in the module number, 2 or 3, which ends up in the reply
	 * passed to the department list.
	 */
	@Override
	public void onClick(View view) {
		// Avoid fast double clicks.
		if (ToolUtils.isFastDoubleClick())
			return;
		
		if (view == this.mRegisterModule) {
			requestRegister(2);
		} else if (view == this.mHealthpediaModule) {
			requestHealthpedia();
		} else if (view == this.mDoctorsModule) {
			requestRegister(3);
		} else if (view == this.mGravidaModule) {
			requestGravida();
		} else if (view == this.mMedReportModule) {
			this.requestMedicalReport();
		} else if (view == this.mHospitalModule) {
			requestHospital();
		} else if (view == this.mProfileModule) {
			requestProfile();
		} else if (view == this.mMessagesModule) {
			requestMessages();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// Only the layout inflated below is returned; the superclass result is not used.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_mui_content, container, false);
		
		this.mImageSwither = (ImageSwitcher) view.findViewById(R.id.mui_banner_imageswitcher);
		this.mImageSwither.setFactory(this);
		this.mImageSwither.setOnTouchListener(this);
		
		this.mProgressBar = (ProgressBar) view.findViewById(R.id.mui_banner_progress);
		
		// Indicator.
		this.mImgIndicatorLayout = (LinearLayout) view.findViewById(R.id.mui_banner_indicator);
		// The dots are built here and not in the layout, so their count always matches whatever
		// initBanner returned.
		this.mIndicatorImages = new ImageView[mBanners.length];

		for (int i = 0; i < mBanners.length; i++) {
		    ImageView imageView = new ImageView(getActivity());
		    this.mIndicatorImages[i] = imageView;
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT));
		    params.rightMargin = 3;
		    params.leftMargin = 3;
		    // This unfocused background is replaced straight away by setIndicator, which gives
		    // every dot either the light or the dark image.
		    imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
		    this.mImgIndicatorLayout.addView(imageView, params);
		}
		
		// The carousel is reset to the first banner on each view creation, so a recreated view
		// starts again at banner 0.
		this.mCurrentPosition = 0;
		this.setImageSwitch(this.mCurrentPosition);
		this.setIndicator(this.mCurrentPosition);
		
		this.mRegisterModule = view.findViewById(R.id.mui_module_register);
		this.mRegisterModule.setOnClickListener(this);
		
		this.mHealthpediaModule = view.findViewById(R.id.mui_module_healthpedia);
		this.mHealthpediaModule.setOnClickListener(this);
		
		this.mDoctorsModule = view.findViewById(R.id.mui_module_doctors);
		this.mDoctorsModule.setOnClickListener(this);
		
		this.mGravidaModule = view.findViewById(R.id.mui_module_gravida);
		this.mGravidaModule.setOnClickListener(this);
		
		this.mMedReportModule = view.findViewById(R.id.mui_module_medreport);
		this.mMedReportModule.setOnClickListener(this);
		
		this.mHospitalModule = view.findViewById(R.id.mui_module_hospital);
		this.mHospitalModule.setOnClickListener(this);
		
		this.mProfileModule = view.findViewById(R.id.mui_profile);
		this.mProfileModule.setOnClickListener(this);
		
		this.mMessagesModule = view.findViewById(R.id.mui_messages);
		this.mMessagesModule.setOnClickListener(this);
		
		this.mProfileImage = (ImageView) view.findViewById(R.id.mui_profile_image);
		this.mProfileText = (TextView) view.findViewById(R.id.mui_profile_text);
		this.mMessageBadge = view.findViewById(R.id.mui_msg_badge);
		
		return view;
	}
	
	/**
	 * updateProfile runs before the superclass's onResume. Its network replies arrive later, so
	 * the name and avatar may update a moment after the screen appears.
	 */
	@Override
	public void onResume() {
		this.updateProfile();
		super.onResume();
	}
	
	/**
	 * Returns true for every event, so the switcher consumes the whole gesture. Any horizontal
	 * movement counts as a swipe, with no minimum distance. An up at the same x as the down
	 * changes nothing.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.mTouchDownX = event.getX();
			break;
			
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			
			// Swipe right: show the previous banner.
			if ((upX > this.mTouchDownX) && (this.mCurrentPosition > 0)) {
				this.mImageSwither.setInAnimation(AnimationUtils.loadAnimation(
						this.getActivity().getApplication(), R.anim.left_in));
				this.mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(
						this.getActivity().getApplication(), R.anim.right_out));
				this.mCurrentPosition--;
				this.setImageSwitch(this.mCurrentPosition);
				this.setIndicator(this.mCurrentPosition);
			}
			
			// Swipe left: show the next banner.
			if ((upX < this.mTouchDownX) && (this.mCurrentPosition < this.mBanners.length - 1)) {
				this.mImageSwither.setInAnimation(AnimationUtils.loadAnimation(
						this.getActivity().getApplication(), R.anim.right_in));
				this.mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(
						this.getActivity().getApplication(), R.anim.left_out));
				this.mCurrentPosition++;
				this.setImageSwitch(this.mCurrentPosition);
				this.setIndicator(this.mCurrentPosition);
			}
			
			// When the finger lifts, a hosting activity that implements ITouchInterceptor is
			// allowed to intercept touches again. ACTION_CANCEL falls to the default case and does
			// not do this.
			Activity activity = getActivity();
			if (activity instanceof ITouchInterceptor)
				((ITouchInterceptor)activity).disallowIntercept(false);
			break;
			
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Request avatar from the cloud.
	 */
	private void requestAvatar() {
		try {
			JSONObject jsonEntity = new JSONObject();
			JSONObject jsonReq = new JSONObject();
			// Sends an empty request entity, so only the request type selects what the cloud
			// returns.
			jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
			jsonReq.put("request_entity", jsonEntity);
			
			CloudUtils.sendRequests(this.mParent, true, 
					jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject jsonRep) {}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject jsonRep) {
					// The reply must carry result true, an image object and a url in it. If any of
					// these is missing, the method stops silently and the current avatar stays.
					if (jsonRep == null)
						return;
					
					boolean result = JsonUtils.getBoolean(jsonRep, "result", false);
					if (!result)
						return;
					
					JSONObject jsonImage = JsonUtils.getJson(jsonRep, "image");
					if (jsonImage == null)
						return;
					
					String url = JsonUtils.getStr(jsonImage, "url");
					if (url == null)
						return;
					
					MainUIContentFragment.this.downloadAvatar(url);
				}});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Request doctor list from the cloud.
	 */
	private void requestDoctors() {
		try {
			JSONObject jsonReq = new JSONObject();
			// The operation_type of 3 is sent with the department-list request. The reply is
			// opened in DepartmentListActivity2 with the module type 3.
			jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
			jsonReq.put("operation_type", 3);
			
			CloudUtils.sendRequests(this.mParent, true, jsonReq, 
					new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject jsonRep) {
					// The error text comes from the reply's msg field, and this pattern is shared
					// by every cloud failure handler in this class except the avatar one.
					String error = JsonUtils.getStr(jsonRep, "msg");
					MessageUtils.showMessage(MainUIContentFragment.this.mParent, error);
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject jsonRep) {
					Intent intent = MainUIContentFragment.this.mParent.makeStyle(
							DepartmentListActivity2.class, 3, 
							"科室医生", "back", "返回", null, null);
					MainUIContentFragment.this.mParent.openActivity(intent, jsonRep.toString());
				}});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Request gravida tools.
	 */
	private void requestGravida() {
		try {
			JSONObject jsonReq = new JSONObject();
			// On success the full reply is passed as a string to AntenatalStartActivity, with
			// module type 7.
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PREGNANCY_GET);
			
			CloudUtils.sendRequests(this.mParent, true, jsonReq, 
					new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject jsonRep) {
					String error = JsonUtils.getStr(jsonRep, "msg");
					MessageUtils.showMessage(MainUIContentFragment.this.mParent, error);
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject jsonRep) {
					Intent intent = MainUIContentFragment.this.mParent.makeStyle(
							AntenatalStartActivity.class, 7, 
							"健康孕妈", "back", "返回", null, null);
					MainUIContentFragment.this.mParent.openActivity(intent, jsonRep.toString());
				}});
		} catch (Exception e) {}
	}
	
	/**
	 * Request knowledge list from the cloud.
	 */
	private void requestHealthpedia() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_KB_LIST);
			// Uses operation_type 4 and opens KnowledgeMainActivity with the KB module type.
			jsonReq.put("operation_type", 4);
			
			CloudUtils.sendRequests(this.mParent, true, jsonReq, 
					new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject jsonRep) {
					String error = JsonUtils.getStr(jsonRep, "msg");
					MessageUtils.showMessage(MainUIContentFragment.this.mParent, error);
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject jsonRep) {
					Intent intent = MainUIContentFragment.this.mParent.makeStyle(
							KnowledgeMainActivity.class, ModuleConstants.MODULE_TYPE_KB, 
							"健康百科", "back", "返回", null, null);
					MainUIContentFragment.this.mParent.openActivity(intent, jsonRep.toString());
				}});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Request hospital introduction from the cloud.
	 */
	private void requestHospital() {
		try {
			JSONObject jsonReq = new JSONObject();
			// The hospital reply is passed on unchanged, as a string, to HospitalIntroActivity.
			jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITAL);
			
			CloudUtils.sendRequests(this.mParent, true, jsonReq, 
					new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject jsonRep) {
					String error = JsonUtils.getStr(jsonRep, "msg");
					MessageUtils.showMessage(MainUIContentFragment.this.mParent, error);
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject jsonRep) {
					Intent intent = MainUIContentFragment.this.mParent.makeStyle(
							HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, 
							"医院介绍", "back", "返回", null, null);
					MainUIContentFragment.this.mParent.openActivity(intent, jsonRep.toString());
				}});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Request medical report query.
	 */
	private void requestMedicalReport() {
		// Opens the report screen at once, with no cloud call and no payload.
		Intent intent = this.mParent.makeStyle(
				ReportActivity.class, 0, "化验单", "back", "返回", null, null);
		this.mParent.openActivity(intent, null);
	}
	
	/**
	 * Open the dynamic messages.
	 */
	private void requestMessages() {
		Intent intent = this.mParent.makeStyle(
				DynamicMessageActivity.class, 0, "动态消息", "back", "返回", null, null);
		// Uses the three-argument openActivity form with no payload and no extra map.
		this.mParent.openActivity(intent, null, null);
	}
	
	/**
	 * Request nick name from the cloud.
	 */
	private void requestNickName() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_DETAIL);
			
			CloudUtils.sendRequests(this.mParent, true, jsonReq, 
					new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject jsonRep) {
					String error = JsonUtils.getStr(jsonRep, "msg");
					MessageUtils.showMessage(MainUIContentFragment.this.mParent, error);
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject jsonRep) {
					// Display name fallback: the nickname if present, otherwise the phone number,
					// otherwise the default profile string. For example, a reply with no nickname
					// but a phone shows the phone.
					String nickName = JsonUtils.getStr(jsonRep, "nickname");
					String phone = JsonUtils.getStr(jsonRep, "phone");
					
					if (nickName == null) {
						if (phone == null)
							MainUIContentFragment.this.mProfileText.setText(R.string.mui_profile);
						else
							MainUIContentFragment.this.mProfileText.setText(phone);
					} else {
						MainUIContentFragment.this.mProfileText.setText(nickName);
					}
				}});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Click event for the profile.
	 */
	private void requestProfile() {
		// A signed-in user goes to StartActivity with a SelectFragment extra of HMC_MY; anyone
		// else is sent to the sign-in screen instead.
		if (UserManager.isSignin(this.mParent)) {
			HashMap<String, String> mapIntentExtras = new HashMap<String, String>();
			mapIntentExtras.put("SelectFragment", "HMC_MY");
			Intent intent = this.mParent.makeStyle(
					StartActivity.class, 0, "个人中心", "back", "返回", null, null);
			this.mParent.openActivity(intent, null, mapIntentExtras);
		} else {
			Intent intent = this.mParent.makeStyle(
					UserSigninActivity.class, ModuleConstants.MODULE_TYPE_USER, "用户登录", "back", "返回", null, null);
			this.mParent.openActivity(intent, null);
		}
	}
	
	/**
	 * Open the hospital list (modules 0 and 1) or request the department list
	 * from the cloud (other modules).
	 */
	protected void requestRegister(int module) {
		// Uses the hosting activity and not mParent, so the fragment must be attached to a
		// BaseActivity or this cast fails.
		final BaseActivity context = (BaseActivity)this.getActivity();
		
		switch (module) {
		case 0:
		case 1:
			// Modules 0 and 1 skip the network and pass only the module number to the hospital
			// list. Module 0 gets the first title, module 1 the second, and a city label is passed
			// as the last argument.
			JSONObject mj = new JSONObject();
			JsonUtils.put(mj, "module", module);
			String titleOrder = 
					(module == 0) ? "预约挂号" : "科室医生";
			Intent intentOrder = context.makeStyle(
					HospitalListActivity.class, 0, titleOrder, "back", "返回", null, "城市");
			context.openActivity(intentOrder, mj.toString());
			break;
			
		default:
			try {
				// Copied into a final local so the anonymous handler can read it after the request
				// returns.
				final int moduleDoctor = module;
				
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
				
				CloudUtils.sendRequests(context, true, jsonReq, 
						new JsonResultHandler() {
					@Override
					protected void onFailure(int statusCode, JSONObject jsonRep) {
						String error = JsonUtils.getStr(jsonRep, "msg");
						MessageUtils.showMessage(context, error);
					}
					
					@Override
					protected void onSuccess(int statusCode, JSONObject jsonRep) {
						// The module number is added to the cloud reply before it is forwarded.
						// For example, a tap on the doctors tile gives module 3, and since the
						// value is not 0, the second title is chosen.
						JsonUtils.put(jsonRep, "module", moduleDoctor);
						
						// The module type is built from the REG constant and 1, whatever the
						// module, so modules 2 and 3 reach the department list with the same type
						// and differ only in the module field.
						int moduleType = context.makeModuleType(ModuleConstants.MODULE_TYPE_REG, 1);
						
						String titleDoctor = 
								(moduleDoctor == 0) ? "预约挂号" : "科室医生";
						Intent intentDoctor = context.makeStyle(
								DepartmentListActivity2.class, moduleType, 
								titleDoctor, "back", "返回", null, null);
						context.openActivity(intentDoctor, jsonRep.toString());
					}});
			} catch (Exception e) {e.printStackTrace();}
			break;
		}
	}
	
	/**
	 * Set image switch.
	 */
	private void setImageSwitch(int position) {
		// Assumes position is a valid index into mBanners; every caller keeps it in range.
		this.mImageSwither.setImageResource(this.mBanners[position]);
	}
	
	/**
	 * Display image switch indicators.
	 */
	private void setIndicator(int position) {
		// Exactly one dot is lit, the one at position, and all the others are dark.
		for (int i = 0;i < this.mIndicatorImages.length; i++) {
		    if (i == position) {
		    	mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_light);
		    } else {
		    	mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_dark);
		    }
		}
	}
	
	/**
	 * Update Message badge.
	 */
	public void updateMessageBadge(int count) {
		// Zero or a negative count hides the badge with GONE, so it takes no space. Calling this
		// before onCreateView hits a null badge view.
		if (count > 0)
			this.mMessageBadge.setVisibility(View.VISIBLE);
		else
			this.mMessageBadge.setVisibility(View.GONE);
	}
	
	/**
	 * Update profile.
	 */
	private void updateProfile() {
		// When signed in, two independent requests fill in the avatar and the name; either may
		// finish first. When signed out, both go back to the default image and text straight away.
		if (UserManager.isSignin(this.mParent)) {
			this.requestAvatar();
			this.requestNickName();
		} else {
			this.mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
			this.mProfileText.setText(R.string.mui_profile);
		}
	}
}
