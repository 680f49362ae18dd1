/*
 * Invite-a-friend screen that shows a QR code image and shares an invitation through a
 * social-share SDK. renderContentView reads the share link, the QR image URL and a WeChat app id
 * from the data field of its JSON param, then downloads the image. onClick builds the invitation
 * text from the app name and share link and configures each platform before opening the share
 * panel. The shareUrl and appId fields set in renderContentView are read later by onClick.
 */
package com.wellebex.lib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtSend;
	private ImageView imgCode;
	private String shareUrl;

	private String appId;

	/**
	 * One share service per activity instance, reused by every click.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject jsonParam) {
		addMainView(R.layout.activity_friends);

		txtSend = (TextView) findViewById(R.id.friend_send_invitation_text);
		imgCode = (ImageView) findViewById(R.id.friends_code_image);
		txtSend.setOnClickListener(this);
		// 从请求参数中，获取二维码地址和URL地址
		try {
			// The data field is itself a JSON string that is parsed a second time; it is expected
			// to hold url, appId and an image object with its own url.
			String strData = JsonUtils.getStr(jsonParam, "data");
			JSONObject jsonData = new JSONObject(strData);
			JSONObject jsonImage = JsonUtils.getJson(jsonData, "image");
			shareUrl = JsonUtils.getStr(jsonData, "url");
			String imageUrl = JsonUtils.getStr(jsonImage, "url");
			appId = JsonUtils.getStr(jsonData, "appId");
			// The image is fetched only when a URL is present; otherwise the image view is left as
			// the layout defines it.
			if (!CommonUtils.isEmptyString(imageUrl)) {
				CloudUtils.downloadImage(this, imageUrl,
						new TextResultHandler() {
							@Override
							public void onSuccess(int statusCode,
									String imagePath) {
								// The view is made visible before decoding, so a file that fails
								// to decode leaves it visible without a bitmap.
								imgCode.setVisibility(View.VISIBLE);
								Bitmap bitmap = ImageUtils
										.decodeBitmapFromImageFile(imagePath);
								if (bitmap != null) {
									imgCode.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onFailure(int statusCode, String error) {
								imgCode.setVisibility(View.GONE);
							}
						});
			}
		} catch (Exception e) {
			// A parse failure is printed, and any fields that would have been assigned after the
			// failing step stay unset.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == txtSend) {
			// Sets the order of the ten platforms in the share panel.
			mController.getConfig().setPlatformOrder(
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN,
					SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.GOOGLEPLUS,
					SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT, SHARE_MEDIA.GENERIC);
			// Invitation text: the app name, then a download-address line ending in shareUrl,
			// which is also every platform's target link.
			String text = "我现在正在使用";
			text += getResources().getString(R.string.app_name);
			text += "，你也来试试吧。\n\n客户端下载地址：\n";
			text += shareUrl;

			String targetUrl = shareUrl;

			TencentWbShareContent TencentWbShareContent = new TencentWbShareContent();
			TencentWbShareContent.setShareContent(text);
			mController.setShareMedia(TencentWbShareContent);
			mController.setShareContent(text);
			// QZone控制器设置
			QZoneShareContent qzoneContent = new QZoneShareContent();
			qzoneContent.setShareContent(text);
			qzoneContent.setTargetUrl(targetUrl);
			qzoneContent.setShareImage(new UMImage(mThis,
					R.drawable.ic_notification));
			mController.setShareMedia(qzoneContent);

			// QQ and QZone are registered with the qq_app_id string resource, while the WeChat
			// handlers below use the appId read from the request data.
			mController.getConfig().setSsoHandler(
					new QZoneSsoHandler(mThis, getResources().getString(
							R.string.qq_app_id)));
			// QQ控制器设置
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(text);
			qqShareContent.setShareImage(new UMImage(mThis,
					R.drawable.ic_notification));
			qqShareContent.setTargetUrl(targetUrl);
			mController.setShareMedia(qqShareContent);
			mController.getConfig().supportQQPlatform(
					mThis,
					getResources().getString(R.string.qq_app_id),
					targetUrl);

			UMWXHandler wxHandler = mController.getConfig()
					.supportWXPlatform(mThis, appId, targetUrl);
			// WeChat and WeChat Moments both use the app name as their title.
			wxHandler.setWXTitle(getResources().getString(R.string.app_name));

			UMWXHandler wxCircleHandler = mController.getConfig()
					.supportWXCirclePlatform(mThis, appId, targetUrl);
			wxCircleHandler.setCircleTitle(getResources().getString(
					R.string.app_name));
			// Content and handlers are set again on each click before the share panel opens, so
			// each opening uses the current shareUrl and appId.
			mController.openShare(mThis, false);
		}
	}

}
