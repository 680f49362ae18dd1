/*
 * Shows knowledge articles in a swipeable pager with one tab per category. renderContentView
 * parses the launch data, sizes every per-tab array to the category count, builds the tab strip
 * with setSlideMenu and then the pages with InitViewPager. Each call to InitViewPager fills only
 * the current tab's list; other tabs keep an earlier list or get an empty placeholder. Selecting a
 * tab with no stored data requests its first page and hands the reply to render, which stores it
 * and rebuilds the pager. A footer button on each filled list fetches further pages through
 * pageUrl and loadMoreData, and tapping an article requests its detail and opens
 * HealthpediaActivity.
 */
package com.wellebex.lib.activity;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class KnowledgeArticleCategoryListActivity extends BaseActivity implements
		OnScrollListener {
	/**
	 * Position of the selected tab; it indexes every per-tab array below and starts at 0, so the
	 * first category is the one shown at launch.
	 */
	private int currIndex = 0;
	private View[] viewList;
	private LinearLayout menuLinerLayout;
	private ViewPager tabPager;
	private PaginationAdapter[] adapter;
	/**
	 * Per-tab reply data; a null entry means that tab's first page has not been stored, which
	 * onPageSelected uses to decide whether to fetch it. Entry 0 also supplies currUrl, parentId
	 * and parentName for the other tabs.
	 */
	private JSONObject[] jsonList;
	private View[] loadMoreView;// 底部布局
	private Button[] loadMoreButton; // 更多按钮
	private Handler[] moreHandler; // 处理更多按钮
	private String[] nextPageToken;// 下一页
	/**
	 * Each entry is the category's currUrl plus "&p=" and its token; the footer button reads it
	 * only when its delayed request fires.
	 */
	private String[] pageUrl;// 当前地址

	@Override
	@SuppressLint("InflateParams")
	public void renderContentView(Bundle savedInstanceState,
			JSONObject bundleJson) {
		addMainView(R.layout.activity_knowledge_article_category_list);
		String strData = JsonUtils.getStr(bundleJson, "data");

		try {
			JSONObject jsonData = new JSONObject(strData);
			JSONArray menus = JsonUtils.getJsonArray(jsonData, "categories");
			String cid = JsonUtils.getStr(((JSONObject) menus.opt(currIndex)),
					"id");
			// Appends the first category's id as a query, e.g. currUrl "/kb/list" with id "7"
			// becomes "/kb/list?c=7"; other tabs swap this c= value with replaceFirst, so the
			// parameter must be present.
			jsonData.put("currUrl", JsonUtils.getStr(jsonData, "currUrl")
					+ "?c=" + cid);
			jsonList = new JSONObject[menus.length()];
			viewList = new View[menus.length()];
			adapter = new PaginationAdapter[menus.length()];
			loadMoreView = new View[menus.length()];
			loadMoreButton = new Button[menus.length()];
			moreHandler = new Handler[menus.length()];
			nextPageToken = new String[menus.length()];
			pageUrl = new String[menus.length()];
			// The launch data becomes tab 0's entry, which later tabs read for their URL and
			// parent fields.
			jsonList[0] = jsonData;
			tabPager = ((ViewPager) findViewById(R.id.vPager));
			nextPageToken[currIndex] = JsonUtils.getStr(jsonData,
					"nextPageToken");
			// With a token such as "20", the next page address becomes "/kb/list?c=7&p=20".
			if (nextPageToken[currIndex] != null) {
				pageUrl[currIndex] = JsonUtils.getStr(jsonData, "currUrl")
						+ "&p=" + nextPageToken[currIndex];
			} else {
				if (viewList[currIndex] != null
						&& loadMoreView[currIndex] != null) {
					boolean b = ((ListView) viewList[currIndex])
							.removeFooterView(loadMoreView[currIndex]);
					if (b) {
						Toast.makeText(this, "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// 设置菜单
			setSlideMenu(jsonData);
			// The menu is built first because the page listener installed in InitViewPager
			// restyles menuLinerLayout's children on every page change.
			InitViewPager(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化滑动界面
	@SuppressLint("InflateParams")
	private void InitViewPager(final JSONObject jsonData) {
		JSONArray menus = JsonUtils.getJsonArray(jsonData, "categories");
		if (menus != null) {
			// Only the current tab gets a populated list; any other tab without a view gets an
			// empty placeholder ListView so the pager still has one page per category.
			for (int i = 0; i < menus.length(); i++) {
				// Every stored view is a ListView, so for the current tab this branch always runs
				// and replaces any earlier list with a fresh one built from jsonData.
				if (i == currIndex
						&& (viewList[i] == null || viewList[i] instanceof ListView)) {
					List<ArticleData> pageList = ArticleData
							.parseKnowledgeArticleListData(jsonData);
					ListView listView = new ListView(KnowledgeArticleCategoryListActivity.this);
					loadMoreView[i] = getLayoutInflater().inflate(
							R.layout.page_loadmore_list, null);
					final Button loadMoreBtn = (Button) loadMoreView[i]
							.findViewById(R.id.loadMoreButton);
					// Each tab gets its own Handler, and the click captures it with the tab index
					// so the reply is applied to the tab that owned the button even if the user
					// has swiped away.
					moreHandler[i] = new Handler();
					final Handler handler = moreHandler[i];
					final int tabIndex = i;
					loadMoreBtn
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Disabling the button keeps repeated taps from starting
									// overlapping page requests; both the failure handler and
									// loadMoreData re-enable it.
									loadMoreBtn.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
									loadMoreBtn.setEnabled(false);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												JSONObject jsonReq = new JSONObject();
												jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST);
												ArticleData atcData = new ArticleData();
												// pageUrl is read when the request fires, using the
												// tab that owns this button.
												atcData.setPageUrl(pageUrl[tabIndex]);
												jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
												CloudUtils.sendRequests(KnowledgeArticleCategoryListActivity.this, true, jsonReq,
														new JsonResultHandler() {
													@Override
													protected void onFailure(int statusCode, JSONObject json) {
														MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
														loadMoreBtn.setEnabled(true);
														loadMoreBtn.setText("\u67e5\u770b\u66f4\u591a...");
													}

													@Override
													protected void onSuccess(int statusCode, JSONObject json) {
														try {
															loadMoreData(json, tabIndex);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 100);
								}
							});
					loadMoreButton[i] = loadMoreBtn;
					// The footer is added before setAdapter, which older Android versions require;
					// it also makes the ListView wrap the adapter in a HeaderViewListAdapter.
					listView.addFooterView(loadMoreView[i]);
					listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					adapter[i] = new PaginationAdapter(
							KnowledgeArticleCategoryListActivity.this, pageList);
					listView.setAdapter(adapter[i]);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {				
							view.clearAnimation();
							final PaginationAdapter listAdapter;
	                        // With the footer present, parent.getAdapter() is the wrapper, so the
	                        // PaginationAdapter is unwrapped before the lookup; there are no
	                        // header views, so position counts from the first article.
	                        if (parent.getAdapter() instanceof HeaderViewListAdapter) {
	                            HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter)parent.getAdapter();
	                            listAdapter = (PaginationAdapter)headerListAdapter.getWrappedAdapter();
	                        } else {
	                        	listAdapter = (PaginationAdapter)parent.getAdapter();
	                        }							
							final ArticleData atcData = (ArticleData)listAdapter.getItem(position);
							try {
								JSONObject jsonReq = new JSONObject();
								jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_DETAIL);
								jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
								CloudUtils.sendRequests(KnowledgeArticleCategoryListActivity.this, true, jsonReq, new JsonResultHandler() {
									@Override
									protected void onFailure(int statusCode, JSONObject json) {
										MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
									}
									@Override
									protected void onSuccess(int statusCode, JSONObject json) {
										// The reply gets the article's board id and name as parent
										// plus a Gson copy of the parsed article; if a put throws,
										// the activity still opens with whatever was added.
										try {
											ArticleData article = new ArticleData(json);
											json.put("parentId", atcData.getBoardId());
											json.put("parentName", atcData.getBoardName());
											json.put("article_data",  new JSONObject(new Gson().toJson(article)));
										} catch (Exception e) {
											e.printStackTrace();
										}
										openActivity(makeStyle(HealthpediaActivity.class,mModuleType,atcData.getBoardName(), "back", "返回",null, "收藏"), json.toString());											
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The activity is registered as scroll listener, but its onScroll and
					// onScrollStateChanged do nothing.
					listView.setOnScrollListener(this);
					viewList[i] = listView;
					// Same rule as at launch: a token sets pageUrl, otherwise the footer is
					// removed, and since removeFooterView reports whether it was attached, the
					// toast shows only when a footer was actually taken off.
					nextPageToken[currIndex] = JsonUtils.getStr(jsonData,
							"nextPageToken");
					if (nextPageToken[currIndex] != null) {
						pageUrl[currIndex] = JsonUtils
								.getStr(jsonData, "currUrl")
								+ "&p="
								+ nextPageToken[currIndex];
					} else {
						boolean b = ((ListView) viewList[currIndex])
								.removeFooterView(loadMoreView[currIndex]);
						if (b) {
							Toast.makeText(this, "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c!",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (viewList[i] == null) {					
					ListView listTempView = new ListView(KnowledgeArticleCategoryListActivity.this);
					listTempView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					viewList[i] = listTempView;
				}
			}
		}
		// A new TabPagerAdapter is set on each call so the pager picks up the current contents of
		// viewList.
		tabPager.setAdapter(new TabPagerAdapter());
		tabPager.setCurrentItem(currIndex);
		tabPager.setOnPageChangeListener(new TabPageOnChangeListener());
	}

	/**
	 * Tab label click handler: it only moves the pager, and the pager's page listener then
	 * restyles labels and loads data.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			tabPager.setCurrentItem(index);
		}
	}

	// 滑动窗口中附带标题监听
	public class TabPageOnChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// The selected label gets a background by its place: left for the first, right for the
			// last, centre otherwise; all others lose their background. A lone tab counts as
			// first.
			currIndex = position;
			for (int i = 0; i < menuLinerLayout.getChildCount(); i++) {
				TextView tvMenu = (TextView) menuLinerLayout.getChildAt(i);			
				if (i == currIndex) {
					tvMenu.setTextColor(getResources().getColor(R.color.light_text));
					if (i == 0) {
						tvMenu.setBackgroundResource(R.drawable.tab_button_left);
					} else if (i == menuLinerLayout.getChildCount() - 1) {
						tvMenu.setBackgroundResource(R.drawable.tab_button_right);
					} else {
						tvMenu.setBackgroundResource(R.drawable.tab_button_center);
					}
				} else {
					tvMenu.setTextColor(getResources().getColor(R.color.dark_text));
					tvMenu.setBackgroundResource(0);
				}
			}

			// A tab is fetched only while its entry is null, that is, until render stores a reply
			// for it.
			if (jsonList[currIndex] == null) {
				JSONObject jsonTag = jsonList[0];
				JSONArray menus = JsonUtils.getJsonArray(jsonTag, "categories");
				JSONObject jsonObject = (JSONObject) menus.opt(currIndex);
				final int tabIndex = currIndex;
				// The first page's URL comes from tab 0's currUrl, e.g. "/kb/list?c=7" becomes
				// "/kb/list?c=7&p=10" and then, for category id 9, "/kb/list?c=9&p=10"; the regex
				// replaces only the first c= value up to the next &.
				String url = JsonUtils.getStr(jsonTag, "currUrl") + "&p="
						+ 10;
				url = url.replaceFirst("c=[^&]+",
						"c=" + JsonUtils.getStr(jsonObject, "id"));
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST);
					ArticleData atcData = new ArticleData();
					atcData.setPageUrl(url);
					jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
					CloudUtils.sendRequests(KnowledgeArticleCategoryListActivity.this, true, jsonReq,
							new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
						}
						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// A reply for a tab the user has already left is dropped, so its entry
							// stays null and it is requested again when next selected.
							if (tabIndex == currIndex) {
								render(json);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 滑动页卡适配器
	class TabPagerAdapter extends PagerAdapter {
		/**
		 * Holds the same array object as viewList, so the entries InitViewPager places there are
		 * the views the pager adds and removes.
		 */
		public View[] mListViews = viewList;

		public TabPagerAdapter() {
		}

		/**
		 * instantiateItem returns the page view itself, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews[position]);// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.length; // 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews[position]);// 添加页卡
			return mListViews[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the pager keeps no state of its own across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Turns a first-page reply into the current tab's stored data: parent fields come from tab 0,
	 * and currUrl is tab 0's with its c= value replaced, e.g. "/kb/list?c=7" becomes
	 * "/kb/list?c=9". It is stored at currIndex and InitViewPager rebuilds the pager, which also
	 * sets the tab's next-page URL. It relies on the caller having checked that the tab is still
	 * selected.
	 */
	public void render(JSONObject json) {
		JSONObject jsonTag = jsonList[0];
		JSONArray menus = JsonUtils.getJsonArray(jsonTag, "categories");
		String cid = JsonUtils.getStr(((JSONObject) menus.opt(currIndex)), "id");
		try {
			json.put("parentId", JsonUtils.getStr(jsonTag, "parentId"));
			json.put("parentName", JsonUtils.getStr(jsonTag, "parentName"));
			json.put("currUrl", JsonUtils.getStr(jsonTag, "currUrl").replaceFirst("c=[^&]+","c="+cid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		jsonList[currIndex] = json;
		InitViewPager(json);
	}

	/**
	 * List adapter over one tab's ArticleData; loadMoreData appends to its mData, which comes from
	 * CustomListAdapter along with mInflater.
	 */
	class PaginationAdapter extends CustomListAdapter<ArticleData> {
		public PaginationAdapter(Context context, List<ArticleData> data) {
			super(context, data);
		}

		public void addDataItem(ArticleData item) {
			mData.add(item);
		}

		public void addDataList(List<ArticleData> items) {
			mData.addAll(items);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: one is inflated only when the ListView has none to reuse, so
			// every field below is reset for the new item.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_article_list, null);
			}
			TextView textName = (TextView) convertView
					.findViewById(R.id.item_article_text);
			TextView textDesc = (TextView) convertView
					.findViewById(R.id.item_article_desc);
			final ImageView img = (ImageView)convertView.findViewById(R.id.item_article_image);	
			final ArticleData atcData = (ArticleData) getItem(position);
			if (atcData != null) {
	            textName.setText(atcData.getTitle());
	            textDesc.setHint(atcData.getDescription()); 
	            final String strImageUrl = atcData.getImage().getUrl();
				// Tagging the view with its URL and clearing it stops a recycled row from showing
				// the previous item's picture while the new one downloads.
				img.setTag(strImageUrl);
				img.setImageDrawable(null);
				// An empty image URL skips the download, and the ImageView is left without an
				// image.
				if (!CommonUtils.isEmptyString(strImageUrl)) {
					CloudUtils.downloadImage(KnowledgeArticleCategoryListActivity.this, strImageUrl, new TextResultHandler() {								
						@Override
						public void onSuccess(int statusCode, String data) {
							// If the row was reused for another item before this download
							// finished, the tag no longer matches and the result is dropped.
							if (!strImageUrl.equals(img.getTag())) {
								return;
							}
							img.setVisibility(View.VISIBLE);
							// The string given to onSuccess is decoded by
							// ImageUtils.decodeBitmapFromImageFile; a null bitmap leaves the view
							// empty.
							Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(data);
							if (bitmap != null) {
								img.setImageBitmap(bitmap);
							}
						}	
						// A failed download leaves the cleared image in place.
						@Override
						public void onFailure(int statusCode, String data) {
							
						}
					});
				}
	        }
			return convertView;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Downloads and decodes an image synchronously with HttpURLConnection, returning null on an IO
	 * error or when BitmapFactory cannot decode the stream. It does network I/O on the calling
	 * thread, which Android forbids on the main thread.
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
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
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

	/**
	 * Called from the footer button's success handler with the tab that owned the button. Parsed
	 * items are appended to that tab's adapter and the button returns to its idle state. With a
	 * token, e.g. currUrl "/kb/list?c=9" and token "30", pageUrl becomes "/kb/list?c=9&p=30";
	 * without one the footer is removed and the toast shows once.
	 */
	public void loadMoreData(JSONObject json, int tab) {
		// 使用当前分类的数据,保证下一页地址属于当前分类
		JSONObject jsonTag = jsonList[tab];
		try {
			json.put("parentId", JsonUtils.getStr(jsonTag, "parentId"));
			json.put("parentName", JsonUtils.getStr(jsonTag, "parentName"));
			json.put("currUrl", JsonUtils.getStr(jsonTag, "currUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}			
		List<ArticleData> pageList = ArticleData.parseKnowledgeArticleListData(json);
		adapter[tab].addDataList(pageList);
		adapter[tab].notifyDataSetChanged();
		loadMoreButton[tab].setEnabled(true);
		loadMoreButton[tab].setText("\u67e5\u770b\u66f4\u591a...");
		nextPageToken[tab] = JsonUtils.getStr(json, "nextPageToken");
		if (nextPageToken[tab] != null) {
			pageUrl[tab] = JsonUtils.getStr(json, "currUrl") + "&p="
					+ nextPageToken[tab];
		} else {
			boolean b = ((ListView) viewList[tab])
					.removeFooterView(loadMoreView[tab]);
			if (b) {
				Toast.makeText(KnowledgeArticleCategoryListActivity.this,
						"\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Builds one clickable label per category, in category order so a label's index equals its
	 * pager position. All labels share one LayoutParams with weight 1, so they split the strip's
	 * leftover width equally. The first label starts highlighted to match currIndex 0.
	 */
	private void setSlideMenu(JSONObject jsonData) {
		JSONArray menus = JsonUtils.getJsonArray(jsonData, "categories");
		menuLinerLayout = ((LinearLayout) findViewById(R.id.linearLayoutMenu));
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		menuLinerLayoutParames.gravity = Gravity.CENTER;
		if (menus != null) {
			int nPadding = (int) getResources().getDimension(
					R.dimen.middle_spacing);
			for (int i = 0; i < menus.length(); i++) {
				JSONObject jsonObject = (JSONObject) menus.opt(i);
				TextView tvMenu = new TextView(this);
				tvMenu.setPadding(nPadding, nPadding, nPadding, nPadding);
				tvMenu.setText(JsonUtils.getStr(jsonObject, "name"));
				float fSize = getResources().getDimension(
						R.dimen.middle_text_size);
				// getDimension already returns pixels, so the size is applied in PX to avoid
				// scaling it a second time.
				tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
				tvMenu.setGravity(Gravity.CENTER);
				tvMenu.setOnClickListener(new MyOnClickListener(i));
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
}
