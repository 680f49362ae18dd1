/*
 * Builds the "more" settings screen. When the view is created it asks the server whether an
 * upgrade is available, and it shows a "new" icon on the upgrade row when the reply has a
 * non-empty url. The reply and the url are stored in fields that onClick reads later. So tapping
 * the upgrade row opens the upgrade dialog only after a successful reply with a url, and otherwise
 * reports that the client is current. The other rows open the feedback, statement and about
 * screens with a back button.
 */
package com.wellebex.lib.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 描述：更多
 * <p>
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
	
	// 界面相关
	private TextView txtUpgrade;
	private SwitchView switchBigImage;
	private TextView txtFeedback;
	private TextView txtStatement;
	private TextView txtAbout;
	
	// 业务相关
	private JSONObject jsonUpgrade = null;
	/**
	 * Stays null until a successful reply arrives, and is never set on failure, so taps made
	 * before then report the client as current.
	 */
	private String upgradeUrl;
	private Drawable imgNew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// 控件定义
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		mParent = (BaseActivity) getActivity();
		
		
		// 获取控件
		txtUpgrade = (TextView) view.findViewById(R.id.config_upgrade_text);
		switchBigImage = (SwitchView) view.findViewById(R.id.config_big_image_switch);
		txtFeedback = (TextView) view.findViewById(R.id.config_feedback_text);
		txtStatement = (TextView) view.findViewById(R.id.config_statement_text);
		txtAbout = (TextView) view.findViewById(R.id.config_about_text);
		imgNew = getResources().getDrawable(R.drawable.config_upgrade_new);
		// Bounds must be set here because setCompoundDrawables, unlike its intrinsic-bounds
		// variant, uses the drawable's own bounds for sizing.
		imgNew.setBounds(0, 0, imgNew.getMinimumWidth(), imgNew.getMinimumHeight());
		// 请求升级数据
		try {
			JSONObject jsonReq = new JSONObject();
			// The request type goes at the top level, and the current upgrade version goes inside
			// "request_entity".
			jsonReq.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("version", AppConfig.getUpgradeVersion(mParent));
			jsonEntity.put("versionType", "1");
			jsonReq.put("request_entity", jsonEntity);
			CloudUtils.sendRequests(mParent, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						jsonUpgrade = json;
						upgradeUrl = JsonUtils.getStr(json, "url");
						// A null or empty url clears the icon, so a later reply can also remove an
						// earlier mark.
						if (upgradeUrl != null && upgradeUrl.length() > 0) {
							txtUpgrade.setCompoundDrawables(null, null, imgNew, null);
						} else {
							txtUpgrade.setCompoundDrawables(null, null, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					// On failure, the server's "msg" text is shown and the stored url is left
					// unchanged.
					MessageUtils.showMessage(mParent, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		txtUpgrade.setOnClickListener(this);
		txtFeedback.setOnClickListener(this);
		txtStatement.setOnClickListener(this);
		txtAbout.setOnClickListener(this);
		
		// Sets the on and off labels of the big-image switch; no listener for it is registered
		// here.
		switchBigImage.setToggleText("开", "关");
		return view;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by reference with the stored row views, so only the four
		// views registered above match.
		if (v == txtUpgrade) {
			if (upgradeUrl != null && upgradeUrl.length() > 0) {
				UpgradeDialog dialog = new UpgradeDialog(mParent, jsonUpgrade);
				dialog.show();
			} else {
				MessageUtils.showMessage(mParent, "在线升级", "客户端已经是最新版本！");
			}
		} else if (v == txtFeedback) {
			// Each of the three screens is opened with the parent's module type, a title, and a
			// back button labelled "返回", and no extra data is passed.
			mParent.openActivity(mParent.makeStyle(FeedbackActivity.class, mParent.getModuleType(), "意见反馈", "back", "返回", null, null), null);
		} else if (v == txtStatement) {
			mParent.openActivity(mParent.makeStyle(StatementActivity.class, mParent.getModuleType(), "免责声明", "back", "返回", null, null), null);
		} else if (v == txtAbout) {
			mParent.openActivity(mParent.makeStyle(AboutActivity.class, mParent.getModuleType(), "关于我们", "back", "返回", null, null), null);
		}
	}
}
