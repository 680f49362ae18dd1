/*
 * Shows one image-and-text article. The JSON string passed in the arguments under the key "data"
 * is wrapped in a MediaArticleDetailData, and its title, creation time and content are copied into
 * text views. The picture view is shown and loaded only when the article has a non-empty image
 * URL.
 */
package com.wellebex.medclientuikit.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.medclientengine.object.MediaArticleDetailData;
import com.wellebex.medclientuikit.R;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文文章
 *
 */
public class TextMediaFragment extends Fragment {
	
	/**
	 * 视图创建时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 填充视图
		View view = inflater.inflate(R.layout.fragment_textmedia, container, false);

		TextView titleView = (TextView) view.findViewById(R.id.text_media_title);
		ImageView imageView = (ImageView) view.findViewById(R.id.text_media_content_image);
		TextView createdTimeView = (TextView) view.findViewById(R.id.text_media_createdtime);
		TextView mContentView = (TextView) view.findViewById(R.id.text_media_content);

		// 获取传参
		Bundle bundle = getArguments();
		try {
			// If this string is not valid JSON, the catch below only prints the stack trace and
			// the inflated layout is still returned with none of its views filled.
			JSONObject json = new JSONObject(bundle.getString("data"));
			MediaArticleDetailData data = new MediaArticleDetailData(json);

			// 文章标题
			titleView.setText(data.getTitle());

			// 配图
			if (!CommonUtils.isEmptyString(data.getImageUrl())) {
				imageView.setVisibility(View.VISIBLE);
				ImageUtils.loadImage(getActivity(), data.getImageUrl(), 0, imageView);
			} else {
				// GONE rather than INVISIBLE, so an article without a picture reserves no space
				// for it.
				imageView.setVisibility(View.GONE);
			}

			// 创建时间
			createdTimeView.setText(data.getCreatedTime());
			
			// 文章内容
			mContentView.setText(data.getContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}
}
