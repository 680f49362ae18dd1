/*
 * Shows a paged list of knowledge articles and opens an article detail screen when a row is
 * tapped. renderContentView reads the first page from the "data" JSON string. It stores the
 * next-page token and a page URL built as "currUrl" + "?p=" + token, and adds a load-more footer
 * only when a token is present. The footer button requests pageUrl, and loadMoreData appends the
 * returned rows, carrying parentId, parentName and currUrl forward from the previous page.
 * onScroll removes the footer once the token is null, and tapping a row requests the article
 * detail before opening HealthpediaActivity with the response.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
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
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 知道文章列表
 * 
 */
public class KnowledgeArticleListActivity extends BaseActivity implements
        AbsListView.OnScrollListener {
    private ListView listView = null;
    private View loadMoreView = null;
    private Button loadMoreButton;
    /**
     * Built with the activity and used only to post the delayed page request from the footer
     * button.
     */
    private Handler moreHandler = new Handler();

    /**
     * Holds every row loaded so far; later pages are appended to it, not swapped in.
     */
    private PaginationAdapter adapter;

    /**
     * Token from the latest page response; onScroll treats null as "no more pages" and drops the
     * footer.
     */
    private String nextPageToken;
    /**
     * Latest page response; loadMoreData copies its parentId, parentName and currUrl into the next
     * response, so each page passes them on to the one after it.
     */
    private JSONObject jsonData;
    /**
     * Next page request URL, e.g. currUrl "/kb/list" and token "3" give "/kb/list?p=3".
     */
    private String pageUrl;

    /**
     * Adapter whose data can grow in place; after adding, callers must call notifyDataSetChanged,
     * as loadMoreData does.
     */
    class PaginationAdapter extends CustomListAdapter<ArticleData> {
        public PaginationAdapter(Context context, List<ArticleData> data) {
            super(context, data);
        }

        /**
         * 加入单条item数据
         * 
         * @param item
         */
        public void addDataItem(ArticleData item) {
            // Appends without notifying the list.
            mData.add(item);
        }

        /**
         * 加入多条item数据
         * 
         * @param items
         */
        public void addDataList(List<ArticleData> items) {
            mData.addAll(items);
        }

        /**
         * Binds the title, the description as a hint, an optional thumbnail and an alternating
         * background to a possibly recycled row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_article_list, null);
            }
            final TextView textName = (TextView) convertView
                    .findViewById(R.id.item_article_text);
            final TextView textDesc = (TextView) convertView
                    .findViewById(R.id.item_article_desc);
            final ImageView img = (ImageView) convertView
                    .findViewById(R.id.item_article_image);
            // Views are recycled, so the ImageView is cleared and tagged with the URL it waits for;
            // a download started for an earlier position is ignored when it finishes.
            img.setTag(null);
            img.setImageDrawable(null);
            ArticleData atcData = (ArticleData) getItem(position);
            if (atcData != null) {
                textName.setText(atcData.getTitle());
                // The description goes into the hint, which TextView shows only while its text is
                // empty, as it is here.
                textDesc.setHint(atcData.getDescription());
                // Only the URL is checked for null or blank; the image object itself is expected
                // on every item.
                final String strImageUrl = atcData.getImage().getUrl();
                if (strImageUrl != null && strImageUrl.trim().length() > 0) {
                    // Only URLs with these lowercase extensions are fetched; any other URL leaves
                    // the ImageView empty.
                    if (strImageUrl.endsWith(".jpg")
                            || strImageUrl.endsWith(".jpeg")
                            || strImageUrl.endsWith(".png")
                            || strImageUrl.endsWith(".gif")
                            || strImageUrl.endsWith(".bmp")) {
                        // The tag is set before the download starts so the callback can tell
                        // whether this row still wants this URL.
                        img.setTag(strImageUrl);
                        // A failed download does nothing, which leaves the cleared ImageView
                        // empty.
                        CloudUtils.downloadImage(KnowledgeArticleListActivity.this,
                                strImageUrl, new TextResultHandler() {
                                    @Override
                                    public void onFailure(int statusCode,
                                            String data) {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode,
                                            String data) {
                                        // If the row was rebound before the result arrived, the
                                        // tag is now null or another URL and the result is
                                        // dropped, so the row never shows another item's picture.
                                        if (!strImageUrl.equals(img.getTag())) {
                                            return;
                                        }
                                        // The view is made visible before decoding, so a null
                                        // bitmap leaves it visible but empty.
                                        img.setVisibility(View.VISIBLE);
                                        Bitmap bitmap = ImageUtils
                                                .decodeBitmapFromImageFile(data);
                                        if (bitmap != null) {
                                            img.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                    }
                }

            }
            // Even positions get list_item_bg2 and odd positions get list_item_bg1, e.g. row 0
            // gets bg2 and row 1 gets bg1. The colour is set on every bind because a recycled row
            // keeps its last one.
            int color1 = convertView.getResources().getColor(
                    R.color.list_item_bg1);
            if (position % 2 == 0) {
                color1 = convertView.getResources().getColor(
                        R.color.list_item_bg2);
            }
            convertView.setBackgroundColor(color1);
            return convertView;
        }
    }

    /**
     * 加载更多数据
     * 
     * @param json
     */
    private void loadMoreData(JSONObject json) {
        // The fields are copied before the token and URL are read, so pageUrl keeps the same
        // currUrl. If a key is missing from jsonData, the exception is printed and the remaining
        // copies are skipped.
        try {
            json.put("parentId", jsonData.getString("parentId"));
            json.put("parentName", jsonData.getString("parentName"));
            json.put("currUrl", jsonData.getString("currUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        nextPageToken = JsonUtils.getStr(json, "nextPageToken");
        pageUrl = JsonUtils.getStr(json, "currUrl") + "?p=" + nextPageToken;
        // From here on the new response is the source for the next page's copied fields.
        jsonData = json;
        List<ArticleData> pageList = ArticleData
                .parseKnowledgeArticleListData(jsonData);
        adapter.addDataList(pageList);
        adapter.notifyDataSetChanged();
        // Restores the text and enabled state that the click handler changed before the request.
        loadMoreButton.setText("查看更多...");
        loadMoreButton.setEnabled(true);
    }

    /**
     * Runs on every scroll event. removeFooterView returns true only when the footer was actually
     * attached, so the "all loaded" toast appears once.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (nextPageToken == null) {
            boolean booRemove = listView.removeFooterView(loadMoreView);
            if (booRemove) {
                Toast.makeText(this, "数据已全部加载完!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Empty, but required by the OnScrollListener interface.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Expects json to hold the first page as a JSON string under "data"; if parsing throws, the
     * error is only printed.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // The layout must be in place before findViewById below can find the list.
        addMainView(R.layout.activity_knowledge_article_list);
        try {
            jsonData = new JSONObject(JsonUtils.getStr(json, "data"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Token and URL are derived the same way as in loadMoreData.
        nextPageToken = JsonUtils.getStr(jsonData, "nextPageToken");
        pageUrl = JsonUtils.getStr(jsonData, "currUrl") + "?p="
                + nextPageToken;
        // 分页
        if (nextPageToken != null && nextPageToken.trim().length() > 0) {
            // A blank or null token means a single page, so no footer is built. loadMoreView then
            // stays null and the footer is not added below.
            loadMoreView = getLayoutInflater().inflate(
                    R.layout.page_loadmore_list, null);
            loadMoreButton = (Button) loadMoreView
                    .findViewById(R.id.loadMoreButton);
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreButton.setEnabled(false);
                    loadMoreButton.setText("正在加载中...");
                    // The request is posted after 100 ms so the "loading" text can appear first.
                    // The button stays disabled until the request ends, so a page is not
                    // requested twice.
                    moreHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The request entity is an ArticleData carrying only the page URL,
                                // serialized to JSON through Gson.
                                JSONObject jsonReq = new JSONObject();
                                jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST);
                                ArticleData atcData = new ArticleData();
                                atcData.setPageUrl(pageUrl);
                                jsonReq.put("request_entity", new JSONObject(
                                        new Gson().toJson(atcData)));
                                CloudUtils.sendRequests(
                                        KnowledgeArticleListActivity.this, true, jsonReq,
                                        new JsonResultHandler() {
                                            @Override
                                            protected void onFailure(
                                                    int statusCode,
                                                    JSONObject json) {
                                                // On failure the button is re-enabled so the user
                                                // can retry the same pageUrl.
                                                MessageUtils.showMessage(mThis,
                                                        JsonUtils.getStr(json, "msg"));
                                                loadMoreButton.setEnabled(true);
                                                loadMoreButton.setText("查看更多...");
                                            }

                                            @Override
                                            protected void onSuccess(
                                                    int statusCode,
                                                    JSONObject json) {
                                                // loadMoreData updates the token, the URL and the
                                                // list, and resets the button.
                                                loadMoreData(json);
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });
        }
        List<ArticleData> pageList = ArticleData
                .parseKnowledgeArticleListData(jsonData);
        listView = (ListView) findViewById(R.id.article_list_view);
        // The footer is added before setAdapter. With a footer the ListView wraps the adapter in a
        // HeaderViewListAdapter, which the click handler unwraps.
        if (loadMoreView != null) {
            listView.addFooterView(loadMoreView);
        }
        adapter = new PaginationAdapter(this, pageList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                view.clearAnimation();
                PaginationAdapter listAdapter;
                // The wrapper is present whenever a footer was added; unwrapping reaches the
                // PaginationAdapter that holds the rows. With no header, the position matches the
                // row index.
                if (parent.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) parent
                            .getAdapter();
                    listAdapter = (PaginationAdapter) headerListAdapter
                            .getWrappedAdapter();
                } else {
                    listAdapter = (PaginationAdapter) parent.getAdapter();
                }
                // The tapped item is serialized whole as the detail request entity.
                final ArticleData atcData = (ArticleData) listAdapter.getItem(position);
                try {
                    JSONObject jsonReq = new JSONObject();
                    jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_DETAIL);
                    jsonReq.put("request_entity", new JSONObject(new Gson()
                            .toJson(atcData)));
                    CloudUtils.sendRequests(KnowledgeArticleListActivity.this, true, jsonReq,
                            new JsonResultHandler() {
                                @Override
                                protected void onFailure(int statusCode,
                                        JSONObject json) {
                                    MessageUtils.showMessage(mThis,
                                            JsonUtils.getStr(json, "msg"));
                                }

                                @Override
                                protected void onSuccess(int statusCode,
                                        JSONObject json) {
                                    try {
                                        // The response is parsed into an ArticleData and stored
                                        // back under "article_data" with the board id and name, so
                                        // the next screen gets them in one JSON. A throw skips the
                                        // remaining puts, but the screen still opens.
                                        ArticleData article = new ArticleData(
                                                json);
                                        // 完善数据
                                        json.put("parentId",
                                                atcData.getBoardId());
                                        json.put("parentName",
                                                atcData.getBoardName());
                                        json.put("article_data",
                                                new JSONObject(new Gson()
                                                        .toJson(article)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The board name is preferred over the article title. Titles
                                    // longer than 8 characters are cut to their first 8 plus
                                    // "...", so a 10-character name shows 8 characters and the
                                    // dots.
                                    String title = atcData.getBoardName();
                                    if (title == null) {
                                        title = atcData.getTitle();
                                    }
                                    if (title.length() <= 8) {
                                        // Both branches open the same screen with the same style;
                                        // only the title text differs.
                                        openActivity(makeStyle(
                                                HealthpediaActivity.class,
                                                mModuleType, 
                                                title,
                                                "back", "返回", null, "收藏"),
                                                json.toString());
                                    } else {
                                        title = title.substring(0, 8) + "...";
                                        openActivity(makeStyle(
                                                HealthpediaActivity.class,
                                                mModuleType, 
                                                title,
                                                "back", "返回", null, "收藏"),
                                                json.toString());
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setOnScrollListener(this);
    }
}
