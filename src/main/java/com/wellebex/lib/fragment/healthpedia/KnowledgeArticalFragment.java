/*
 * Reads the article reply out of the nested "data" argument and fills the article detail layout
 * from it. An image URL with a known picture extension starts an asynchronous download whose
 * decoded bitmap is put in the image view. The text fields come from ArticleData built from
 * "article_data".
 */
package com.wellebex.lib.fragment.healthpedia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text article. The "data" argument is HealthpediaActivity's whole launch JSON, whose "data" is
 * the article reply with "article_data"; shows what KnowledgeArticleActivity shows: title, hospital
 * and date (as hints), the picture, the content and the keywords.
 */
public class KnowledgeArticalFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_article_detail, container, false);
		final ImageView articleImg = (ImageView) rootView.findViewById(R.id.article_image);

		try {
			JSONObject json = new JSONObject(getArguments().getString("data"));
			// The inner "data" value is read as a string and parsed a second time as its own JSON
			// object.
			JSONObject jsonData = new JSONObject(JsonUtils.getStr(json, "data"));
			JSONObject imageObject = JsonUtils.getJson(jsonData, "image");
			String url = JsonUtils.getStr(imageObject, "url");
			// endsWith is case sensitive, so a URL ending in ".JPG" or ".PNG" is not downloaded,
			// and neither is one with a query after the extension.
			if (url != null && (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")
					|| url.endsWith(".gif") || url.endsWith(".bmp"))) {
				// Returns at once; the image is set later, and a failed download leaves the view
				// as in the layout.
				CloudUtils.downloadImage(getActivity(), url, new TextResultHandler() {
					@Override
					public void onFailure(int statusCode, String data) {
					}

					@Override
					public void onSuccess(int statusCode, String filePath) {
						Bitmap bm = ImageUtils.decodeBitmapFromImageFile(filePath);
						// A file that cannot be decoded leaves the image view unchanged.
						if (bm != null) {
							articleImg.setImageBitmap(bm);
						}
					}
				});
			}

			// A JSONException earlier in the block skips these lines, so bad "data" leaves all
			// text views as in the layout.
			ArticleData atcData = new ArticleData(JsonUtils.getJson(jsonData, "article_data"));
			((TextView) rootView.findViewById(R.id.article_title_txt)).setText(atcData.getTitle());
			((TextView) rootView.findViewById(R.id.hospital_name_txt)).setHint("[" + atcData.getHospital().getName() + "]");
			((TextView) rootView.findViewById(R.id.create_time_txt)).setHint(atcData.getCreated());
			((TextView) rootView.findViewById(R.id.article_content_txt)).setText(atcData.getContent());
			((TextView) rootView.findViewById(R.id.key_word_txt)).setText(atcData.getKeyword());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rootView;
	}
}
