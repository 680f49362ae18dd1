/*
 * Lists knowledge libraries from the payload's "data" string, filters them locally by name, and
 * opens a library's articles on tap. dataList holds the full parsed list. A filter builds a new
 * list of matching names and hands it to the adapter through setData, while an empty query hands
 * back dataList itself. Typing filters live, and the keyboard action filters and hides the
 * keyboard. The cancel button clears the text, which restores the full list through the text
 * watcher. A tap sends an article-list request, adds parentId, parentName, totalSize and currUrl
 * to the reply, and opens either the category screen or the article list.
 */
package com.wellebex.lib.activity.healthpedia;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库搜索列表。
 */
public class KnowledgeSearchActivity extends BaseActivity implements View.OnClickListener,
                                                            View.OnFocusChangeListener,
                                                            TextView.OnEditorActionListener {

	private RelativeLayout  searchPanel     = null;
	private EditText        editSearch      = null;
	private Button          buttonCancel    = null;
	/**
	 * Full parsed library list that every filter searches; it is set once in renderContentView.
	 */
	private List<KnowledgeLibData> dataList = null;
	private ListView        listView        = null;

	@Override
	public void renderContentView(Bundle bundle, JSONObject jsonObject) {

		addMainView(R.layout.activity_knowledge_search_list);

		searchPanel     = (RelativeLayout)  findViewById(R.id.article_list_search_panel);
		editSearch      = (EditText)        findViewById(R.id.article_list_search_edit);
		buttonCancel    = (Button)          findViewById(R.id.article_list_cancel_button);
		listView        = (ListView)        findViewById(R.id.article_search_list_view);

		editSearch.setOnFocusChangeListener(this);
		editSearch.setOnEditorActionListener(this);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable search) {
				//此处编写搜索内容
				if(4 == mModuleType && dataList != null) {
					String text = search.toString();
					if (text != null && text.length() > 0) {
						List<KnowledgeLibData> data = new ArrayList<>();
						for (int i = 0; i < dataList.size(); i++) {
							KnowledgeLibData libData = dataList.get(i);

							// Plain substring match: the query "drug" keeps a library named "drug
							// list" but drops one named "Drugs".
							if (-1 != libData.getName().indexOf(text)) {
								data.add(libData);
							}
						}

						((KnowledgeLibSearchListAdapter) listView.getAdapter()).setData(data);
					}else {
						((KnowledgeLibSearchListAdapter) listView.getAdapter()).setData(dataList);
					}
				}
			}
		});

		buttonCancel.setOnClickListener(this);

		String  strData = JsonUtils.getStr(jsonObject,"data");

		try {
			JSONObject data = new JSONObject(strData);

			// dataList is assigned before the adapter is installed, so a text change after this
			// point finds both set.
			dataList = KnowledgeLibData.parseKnowledgeLibListData(data);

			listView.setAdapter(new KnowledgeLibSearchListAdapter(this,dataList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter) parent.getAdapter();
					final KnowledgeLibData libData = (KnowledgeLibData) listAdapter.getItem(position);

					try{
						// Taps send a request only for module type 4; for other types, the tap is
						// ignored.
						if(4 == mModuleType) {
							JSONObject request = new JSONObject();
							request.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_LIST);
							request.put("request_entity", new JSONObject(new Gson().toJson(libData)));
							CloudUtils.sendRequests(KnowledgeSearchActivity.this,true,request,new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode, JSONObject json) {
									try {
										json.put("parentId",libData.getId());
										json.put("parentName",libData.getName());
										// When the reply has no next-page token, the previous-page
										// token is used instead, so the total size can be read
										// from either.
										String pageToken = JsonUtils.getStr(json,"nextPageToken");
										if(pageToken == null){
										    pageToken = JsonUtils.getStr(json,"prevPageToken");
										}
										// the third comma-separated field of the page token is the total size
										if(pageToken != null) {
											// Example: a token "a,b,120" yields totalSize "120",
											// stored as a string.
											String totalSize = pageToken.split(",")[2];
											json.put("totalSize", totalSize);
										}
										// currUrl is the library's article-list request URL built
										// by UrlConfig; the article list screen appends "?p=" and
										// a token to it for later pages.
										String pageUrl = UrlConfig.getRequestUrl(KnowledgeSearchActivity.this,RequestConstants.REQUEST_KB_ARTICLE_LIST,libData.toJson());
										json.put("currUrl",pageUrl);

										// A "categories" array in the reply chooses the category
										// screen; without it, the articles are shown directly.
										JSONArray atcCategories = JsonUtils.getJsonArray(json,"categories");
										if(atcCategories != null){
											openActivity(makeStyle(KnowledgeArticleCategoryListActivity.class, mModuleType,
													libData.getName(), "back", "返回", null, null), json.toString());
										}else {
											openActivity(makeStyle(KnowledgeArticleListActivity.class, mModuleType,
													libData.getName(), "back", "返回", null, null), json.toString());
										}
									}catch (JSONException e){
										e.printStackTrace();
									}
								}

								@Override
								protected void onFailure(int statusCode, JSONObject json) {
									MessageUtils.showMessage(mThis,JsonUtils.getStr(json,"msg"));
								}
							});
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}


	}

	///////////////////////////////////////////////////////////////////////////
	// Listener Functions
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean    result  = false;

		// Only editor actions from the search field are handled and consumed; others return false
		// so default handling continues.
		if (v == editSearch) {

			String text = editSearch.getText().toString();
			// An empty query shows a toast instead of filtering, but the action is still consumed.
			if (text != null && text.length() > 0) {
				List<KnowledgeLibData> data = new ArrayList<>();
				for (int i = 0; i < dataList.size(); i++) {
					KnowledgeLibData libData = dataList.get(i);

					if (-1 != libData.getName().indexOf(text)) {
						data.add(libData);
					}
				}

				((KnowledgeLibSearchListAdapter) listView.getAdapter()).setData(data);

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				buttonCancel.setVisibility(View.GONE);

				// Moving focus to the search panel takes it off the field, so the cancel button
				// hidden here reappears only when the field regains focus.
				searchPanel.setFocusable(true);
				searchPanel.setFocusableInTouchMode(true);
				searchPanel.requestFocus();
			} else {
				Toast.makeText(this, "搜索字段不能为空！", Toast.LENGTH_LONG).show();
			}
			result = true;

		}

		return  result;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == editSearch) {

			// onFocusChange only shows the cancel button; hiding it is left to the keyboard action
			// and the cancel click.
			if (hasFocus) {

				//此处为得到焦点时的处理内容
				buttonCancel.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buttonCancel) {

			//此处写关闭键的响应。

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			buttonCancel.setVisibility(View.GONE);

			searchPanel.setFocusable(true);
			searchPanel.setFocusableInTouchMode(true);
			searchPanel.requestFocus();

			// Clearing the text fires afterTextChanged with an empty query, which restores the
			// full list for module type 4.
			editSearch.setText("");

		}
	}

	public class KnowledgeLibSearchListAdapter extends CustomListAdapter<KnowledgeLibData> {

		public KnowledgeLibSearchListAdapter(Context context, List<KnowledgeLibData> data) {
			super(context,data);
		}

		/**
		 * A null list is ignored; otherwise the given list becomes the adapter's data by reference
		 * and the list is redrawn.
		 */
		public void setData(List<KnowledgeLibData> data) {
			if(data != null) {
				mData = data;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// 加载布局文件
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_dep_list, null);
			}

			TextView depName = (TextView) convertView.findViewById(R.id.item_dep_list_text);
			final KnowledgeLibData libData = (KnowledgeLibData) getItem(position);
			if (libData != null) {
				depName.setText(libData.getName());
			}

			int color;
			// Even rows use list_item_bg1 and odd rows list_item_bg2, the reverse of the article
			// list's rows.
			if (position % 2 == 0) {
				color = convertView.getResources().getColor(R.color.list_item_bg1);
				convertView.setBackgroundColor(color);
			} else {
				color = convertView.getResources().getColor(R.color.list_item_bg2);
				convertView.setBackgroundColor(color);
			}

			return convertView;
		}
	}
}
