/*
 * Drives the app's home screen: a side drawer menu, a swipeable four-slot banner carousel with dot
 * indicators, a two-page module pager, and a profile and messages area with an unread badge.
 * renderContentView looks up every view and fills the banner slots from locally saved bitmaps
 * before the first banner is shown. onResume reads the sign-in state and unread count, then
 * refreshes the profile and the hospital-news flag, and both feed the badge. Those calls use views
 * set in renderContentView, so it must have run first. Server calls go through
 * CloudUtils.sendRequests, and their JsonResultHandler callbacks update views or open other
 * activities.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellebex.hospitalcloudclient.fragment.MainUIPageFragmentOne;
import com.wellebex.hospitalcloudclient.fragment.MainUIPageFragmentTwo;
import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.BannerActivity;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.SetHostActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.lib.util.BannerImageUtils;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.listener.ITouchInterceptor;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IMessageListener,IConsultationListener,View.OnClickListener,ViewSwitcher.ViewFactory, View.OnTouchListener {
	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	/**
	 * Bundled banner drawables: their count (4) sets the number of banner dots and the last swipe
	 * position, and each one is shown when the saved bitmap for its slot is missing.
	 */
	private static int[] mBanners = { R.drawable.mui_banner, R.drawable.mui_banner1,R.drawable.mui_banner2,R.drawable.mui_banner3 };

	/**
	 * Unread push-message count, read in onResume; it only adds to the badge while the user is
	 * signed in.
	 */
	private int count;
	/**
	 * Filled in onResume before checkDynamicUpdate unboxes it, so it must not be read before the
	 * first resume.
	 */
	private Boolean isSignin;	
	private ImageSwitcher mImageSwither;
	/**
	 * Current banner slot, kept between 0 and mBanners.length - 1 by onTouch; it indexes both
	 * bannerBitMap and mBanners.
	 */
	private int mCurrentPosition;
	private DrawerLayout mDrawerLayout;
	private ListView mLeftDrawer;
	private ImageView mProfileImage;
	private TextView mProfileText;
	private View mMessageBadge;
	private String[] mLeftdrawerItems;
	private ViewPager mModulesViewPager;
	private MyFragmentPagerAdapter mModulesPagerAdapter;
	private ImageView[] mIndicatorImages;
	private ImageView[] mIndicatorModules;
	private ProgressBar mProgressBar;
	private Fragment mFragment;
	/**
	 * X of the last ACTION_DOWN on the banner, compared with the ACTION_UP X to tell a swipe from
	 * a tap.
	 */
	private float mTouchDownX;
	private View mProfileModule;
	private View mMessagesModule;
	private LinearLayout mImgIndicatorLayout;
	private LinearLayout mModulesIndicatorLayout;
	/**
	 * Time of the back press that last showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long mExitTime = 0;
	/**
	 * Registered in onResume and unregistered in onPause, so the two calls always come in pairs.
	 */
	private ToolbarReceiver mReceiver = new ToolbarReceiver();
	private String WEIXIN_APPID = "WEIXIN_APP_ID_PLACEHOLDER";

	private List<String> lstFile = new ArrayList<String>();
	private  List<String> lstImageFile = new ArrayList<String>();
	/**
	 * Replaced by the "items" array of each banner-list response.
	 */
	private JSONArray bannerItems = new JSONArray();
	private BannerImageUtils bannerImageUtils = new BannerImageUtils();
	/**
	 * Saved banner bitmaps filled by getBannerLocal for slots 0 to 3; a null slot falls back to
	 * the drawable at the same index in mBanners.
	 */
	private Bitmap[] bannerBitMap = new Bitmap[5];



	/**
	 * Sets the hospital-news "new" flag and then the badge. If a last-seen news time is stored,
	 * the news list is fetched and the flag is 1 only when the first item is strictly newer. With
	 * no stored time, the flag is set to 1 at once. The badge value is count (only when signed in)
	 * plus the flag, e.g. signed in with 2 unread and flag 0 gives 2, so the badge shows; signed
	 * out with flag 0 gives 0, so it is hidden.
	 */
	private void checkDynamicUpdate(){
		if(AppConfig.getHospitalDynamicNewData(mThis)!=null){
			try{
				JSONObject obj = new JSONObject();
				obj.put("request_type", RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST);
				JSONObject hos = new JSONObject();
				obj.put("request_entity", hos);

				CloudUtils.sendRequests(this, false, obj,
						new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode, JSONObject json) {

								// The first element is taken as the newest item, so the comparison
								// relies on the list arriving newest first.
								List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);
								// An empty list holds nothing newer than the news already seen.
								MediaArticleListData newest= list.isEmpty() ? null : list.get(0);
								Date newDynamic = newest == null ? null : stringToDate(newest.getCreatedTime());
								Date oldDynamic =  stringToDate(AppConfig.getHospitalDynamicNewData(mThis));
								// Times are compared in milliseconds, so a newest item equal to
								// the stored time counts as already seen.
								if(newest != null && newDynamic.getTime()>oldDynamic.getTime()){
//									有新动态未看到
									AppConfig.setHosDynamicIsNew(mThis,1);						
								}else{
									AppConfig.setHosDynamicIsNew(mThis,0);
								}					
									int val = 0;
									if(isSignin){
										val = count;
									}else{
										val=0;
									}
									// Reads the flag back from AppConfig rather than using the
									// value just set, so the badge reflects the stored state.
									updateMessageBadge(val+AppConfig.getHosDynamicIsNew(mThis));

							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								// The error text shown comes from the response's "msg" field.
								MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
							}
						});
			}catch(Exception e){
				MessageUtils.showMessage(mThis, e.toString());
			}
		}else{
//			本地没有动态记录，标记为有新动态并更新badge
			AppConfig.setHosDynamicIsNew(mThis,1);
			// Same badge sum as the success branch, here with the flag just forced to 1, so the
			// badge is always shown in this case.
			int val = 0;
			if(isSignin){
				val = count;
			}else{
				val=0;
			}
			updateMessageBadge(val+AppConfig.getHosDynamicIsNew(mThis));

		}
	}

	/**
	 * Sends the same upgrade-check request as requestUpgrade. It only opens the upgrade dialog
	 * when the response has "isUp" equal to 1 and a non-empty "url". Failures show the response's
	 * "remark" text, and other exceptions are only printed.
	 */
	private void checkForceToUpgrade() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);
			
			JSONObject clientInfoEntity = new JSONObject();
			clientInfoEntity.put("version", AppConfig.getUpgradeVersion(mThis));
			clientInfoEntity.put("versionType", "0");
			obj.put("request_entity", clientInfoEntity);
			
			CloudUtils.sendRequests(this, false, obj, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "remark"));
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						String upgradeUrl = JsonUtils.getStr(json, "url");
						if(1 == JsonUtils.getInt(json, "isUp")) {
							if(upgradeUrl != null && upgradeUrl.length() > 0) {		
								new UpgradeDialog(MainActivity.this, json).show();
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

	/**
	 * Toggles the left drawer: closes it if any part of it is visible, otherwise opens it.
	 */
	@Override
	protected void clickLeftButton(View v) {
		if(mDrawerLayout.isDrawerVisible(mLeftDrawer)){
			mDrawerLayout.closeDrawer(mLeftDrawer);
		}else{
			mDrawerLayout.openDrawer(mLeftDrawer);
		}
	}
	

	/**
	 * Hands the avatar URL to CloudUtils.downloadImage. The success text is passed to
	 * decodeBitmapFromImageFile, and the result is cropped to a circle and set as the profile
	 * image background. If decoding or circling yields null, or the download fails, the current
	 * image stays.
	 */
	private void downloadAvatar(String url) {
		CloudUtils.downloadImage(this, url, new TextResultHandler() {
			@Override
			protected void onSuccess(int statusCode, String text) {
				Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
				if(bitmap != null) {
					bitmap = ImageUtils.getCircledBitmap(bitmap);
					if(bitmap != null) {
						BitmapDrawable drawble = new BitmapDrawable(bitmap);
						mProfileImage.setBackgroundDrawable(drawble);
					}
				}
			}
			
			@Override
			protected void onFailure(int statusCode, String text) {
			}
		});
	}

	/**
	 * Called by the ImageSwitcher after setFactory(this) to build each of its child views; FIT_XY
	 * stretches every banner to fill the switcher whatever its aspect ratio.
	 */
	@Override
	public View makeView() {
		   ImageView mImageView = new ImageView(this);
		   mImageView.setBackgroundColor(Color.WHITE);  //设置背景颜色
		   mImageView.setScaleType(ImageView.ScaleType.FIT_XY);   //缩放类型
		   mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		   return mImageView;
	}

	@Override
	public void onClick(View v) {
		// Drops clicks that ToolUtils treats as a fast repeat, so one double tap opens only one
		// screen.
		if(ToolUtils.isFastDoubleClick()) {
			return;
		}
		
		// Targets are told apart by object identity with the views saved in renderContentView.
		if(v == mProfileModule) {
			requestProfile();
		}else if(v == mMessagesModule) {
			requestMessages();
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化AppConfig
		AppConfig.init(this);			
		// AppConfig is initialised ahead of super.onCreate, so code reached from the base class's
		// onCreate can already read the configuration.
		super.onCreate(savedInstanceState);
        // A user with no known type is treated as a default patient before automatic sign-in is
        // tried.
        if(UserManager.getUserType(this) ==  UserConstants.USER_TYPE_UNKNOW) {
    		UserManager.setUserType(this, UserConstants.USER_TYPE_PATIENT_DEF);
        }
        
        // A successful automatic sign-in refreshes the avatar and nickname; a failure is only
        // logged, so the signed-out defaults stay.
        UserManager.autoSignin(this, new JsonResultHandler() {
			@Override
			public void onFailure(int statusCode, JSONObject json) {
				LogUtils.logError(LOG_TAG, "autoSignin failed!");
			}
			
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				LogUtils.logInfo(LOG_TAG, "autoSignin successful!");
				updateProfile();
			}
		});
        
		// Passing true runs the silent check: no "already latest" messages, and the dialog only
		// when the server version is higher.
		requestUpgrade(true);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Back needs two presses within 2000 ms. For a first press at time t, a second press at t+1500
	 * sends the task to the background without finishing the activity. At t+2500 the hint shows
	 * again and the timer restarts. Returning true for Back keeps the default finish from running.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if((System.currentTimeMillis() - mExitTime) > 2000){
				MessageUtils.showMessage(this, "再按一次返回桌面");
				mExitTime = System.currentTimeMillis();
			}else {
				moveTaskToBack(true);
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		// Undoes the registration made in onResume; Android rejects unregistering a receiver that
		// is not registered.
		this.unregisterReceiver(mReceiver);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// isSignin and count are read before checkDynamicUpdate, which uses both to compute the
		// badge.
		isSignin = UserManager.isSignin(this);
		count = DBManager.getInstance().getMsgPushNoReadCount(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ToolbarReceiver.getAction(this));
		this.registerReceiver(mReceiver, filter);
		updateProfile();
		checkDynamicUpdate();
		super.onResume();
	}
	

	/**
	 * Handles swipes and taps on the banner. Any horizontal movement at all between down and up
	 * counts as a swipe: moving right shows the previous slot, moving left the next, and nothing
	 * happens past either end. Returning true consumes ACTION_DOWN, which is what lets this
	 * listener receive the matching ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = event.getX();
		break;
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			if (lastX > mTouchDownX) {// 应该跳转到前一张画面
				if (mCurrentPosition > 0) {
					mImageSwither.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.left_in));
					mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.right_out));
					mCurrentPosition--;
					setImageSwitch(mCurrentPosition);
					setBannerIndicator(mCurrentPosition);
				}
			}
			if(lastX < mTouchDownX) {// 应该跳转到后一张画面
				// With four banners the position stops at 3, so setImageSwitch never reads past
				// mBanners.
				if (mCurrentPosition < mBanners.length - 1) {
					mImageSwither.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.right_in));
					mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.left_out));
					mCurrentPosition++;
					setImageSwitch(mCurrentPosition);
					setBannerIndicator(mCurrentPosition);
				}
			}
			if(lastX == mTouchDownX){
				//没有滑动，直接点击跳转到相应的网页
				String bannerUrl = UserManager.getBanner(mThis,mCurrentPosition+1);
				if(bannerUrl != null){
					redirectImageUrl(bannerUrl);
				}
			}
			//允许父视图重新拦截触摸事件
			if (this instanceof ITouchInterceptor) {
				((ITouchInterceptor) this).disallowIntercept(false);
			}
		break;
		case MotionEvent.ACTION_MOVE:
		break;
		}
		return true;
	}


	/**
	 * Opens BannerActivity with the banner link as its data.
	 */
	private void redirectImageUrl(String url){
		
		openActivity(makeStyle(BannerActivity.class, getModuleType(), "…", "back", "返回", null, null), url);
	}

	/**
	 * Fills bannerBitMap from images saved on the device for slots 0 to 3. For each slot that has
	 * an image, the pending link for that slot (key i+1) becomes its current link, so a tap opens
	 * the page that matches the picture shown. It then asks the server for the banner list.
	 */
	public void getBannerLocal(){
//		读取本地保存的轮播图片，并记录对应的链接
		for(int i=0;i<4;i++){
			Bitmap mItemBitmap = bannerImageUtils.showBannerImages(i);

			if(mItemBitmap != null){
				bannerBitMap[i] = mItemBitmap;
				String newBannerUrl = UserManager.getNewBanner(mThis,i+1);

				if(newBannerUrl != null){
					UserManager.setBanner(mThis,newBannerUrl,i+1);
				}
			}

		}
		getBannerJson();
	}

	/**
	 * Passes the server's banner items to BannerImageUtils.setBannerImages. Nothing here refills
	 * bannerBitMap, so the banners on screen stay the ones getBannerLocal read. Failures are
	 * ignored.
	 */
	public void getBannerJson(){
		try {
			JSONObject obj = new JSONObject();
			obj.put("request_type", RequestConstants.REQUEST_MEDIA_BANNER_LIST);
			CloudUtils.sendRequests(this, false, obj,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							bannerItems = JsonUtils.getJsonArray(json, "items");
							bannerImageUtils.setBannerImages(mThis,bannerItems);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject mainActivityInfo) {
		//设置视图
		addMainView(R.layout.activity_mui);
		FileUtils.setRootFilePathWithOutMkdir(mThis);
		// Must run before setImageSwitch(0) below so the first slot can already use a saved
		// bitmap.
		getBannerLocal();

		//设置左侧导航条数据源
		mDrawerLayout = (DrawerLayout) this.findViewById(com.wellebex.medclientuikit.R.id.mui_drawerlayout);
		// The debug menu labels are used only when the package checked here is installed;
		// selectItem matches both label sets by text.
		mLeftdrawerItems = AppConfig.isPackageInstalled(mThis,"com.wellebex.hundsundebug")?getResources().getStringArray(com.wellebex.lib.R.array.mui_leftdrawer_items_debug):getResources().getStringArray(R.array.mui_leftdrawer_items);
		mLeftDrawer = (ListView) findViewById(com.wellebex.medclientuikit.R.id.mui_leftdrawer);
		mLeftDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.item_mui_leftdrawer, com.wellebex.medclientuikit.R.id.mui_leftdrawer_item_text, mLeftdrawerItems));
		mLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());

		//设置视图轮播广告视图
		mImageSwither = (ImageSwitcher) this.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher);
		mImageSwither.setFactory(this);
		mImageSwither.setOnTouchListener(this);
		mProgressBar= (ProgressBar) this.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_progress);
		mImgIndicatorLayout = (LinearLayout)this.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_indicator);
		// One dot per bundled banner, so the dot count always matches the swipe range.
		mIndicatorImages = new ImageView[mBanners.length];
		for(int i=0; i < mBanners.length; i++){
			ImageView mImageView = new ImageView(this);
			mIndicatorImages[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			
			mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			
			mImgIndicatorLayout.addView(mImageView, layoutParams);
		}
		// Starts at the first banner with its dot marked.
		mCurrentPosition = 0;
		//设置广播轮播广告索引
		setImageSwitch(mCurrentPosition);
		setBannerIndicator(mCurrentPosition);
		
		//设置首页模块视图
		mModulesPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mModulesViewPager = (ViewPager) findViewById(com.wellebex.lib.R.id.mui_modules);
		mModulesViewPager.setAdapter(mModulesPagerAdapter);
		mModulesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				setModulesIndicator(position);
				LogUtils.logInfo(LOG_TAG, "OnPageChangeListener::onPageSelected:" + position);
			}
		});
		mModulesIndicatorLayout = (LinearLayout)this.findViewById(R.id.mui_module_indicator);
		// One dot per pager page; the adapter reports 2.
		mIndicatorModules = new ImageView[mModulesPagerAdapter.getCount() ];
		for(int i=0; i < mIndicatorModules.length; i++){
			ImageView mImageView = new ImageView(this);
			mIndicatorModules[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			
			mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			
			mModulesIndicatorLayout.addView(mImageView, layoutParams);
		}
		setModulesIndicator(0);
		
		//设置主页个人模块
		mProfileModule = this.findViewById(com.wellebex.medclientuikit.R.id.mui_profile);
		mProfileModule.setOnClickListener(this);
		mMessagesModule = this.findViewById(com.wellebex.medclientuikit.R.id.mui_messages);
		mMessagesModule.setOnClickListener(this);
		mProfileImage = (ImageView)findViewById(com.wellebex.medclientuikit.R.id.mui_profile_image);
		mProfileText = (TextView)findViewById(com.wellebex.medclientuikit.R.id.mui_profile_text);
		mMessageBadge = this.findViewById(com.wellebex.medclientuikit.R.id.mui_msg_badge);

		addMask(new int[] { R.drawable.mask0, R.drawable.mask1 });
		
	}

	private void requestAbout() {
		openActivity(makeStyle(AboutActivity.class, getModuleType(), "关于我们", "back", "返回", null, null), null);		
	}

	
	/**
	 * Asks the server for the signed-in patient's avatar record. Only when "result" is true and
	 * "image" holds a non-null "url" does it go on to downloadAvatar. Any other response or a
	 * failure leaves the current image.
	 */
	private void requestAvatar() {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
			jsonRequest.put("request_entity", jsonObject);
			CloudUtils.sendRequests(this, false, jsonRequest, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					if(json != null) {
						boolean result = JsonUtils.getBoolean(json, "result", false);
						if(result) {
							JSONObject jsonImage = JsonUtils.getJson(json, "image");
							if(jsonImage != null) {
								String url = JsonUtils.getStr(jsonImage, "url");
								if(url != null) {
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

	private void requestFeedback() {
		openActivity(makeStyle(FeedbackActivity.class, ModuleConstants.MODULE_TYPE_USER, "建议反馈", "back", "返回", null, null), null);		
	}

	/**
	 * Opens the message screen through the three-argument openActivity with no data and no extras.
	 */
	private void requestMessages() {
		openActivity(makeStyle(DynamicMessageActivity.class, 0, "动态消息", "back", "返回", null, null), null,null);
	}

	/**
	 * Fetches the patient detail and shows its "nickname", falling back to the default profile
	 * label when the field is missing.
	 */
	private void requestNickName() {
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("request_type", RequestConstants.REQUEST_USER_PATIENT_DETAIL);
			CloudUtils.sendRequests(this, false, jsonRequest, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					String nickname = JsonUtils.getStr(json, "nickname");
					if(nickname == null) {
						mProfileText.setText(R.string.mui_profile);
					}else {
						mProfileText.setText(nickname);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signed-in users go to StartActivity with the "SelectFragment" extra set to "HMC_MY"; others
	 * go to the sign-in screen.
	 */
	private void requestProfile() {
		if(UserManager.isSignin(this)) {
			HashMap<String,String> intentExtrasMap = new  HashMap<String,String>();
			intentExtrasMap.put("SelectFragment", "HMC_MY");
			openActivity(makeStyle(StartActivity.class, 0, "个人中心", "back", "返回", null, null), null,intentExtrasMap);
		}else {
			openActivity(makeStyle(UserSigninActivity.class, ModuleConstants.MODULE_TYPE_USER, "用户登录", "back", "返回", null, null), null);			
		}
	}


	private void requestSettings(){
		HashMap<String,String> intentExtrasMap = new  HashMap<String,String>();
		// StartActivity reads this extra to pick which of its pages to show.
		intentExtrasMap.put("SelectFragment", "HMC_MORE");
		openActivity(makeStyle(StartActivity.class, 0, "建议反馈", "back", "返回", null, null), null, intentExtrasMap);
	}


	/**
	 * Requests the friend-invitation data. When "result" is true, it adds "appId" to that same
	 * response object and passes the whole object as a JSON string to FriendsActivity. A false
	 * result shows a failure message, and a request failure shows the response's "msg".
	 */
	private void requestSharing() {
		try {
			JSONObject json = new JSONObject();
			JSONObject clientInfoEntity = new JSONObject();
			clientInfoEntity.put("versionType", "0");
			json.put("request_entity", clientInfoEntity);
			json.put("request_type", RequestConstants.REQUEST_FRIENDS_INVITATION_NEW_TWO);
			CloudUtils.sendRequests(this, true, json, new JsonResultHandler() {
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try{
						boolean bRet = JsonUtils.getBoolean(json, "result", false);
						if(bRet && json != null) {
							json.put("appId", WEIXIN_APPID);
							openActivity(makeStyle(FriendsActivity.class, ModuleConstants.MODULE_TYPE_USER, "好友分享", "back", "返回", null, null), json.toString());
						}else {
							MessageUtils.showMessage(MainActivity.this, "获取邀请二维码失败！");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestStatement() {
		openActivity(makeStyle(StatementActivity.class, getModuleType(), "免责声明", "back", "返回", null, null), null);		
	}

	/**
	 * With isOnCreate true, the check is silent and is dropped unless the server's "curUpVersion"
	 * is above the stored server version: stored 5 and server 5 returns at once, while server 6
	 * goes on. With false, as from the menu, no version comparison is made and the user is always
	 * told something. In both cases the dialog opens only when "url" is non-empty.
	 */
	private void requestUpgrade(final boolean isOnCreate) {
		try{
			JSONObject json = new JSONObject();
			json.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);
			JSONObject clientInfoEntity = new JSONObject();
			clientInfoEntity.put("version", AppConfig.getUpgradeVersion(this));
			clientInfoEntity.put("versionType", "0");
			json.put("request_entity", clientInfoEntity);
			CloudUtils.sendRequests(this, false, json, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					// A failed request is reported as "already latest" only when the user asked
					// for the check.
					if(!isOnCreate) {
						MessageUtils.showMessage(MainActivity.this, "客户端已经是最新版本！");							
					}
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						if(isOnCreate) {
							int curAppVersion = AppConfig.getServerVeision(MainActivity.this);
							int serverVeision = JsonUtils.getInt(json, "curUpVersion");
							if(serverVeision <= curAppVersion) return;
						}
						String upgradeUrl = JsonUtils.getStr(json, "url");
						if(upgradeUrl != null && upgradeUrl.length() > 0) {		
							new UpgradeDialog(MainActivity.this, json).show();
						}else if(!isOnCreate){
							MessageUtils.showMessage(MainActivity.this, "在线升级", "客户端已经是最新版本！");
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Forwards the clicked row position to selectItem.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	} 
	
	/**
	 * Closes the drawer, then dispatches by the displayed label text, so a renamed string in
	 * either label array stops its action, and a label with no match does nothing. Fast repeat
	 * clicks are dropped before the drawer is touched.
	 */
	private void selectItem(int position) {	
		if(ToolUtils.isFastDoubleClick()) {
			return;
		}

		String selectedItem = mLeftdrawerItems[position];
		mDrawerLayout.closeDrawer(mLeftDrawer);
		if(selectedItem.equals("建议反馈")) {
			requestFeedback();
		}else if(selectedItem.equals("关于我们")) {
			requestAbout();
		}else if(selectedItem.equals("好友分享")) {
			requestSharing();
		}else if(selectedItem.equals("免责声明")) {
			requestStatement();
		}else if(selectedItem.equals("软件升级")) {
			requestUpgrade(false);
		}else if(selectedItem.equals("设置")){
			requestSettings();
		}else if(selectedItem.equals("设置服务器")){
			requestHost();
		}
	}

	private void requestHost(){
		openActivity(makeStyle(SetHostActivity.class, 0, "设置服务器", "back", "返回", null, null), null);
	}

	/**
	 * Marks the given banner dot dark and all others light; a position outside 0 to 3 leaves every
	 * dot light.
	 */
	private void setBannerIndicator(int position) {
		for(int i=0; i < mIndicatorImages.length; i++) {
			if(i == position) {
				mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_dark);
			} else {
				mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_light);
			}
		}
		
	}


	/**
	 * Prefers the saved bitmap for the slot and otherwise shows the bundled drawable, so pos must
	 * lie within mBanners.
	 */
	private void setImageSwitch(int pos){
		Bitmap bitmap = bannerBitMap[pos];
		if(bitmap !=null){
			BitmapDrawable bd=new BitmapDrawable(bitmap);
			mImageSwither.setImageDrawable(bd);
		}else{
			mImageSwither.setImageResource(mBanners[pos]);
		}
	}

	/**
	 * Supplies the two module pages: position 0 is the first fragment and any other position the
	 * second. FragmentPagerAdapter calls getItem only for a page not already held by the
	 * FragmentManager, so these fragments are not rebuilt on every swipe.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			LogUtils.logInfo(LOG_TAG, "MyFragmentPagerAdapter::getItem:" + position);
			Fragment fragment;
			if(position== 0){
		        fragment = new MainUIPageFragmentOne();
			} else{
				fragment = new MainUIPageFragmentTwo();
			}
	        return fragment;
		}
	}
	
	/**
	 * Marks the selected module dot light and the others dark, the reverse of the banner dots.
	 */
	private void setModulesIndicator(int position) {
		for(int i=0; i < mIndicatorModules.length; i++) {
			if(i == position) {
				mIndicatorModules[i].setBackgroundResource(com.wellebex.lib.R.drawable.ic_module_indicator_light);
			} else {
				mIndicatorModules[i].setBackgroundResource(com.wellebex.lib.R.drawable.ic_module_indicator_dark);
			}
		}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text with a new formatter on each call. A ParseException is
	 * printed and null is returned. Only ParseException is caught, so a null argument is not
	 * handled here.
	 */
	private  Date stringToDate(String dateTime){
		 DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			 date = format.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
	     }
		return date;
		}

	@Override
	public void updateConsultationInfo(String jsonString) {
	}


	/**
	 * Shows the badge only as a dot: any total above zero makes it visible, and zero or less hides
	 * it.
	 */
	private void updateMessageBadge(int nMessageCnt) {
		if(nMessageCnt > 0) {
			mMessageBadge.setVisibility(View.VISIBLE);
		}else {
			mMessageBadge.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Sets the badge from the "count" field of a pushed message update. This replaces the shown
	 * state directly, without adding the hospital-news flag used by checkDynamicUpdate.
	 */
	@Override
	public void updateMessageInfo(String jsonString){
		try {
			JSONObject obj = new JSONObject(jsonString);
			if (obj != null) {
				int nMessageCnt = JsonUtils.getInt(obj, "count");
				updateMessageBadge(nMessageCnt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signed in, it requests the avatar and nickname from the server; signed out, it resets both
	 * to the bundled defaults at once.
	 */
	private void updateProfile() {
		if(UserManager.isSignin(this)) {
            requestAvatar();
            requestNickName();
		}else {
			mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
			mProfileText.setText(R.string.mui_profile);
		}
	}
}
