/*
 * Loads one media article: reads an article ID from the transferred data and sends a detail
 * request carrying it. On success it hands the whole server response to a fragment chosen by the
 * response's "format" field. The progress bar is shown when the request goes out and hidden by
 * either callback. The fragment receives the response as a JSON string under the "data" argument.
 */
package com.wellebex.medclientuikit.activity.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.fragment.media.HtmlMediaFragment;
import com.wellebex.medclientuikit.fragment.media.TextMediaFragment;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class MediaArticleDetail extends BaseActivity {

	private ProgressBar mProgressBar;
	private String mNewsID;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject transferredData) {
		addMainView(R.layout.activity_mediaarticle_detail);
		mProgressBar = (ProgressBar) findViewById(R.id.mediaarticle_detail_progressbar);

		// 获得新闻编码
		String data = JsonUtils.getStr(transferredData, "data");
		// The ID arrives as a JSON string nested under "data". If that string is absent or is not
		// valid JSON, the exception is swallowed, so no request is sent and the progress bar never
		// appears.
		try {
			JSONObject obj = new JSONObject(data);
			mNewsID = JsonUtils.getStr(obj, "news_id");
			requestMediaArticle();
		} catch (Exception e) {
		}
	}

	// 根据文稿的类型加载相应的 fragment 加载不同的界面
	private void loadSpecificFragment(JSONObject json) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = null;

		// 加载不同样式的文章界面
		int contentType = JsonUtils.getInt(json, "format");
		// Only format 0 (TextMediaFragment) and format 2 (HtmlMediaFragment) get a fragment. Any
		// other value, 1 included, shows a message and leaves the container unchanged.
		if (contentType == 0) {
			fragment = new TextMediaFragment();
		} else if (contentType == 2) {
			fragment = new HtmlMediaFragment();
		} else {
			MessageUtils.showMessage(this, "未知文档!");
		}

		if (fragment != null) {
			Bundle data = new Bundle();
			data.putString("data", json.toString());
			fragment.setArguments(data);
			// replace rather than add, so each successful response swaps out any fragment already in
			// the container.
			fm.beginTransaction().replace(R.id.mediaarticle_detail_container, fragment).commit();
		}
	}

	public void requestMediaArticle() {
		try {
			JSONObject request = new JSONObject();
			request.put("request_type", RequestConstants.REQUEST_MEDIA_ARTICLE_DETAIL);
			JSONObject entity = new JSONObject();
			// The ID read from "news_id" is sent to the server under the key "archive_id".
			entity.put("archive_id", this.mNewsID);
			request.put("request_entity", entity);

			mProgressBar.setVisibility(View.VISIBLE);
			CloudUtils.sendRequests(this, false, request, new JsonResultHandler() {

				@Override
				protected void onSuccess(int responseCode, JSONObject serverResponse) {
					mProgressBar.setVisibility(View.GONE);
					loadSpecificFragment(serverResponse);
				}

				@Override
				protected void onFailure(int responseCode, JSONObject serverResponse) {
					mProgressBar.setVisibility(View.GONE);
					MessageUtils.showMessage(MediaArticleDetail.this, JsonUtils.getStr(serverResponse, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
