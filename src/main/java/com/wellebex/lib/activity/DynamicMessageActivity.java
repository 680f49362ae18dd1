/*
 * Hub screen with three entries (hospital news, the message centre and consultations), two of
 * which carry a badge. renderContentView inflates the layout, caches the badge views and wires the
 * click handlers. onResume then refreshes both badges from DBManager and AppConfig and registers
 * the ToolbarReceiver, which onPause unregisters. The badge views must be assigned by
 * renderContentView before onResume runs, or updateMessageBadge dereferences null fields.
 * updateMessageInfo feeds a JSON payload into the same message badge logic.
 */
package com.wellebex.lib.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DynamicMessageActivity extends BaseActivity implements
		IMessageListener, IConsultationListener {
	private TextView mMessageBadgeNum;
	private View mMessageBadge;
	private View hospitalnewsBadge;
	private TextView hospitalnewsBadgeNum;
	
	/**
	 * Created once per activity instance and reused for every resume/pause pair, so the same
	 * object is registered and then unregistered.
	 */
	private ToolbarReceiver mReceiver = new ToolbarReceiver();

	@Override
	protected void onPause() {
		// Balances the registerReceiver in onResume; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered, so the two calls must stay paired.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	/**
	 * Signed-out users get a count of 0, which hides the message badge instead of showing an
	 * unread count.
	 */
	@Override
	protected void onResume() {
		// 更新消息提示numbadge
		updateMessageBadge(UserManager.isSignin(this) ? DBManager
				.getInstance().getMsgPushNoReadCount(this) : 0);
		// 更新医院动态提示numbadge
		updateHospitalDynamic(AppConfig.getHosDynamicIsNew(mThis));
		// Listens only for the one action string that ToolbarReceiver derives from this activity.
		IntentFilter filter = new IntentFilter();
		// 监听consultation和message变化消息
		filter.addAction(ToolbarReceiver.getAction(this));
		registerReceiver(mReceiver, filter);
		super.onResume();
	}

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject jsonParam) {
		addMainView(R.layout.activity_dynamicmessage, getResources()
				.getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_top),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_right),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_bottom));
		// 医院动态
		View viewHospitalNews = findViewById(R.id.dynamicmessage_hospitalnews);
		hospitalnewsBadge = findViewById(R.id.dynamicmessage_hospitalnews_badge);
		hospitalnewsBadgeNum = (TextView) findViewById(R.id.dynamicmessage_hospitalnews_badge_number);
		// Opens MediaArticleList limited to hospital news by passing media_name in the JSON param;
		// the isFastDoubleClick guard drops rapid repeat taps so only one screen opens.
		viewHospitalNews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ToolUtils.isFastDoubleClick()) {
					JSONObject jsonData = new JSONObject();
					try {
						// 设置类别为：动态信息
						jsonData.put("media_name", MediaArticleList.MEDIA_NAME_HOSPITAL_NEWS);
						openActivity(
								makeStyle(MediaArticleList.class, 0, "医院动态",
										"back", "返回", null, null),
								jsonData.toString());
					} catch (Exception e) {
					}
				}
			}
		});

		// 消息中心
		View viewMyMessage = findViewById(R.id.dynamicmessage_mymessage);
		mMessageBadge = findViewById(R.id.dynamicmessage_mymessage_badge);
		mMessageBadgeNum = (TextView) findViewById(R.id.dynamicmessage_mymessage_badge_number);
		// Both branches pass the extra SelectFragment=HMC_MESSAGE. Signed-out users go to
		// UserSigninActivity under the current mModuleType, and signed-in users go straight to
		// StartActivity titled for messages.
		viewMyMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ToolUtils.isFastDoubleClick()) {
					HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
					intentExtrasMap.put("SelectFragment", "HMC_MESSAGE");
					if (!UserManager.isSignin(DynamicMessageActivity.this)) {
						try {
							// 未登录，先打开用户登录界面
							DynamicMessageActivity.this.openActivity(
									makeStyle(UserSigninActivity.class,
											mModuleType, "登录", "back", "返回",
											null, null), null, intentExtrasMap);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 如已登陆，直接我的消息
						DynamicMessageActivity.this
								.openActivity(makeStyle(StartActivity.class, 0,
										"我的消息", "back", "返回", null, null),
										null, intentExtrasMap);
					}
				}
			}
		});
		// 我的咨询
		View viewMyConsultation = findViewById(R.id.dynamicmessage_myconsultation);
		viewMyConsultation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ToolUtils.isFastDoubleClick()) {
					openActivity(
							makeStyle(MyConsultationListActivity.class, 0,
									"我的咨询", "back", "返回", null, null), null);
				}
			}
		});
		//检查是否启用我的咨询功能
		if(!AppConfig.isConsultationEnabled(this)){
			// GONE rather than INVISIBLE, so a disabled consultation entry takes no space in the
			// layout.
			viewMyConsultation.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateConsultationInfo(String jsonString) {

	}
	/**
	 * 医院动态更新
	 */
	public void updateHospitalDynamic(int isNew) {
		// Any positive flag shows the fixed label " New " rather than a count; 0 or a negative
		// value hides the badge.
		if (isNew > 0) {
			hospitalnewsBadge.setVisibility(View.VISIBLE);
			hospitalnewsBadgeNum.setText(" New ");
		} else {
			hospitalnewsBadge.setVisibility(View.GONE);
		}
	}

	public void updateMessageBadge(int nMessages) {
		// Example: 3 shows the badge with text "3"; 0 or a negative value hides it and leaves the
		// old text in place.
		if (nMessages > 0) {
			mMessageBadge.setVisibility(View.VISIBLE);
			mMessageBadgeNum.setText(String.valueOf(nMessages));
		} else {
			mMessageBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateMessageInfo(String jsonString) {
		// A string that fails to parse is printed, and the badge keeps its previous state.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject != null) {
				// 更新我的消息number图标
				updateMessageBadge(JsonUtils.getInt(jsonObject, "count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
