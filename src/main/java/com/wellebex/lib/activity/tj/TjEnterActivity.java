/*
 * Fetches a list of articles from the server and shows them as a grid of image-and-title tiles.
 * fillData starts the request. On success, the response is parsed into MediaArticleListData and
 * bound by loadGridView; on failure, only the server's msg is shown. Tapping a tile opens
 * MediaArticleDetail with that article's news_id, reusing this screen's module type and title.
 * mGridView must already be set by initView when the response arrives.
 */
package com.wellebex.lib.activity.tj;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.media.MediaArticleDetail;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TjEnterActivity extends BaseActivity2 {

	private GridView mGridView;

	@Override
	protected void fillData(JSONObject param) {
		// The grid stays empty until the request succeeds, because loadGridView is called only
		// from the success handler.
		requestList();
	}
	
	private void loadGridView(final List<MediaArticleListData> data) {
		// getTypedView only builds and sizes a tile; getTypedViewValue fills a given tile for one
		// position.
		mGridView.setAdapter(new GridAdapter(mGridView, data) {
			@Override
			@SuppressLint("NewApi")
			protected View getTypedView(int position, int type, ViewGroup parent) {
				// Inflating against parent with attachToRoot false gives the tile layout params
				// from the grid, which the height change below needs.
				LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_image_item, parent, false);
				v.setBackgroundResource(R.drawable.selector_module_bg_right);
				v.setGravity(Gravity.CENTER);
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				// Tile height is widthPixels of PixValue.m divided by the column count; for
				// example, 1080 pixels over 3 columns gives 360-pixel tiles.
				lp.height = PixValue.m.widthPixels / TjEnterActivity.this.mGridView.getNumColumns();
				return v;
			}

			@Override
			protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
				LinearLayout v = (LinearLayout) typedView;
				ImageView imageView = (ImageView) v.findViewById(R.id.knowledge_image);
				TextView titleView = (TextView) v.findViewById(R.id.knowledge_textview);
				final MediaArticleListData mediaArticleListData = (MediaArticleListData) getItem(position);
				if(mediaArticleListData != null){
					// Without an image URL, no image is loaded, but the title is still set.
					if (mediaArticleListData.getImageUrl() != null) {
						ImageUtils.loadImage(TjEnterActivity.this, mediaArticleListData.getImageUrl(), 0, imageView);
					}
					titleView.setText(mediaArticleListData.getTitle());
				}else{
					imageView.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
				}
				
			}

		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped article is taken from the list passed to loadGridView, the same list
				// the adapter was built from.
				final MediaArticleListData mediaArticleListData = data.get(position);
				JSONObject json = new JSONObject();
				try {
					json.put("news_id", mediaArticleListData.getID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// mModuleType and mTitle belong to this screen, so the detail screen opens with
				// the same module type and title.
				openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle,"back", "返回", null, null), json.toString()); 
			}
			
		});
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_knowledge_main);
		mGridView = (GridView) findViewById(R.id.knowledge_grid);
	}
	
	private void requestList() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MEDIA_TJ_LIST);
			JSONObject jsonEntity = new JSONObject();
			// The request entity carries no fields.
			jsonReq.put("request_entity", jsonEntity);
			CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode,JSONObject json) {
					List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);
					loadGridView(list);
				}

				@Override
				protected void onFailure(int statusCode,JSONObject json) {
					MessageUtils.showMessage(TjEnterActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
