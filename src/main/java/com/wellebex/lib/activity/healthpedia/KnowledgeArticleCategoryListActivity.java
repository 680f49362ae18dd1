/*
 * Shows knowledge articles by category as swipeable tabs: a row of text tabs sits above a
 * ViewPager that holds one ListView per category. renderContentView reads the first payload, sizes
 * the per-category arrays and builds the tab row and the first tab's list. The first time another
 * tab is selected, that category's first page is requested, and render builds its list. Each
 * list's footer button asks for the next page at pageUrl, and loadMoreData appends the results and
 * then either updates pageUrl or removes the footer. Every array is indexed by tab position, and
 * jsonList[0] supplies the currUrl, parentId and parentName that the other tabs derive from.
 */
package com.wellebex.lib.activity.healthpedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeArticleCategoryListActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * The footer view and its button for each tab; a tab's footer is removed once no nextPageToken
	 * comes back for it.
	 */
	private View[] loadMoreView;
	private Button[] loadMoreButton;

	/**
	 * One handler per tab, created in InitViewPager and used to post that tab's delayed load-more
	 * request.
	 */
	private Handler[] moreHandler;

	private ViewPager tabPager;// 页卡内容

	private View[] viewList;// Tab页面列表

	private PaginationAdapter[] adapter;
	/**
	 * pageUrl holds the full URL of each tab's next page, built as currUrl + "&p=" + token; a null
	 * nextPageToken entry means the tab has no further pages.
	 */
	private String[] pageUrl;
	private String[] nextPageToken;

	private int currIndex = 0;// 当前页卡编号

	private LinearLayout menuLinerLayout;

	/**
	 * The first-page payload of each tab, where a null entry means the tab has not been loaded
	 * yet; entry 0 is the initial payload that supplies the shared fields.
	 */
	private JSONObject[] jsonList;

	/**
	 * Fetches an image over HTTP on the calling thread and decodes it; it returns null when an
	 * IOException occurs or the stream can't be decoded.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject) {
		addMainView(R.layout.activity_knowledge_article_category_list);

		// The "data" member arrives as a JSON string, so it is parsed into its own object here.
		String strData = JsonUtils.getStr(jsonObject, "data");
		try {
			JSONObject jsonData = new JSONObject(strData);
			JSONArray menus = JsonUtils.getJsonArray(jsonData, "categories");
			JSONObject jsonObject2 = (JSONObject) menus.opt(currIndex);
			String cid = JsonUtils.getStr(jsonObject2, "id");
			// For example, a currUrl of "…/list" and a first category id of "5" become
			// "…/list?c=5"; the other tabs later swap this c= value for their own id.
			jsonData.put("currUrl", JsonUtils.getStr(jsonData, "currUrl") + "?c=" + cid);
			// Every per-tab array is sized to the category count, so index i in any of them refers
			// to the same category.
			jsonList = new JSONObject[menus.length()];
			viewList = new View[menus.length()];
			adapter = new PaginationAdapter[menus.length()];
			loadMoreView = new View[menus.length()];
			loadMoreButton = new Button[menus.length()];
			moreHandler = new Handler[menus.length()];
			nextPageToken = new String[menus.length()];
			pageUrl = new String[menus.length()];

			// Index 0 is used because currIndex is still 0 on this first render.
			jsonList[0] = jsonData;

			tabPager = (ViewPager) findViewById(R.id.vPager);

			nextPageToken[currIndex] = JsonUtils.getStr(jsonData, "nextPageToken");

			if (nextPageToken[currIndex] == null) {
				// The arrays were only just allocated, so these views are null and nothing is
				// removed here; InitViewPager repeats the check once the list exists.
				if ((viewList[currIndex] != null) && (loadMoreView[currIndex] != null)) {
					boolean b = ((ListView) viewList[currIndex]).removeFooterView(loadMoreView[currIndex]);
					if (b) {
						Toast.makeText(KnowledgeArticleCategoryListActivity.this, "数据已全部加载完!", Toast.LENGTH_SHORT).show();
					}
			    }
			} else {
				pageUrl[currIndex] = JsonUtils.getStr(jsonData, "currUrl") + "&p=" + nextPageToken[currIndex];
			}

			// The tab row is built before the pager, because onPageSelected restyles the children
			// of menuLinerLayout.
			setSlideMenu(jsonData);

			InitViewPager(jsonData);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the first page of the selected tab and gives it the shared fields and a currUrl
	 * pointing at this tab's category. It then records the page as loaded and rebuilds the pager.
	 */
	public void render(JSONObject jsonObject) {
		JSONObject jsonTag = jsonList[0];
		JSONArray menus = JsonUtils.getJsonArray(jsonTag, "categories");
		JSONObject jsonObject2 = (JSONObject) menus.opt(currIndex);
		String cid = JsonUtils.getStr(jsonObject2, "id");

		try {
			jsonObject.put("parentId",JsonUtils.getStr(jsonTag, "parentId"));
			jsonObject.put("parentName",JsonUtils.getStr(jsonTag, "parentName"));
			// The regex stops at the next "&"; for example, "…?c=5&x=1" with a cid of "7" becomes
			// "…?c=7&x=1".
			jsonObject.put("currUrl", JsonUtils.getStr(jsonTag, "currUrl").replaceFirst("c=[^&]+", "c="+cid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Once this entry is set, onPageSelected will not request this tab's first page again.
		jsonList[currIndex] = jsonObject;
		InitViewPager(jsonObject);

	}

	/**
	 * Rebuilds the list for the current tab from jsonData on every call, and gives each other tab
	 * an empty placeholder ListView the first time. The loop runs only when jsonData contains
	 * "categories".
	 */
	private void InitViewPager(JSONObject jsonData) {

		JSONArray menus = JsonUtils.getJsonArray(jsonData, "categories");
		if(menus!=null){
			for (int i = 0; i < menus.length(); i++) {

				// The viewList entries are always ListViews, so the current tab's list is rebuilt
				// on each call.
				if ((i == currIndex) && (viewList[i] == null || viewList[i] instanceof ListView)) {
					List<ArticleData> pageList = ArticleData.parseKnowledgeArticleListData(jsonData);

					ListView listView = new ListView(this);
					loadMoreView[i] = getLayoutInflater().inflate(R.layout.page_loadmore_list, null);
					final Button loadMoreBtn = (Button) loadMoreView[i].findViewById(R.id.loadMoreButton);
					moreHandler[i] = new Handler();
					// The handler and the tab index are captured per tab, so the request and its
					// result stay with the tab whose button was tapped.
					final Handler handler = moreHandler[i];
					// Because the request is posted with a delay, tab keeps the request and its
					// result tied to the tab that was tapped, even if currIndex changes in
					// between.
					final int tab = i;
					loadMoreBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Do the query or start an async task to get more data
							loadMoreBtn.setText("正在加载中...");
							loadMoreBtn.setEnabled(false);

							// The 100 ms delay lets the "loading" text and the disabled state show
							// before the request is sent. The button stays disabled until the
							// request ends, which prevents duplicate page requests.
							handler.postDelayed(new Runnable() {
								public void run() {
									try {

										JSONObject jsonReq = new JSONObject();
										jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST);
										ArticleData atcData = new ArticleData();
										atcData.setPageUrl(pageUrl[tab]);
										jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));

										CloudUtils.sendRequests(KnowledgeArticleCategoryListActivity.this,true, jsonReq, new JsonResultHandler() {
											@Override protected void onSuccess(int statusCode, JSONObject response) {
												try {
													loadMoreData(response, tab);

												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											@Override protected void onFailure(int statusCode, JSONObject response) {
												loadMoreBtn.setEnabled(true);
												loadMoreBtn.setText("查看更多...");
												MessageUtils.showMessage(mThis, JsonUtils.getStr(response, "msg"));
											}
										});

									} catch (Exception e) {
										loadMoreBtn.setEnabled(true);
										loadMoreBtn.setText("查看更多...");
										e.printStackTrace();
									}
								}
							}, 100);
						}
					});
					loadMoreButton[i] = loadMoreBtn;

					// On older Android versions, ListView throws when a footer is added after
					// setAdapter.
					listView.addFooterView(loadMoreView[i]);	// Add footer before adapter is set

					listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

					adapter[i] = new PaginationAdapter(KnowledgeArticleCategoryListActivity.this, pageList);
					listView.setAdapter(adapter[i]);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
							view.clearAnimation();
							PaginationAdapter listAdapter = null;
							// Because a footer was added, ListView wraps the adapter in
							// HeaderViewListAdapter, so it is unwrapped to reach the
							// PaginationAdapter; with no headers, position indexes the wrapped
							// data directly.
							if (parent.getAdapter() instanceof HeaderViewListAdapter) {
								HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) parent.getAdapter();
								listAdapter = (PaginationAdapter) headerListAdapter.getWrappedAdapter();
							} else {
								listAdapter = (PaginationAdapter) parent.getAdapter();
							}
							final ArticleData atcData = (ArticleData) listAdapter.getItem(position);

							try {
								JSONObject jsonReq = new JSONObject();
								jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_DETAIL);
								jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));

								CloudUtils.sendRequests(KnowledgeArticleCategoryListActivity.this,true, jsonReq, new JsonResultHandler() {
									@Override protected void onSuccess(int statusCode, JSONObject response) {
										try {
											ArticleData article = new ArticleData(response);
											// The parent id and name come from the clicked item's
											// board, not from the detail response.
											response.put("parentId", atcData.getBoardId());
											response.put("parentName", atcData.getBoardName());
											response.put("article_data", new JSONObject(new Gson().toJson(article)));
										} catch (Exception e) {
											e.printStackTrace();
										}

										// The detail screen still opens even if adding the fields
										// above failed.
										openActivity(makeStyle(HealthpediaActivity.class, mModuleType, atcData.getBoardName(), "back", "返回", "favorite", "收藏"), response.toString());

									}
									@Override protected void onFailure(int statusCode, JSONObject response) {
										MessageUtils.showMessage(mThis, JsonUtils.getStr(response, "msg"));
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					listView.setOnScrollListener(this);

					viewList[i] = listView;

					// The check runs after the footer has been attached, so removeFooterView can
					// take effect and report success.
					nextPageToken[currIndex] = JsonUtils.getStr(jsonData, "nextPageToken");

					if (nextPageToken[currIndex] == null) {
						boolean b = ((ListView) viewList[currIndex]).removeFooterView(loadMoreView[currIndex]);
						if (b) {
							Toast.makeText(KnowledgeArticleCategoryListActivity.this, "数据已全部加载完!", Toast.LENGTH_SHORT).show();
						}
				    }else{
				    	pageUrl[currIndex] = JsonUtils.getStr(jsonData, "currUrl") + "&p=" + nextPageToken[currIndex];
				    }


				} else if (viewList[i] == null) {


					// A placeholder gives the pager a view for every page; render replaces it on
					// the tab's first visit.
					ListView listTempView = new ListView(this);
					listTempView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

					viewList[i] = listTempView;
				}
			}
		}

		// A new adapter is set on each call so the pager picks up views that were replaced in
		// viewList.
		tabPager.setAdapter(new TabPagerAdapter());
		tabPager.setCurrentItem(currIndex);
		tabPager.setOnPageChangeListener(new TabPageOnChangeListener());
	}



	/**
	 * Builds one clickable TextView per category in the horizontal menu; each tab is styled from
	 * dimension resources, and a click moves the pager to that tab.
	 */
	private void setSlideMenu(JSONObject jsonData) {

		JSONArray menus = JsonUtils.getJsonArray(jsonData, "categories");
		menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A weight of 1.0 on every tab makes the tabs share the row's width equally.
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		menuLinerLayoutParames.gravity = Gravity.CENTER;

		if(menus!=null){
			int nPadding = (int)getResources().getDimension(R.dimen.middle_spacing);

			for (int i = 0; i < menus.length(); i++) {

				JSONObject jsonObject = (JSONObject) menus.opt(i);

				TextView tvMenu = new TextView(this);
				tvMenu.setPadding(nPadding, nPadding,
						nPadding, nPadding);
				tvMenu.setText(JsonUtils.getStr(jsonObject, "name"));

				float fSize = getResources().getDimension(R.dimen.middle_text_size);
				tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
				tvMenu.setGravity(Gravity.CENTER);
				tvMenu.setOnClickListener(new MyOnClickListener(i));
				// Only the first tab is highlighted at the start, which matches the initial
				// currIndex of 0.
				if (i == 0) {
					tvMenu.setTextColor(getResources().getColor(R.color.light_text));
					tvMenu.setBackgroundResource(R.drawable.tab_button_left);
				} else {
					tvMenu.setTextColor(getResources().getColor(R.color.dark_text));
				}
				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
			}
		}

	}

	/**
	 * Selecting the page also fires onPageSelected, which restyles the tabs and loads the page
	 * when needed.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			tabPager.setCurrentItem(index);
		}
	}

	class TabPagerAdapter extends PagerAdapter {


		/**
		 * This is the same array object as viewList, so entries that InitViewPager replaces later
		 * are picked up.
		 */
		public View[] mListViews = viewList;

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews[arg1]);
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.length;
		}

		/**
		 * The page view itself is returned as the key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews[arg1]);

			return mListViews[arg1];
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved; the pages are rebuilt from viewList.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}


	/**
	 * 页卡切换监听
	 */
	public class TabPageOnChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Updates currIndex and the tab highlight, then requests the category's first page when
		 * the tab has no payload yet.
		 */
		public void onPageSelected(int arg0) {

			currIndex = arg0;
			for (int i=0; i<menuLinerLayout.getChildCount(); i++) {
				TextView tvMenu = (TextView)menuLinerLayout.getChildAt(i);
				if (i == currIndex) {
					tvMenu.setTextColor(getResources().getColor(R.color.light_text));
					// The highlight background depends on position: left for the first tab, right
					// for the last and center otherwise.
					if (i == 0) {
						tvMenu.setBackgroundResource(R.drawable.tab_button_left);
					} else if (i == menuLinerLayout.getChildCount()-1) {
						tvMenu.setBackgroundResource(R.drawable.tab_button_right);
					} else {
						tvMenu.setBackgroundResource(R.drawable.tab_button_center);
					}
				} else {
					tvMenu.setTextColor(getResources().getColor(R.color.dark_text));
					tvMenu.setBackgroundResource(0);
				}
			}

			// Load the selected category's first page only once
			if(jsonList[currIndex]==null){

				JSONObject jsonTag = jsonList[0];
				JSONArray menus = JsonUtils.getJsonArray(jsonTag, "categories");
				JSONObject jsonObject = (JSONObject) menus.opt(currIndex);
				// The value 10 is sent as the p parameter of the first request.
				String pageSize = String.valueOf(10);
				String baseUrl = JsonUtils.getStr(jsonTag, "currUrl");
				String baseUrlPageSize = "&p="+pageSize;
				baseUrl += baseUrlPageSize;
				String cid = JsonUtils.getStr(jsonObject, "id");
				// For example, a shared currUrl of "…?c=5" becomes "…?c=5&p=10" and then
				// "…?c=7&p=10" for a category id of "7".
				baseUrl = baseUrl.replaceFirst("c=[^&]+", "c="+cid);

				try {

					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST);

					ArticleData atcData = new ArticleData();
					atcData.setPageUrl(baseUrl);
					jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));

					CloudUtils.sendRequests(KnowledgeArticleCategoryListActivity.this,true, jsonReq, new JsonResultHandler() {
						@Override protected void onSuccess(int statusCode, JSONObject response) {

							try {

								// If there is no next token, the previous token is used instead;
								// its third ";"-separated field is stored as totalSize, so
								// "a;b;42" gives "42". A token with fewer than three fields throws
								// here, the exception is caught, and render still runs.
								String nextToken = JsonUtils.getStr(response, "nextPageToken");
								if(nextToken==null){
									nextToken = JsonUtils.getStr(response, "prevPageToken");
								}
								if(nextToken!=null){
									String[] array = nextToken.split(";");
									String totalSize = array[2];
									response.put("totalSize", totalSize);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}


							// render stores the page under currIndex as it stands when the
							// response arrives.
							render(response);

						}
						@Override protected void onFailure(int statusCode, JSONObject response) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(response, "msg"));
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * A list adapter over ArticleData rows that shows a title, a description hint and an image
	 * downloaded asynchronously; pages are appended through addDataList.
	 */
	class PaginationAdapter extends CustomListAdapter<ArticleData> {

		public PaginationAdapter(Context context, List<ArticleData> pageList) {
			super(context, pageList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused, and only newly created rows are inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_article_list, null);
			}

			TextView textName = (TextView) convertView.findViewById(R.id.item_article_text);
			TextView textDesc = (TextView) convertView.findViewById(R.id.item_article_desc);
			final ImageView img = (ImageView) convertView.findViewById(R.id.item_article_image);

			ArticleData atcData = (ArticleData) getItem(position);

			if (atcData != null) {
				textName.setText(atcData.getTitle());
				// The description is shown as the hint of the TextView.
				textDesc.setHint(atcData.getDescription());

				String strImageUrl = atcData.getImage().getUrl();
				if(!CommonUtils.isEmptyString(strImageUrl)){

					// The download runs asynchronously, and its callback writes into the ImageView
					// captured for this call.
					CloudUtils.downloadImage(KnowledgeArticleCategoryListActivity.this, strImageUrl, new TextResultHandler() {
						@Override public void onSuccess(int statusCode, String strBitmapPath) {

							Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(strBitmapPath);
							if(bitmap!=null){
								img.setImageBitmap(bitmap);
							}
						}

						@Override public void onFailure(int statusCode, String errMsg) {
						}
					});
				}
			}

			return convertView;
		}

		public void addDataItem(ArticleData pageItem) {
			// Both add methods append to the inherited mData without refreshing, so the caller has
			// to call notifyDataSetChanged.
			this.mData.add(pageItem);
		}

		public void addDataList(List<ArticleData> pageList) {
			this.mData.addAll(pageList);
		}
	}


	/**
	 * The list registers this activity as its scroll listener, but both callbacks are empty.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * Applies a page response to the tab that is currently selected.
	 */
	public void loadMoreData(JSONObject jsonObject) {
		loadMoreData(jsonObject, currIndex);
	}

	/**
	 * Appends a page of results to the given tab, re-enables its button and advances or ends that
	 * tab's paging.
	 */
	private void loadMoreData(JSONObject jsonObject, int tab) {

		JSONObject jsonTag = jsonList[0];
		try {
			// The parent fields come from the shared payload at jsonList[0], whatever the tab.
			jsonObject.put("parentId",JsonUtils.getStr(jsonTag, "parentId"));
			jsonObject.put("parentName",JsonUtils.getStr(jsonTag, "parentName"));
			// currUrl is taken from this tab's own data, which carries its "c=" id. The
			// next page URL built below starts from that value.
			jsonObject.put("currUrl",JsonUtils.getStr(jsonList[tab], "currUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ArticleData> pageList = ArticleData.parseKnowledgeArticleListData(jsonObject);
		// New rows are appended rather than replacing existing ones, and the notify call redraws
		// the list.
		adapter[tab].addDataList(pageList);
		adapter[tab].notifyDataSetChanged();
		loadMoreButton[tab].setEnabled(true);
		loadMoreButton[tab].setText("查看更多...");

		nextPageToken[tab] = JsonUtils.getStr(jsonObject, "nextPageToken");

		// When the token is null, the footer is removed and the toast shows only if a footer was
		// actually removed; otherwise, for a currUrl of "…?c=7", pageUrl becomes "…?c=7&p="
		// followed by the token.
		if (nextPageToken[tab] == null) {
			boolean b = ((ListView) viewList[tab]).removeFooterView(loadMoreView[tab]);
			if (b) {
				Toast.makeText(KnowledgeArticleCategoryListActivity.this, "数据已全部加载完!", Toast.LENGTH_SHORT).show();
			}
	    } else{
	    	pageUrl[tab] = JsonUtils.getStr(jsonObject, "currUrl") + "&p=" + nextPageToken[tab];
	    }

	}
}
