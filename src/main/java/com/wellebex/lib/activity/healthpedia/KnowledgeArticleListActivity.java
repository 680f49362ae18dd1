/*
 * Shows one page of knowledge-base articles, appends later pages on demand, and fetches an
 * article's detail when a row is tapped. renderContentView reads the first page from the payload's
 * "data" object and keeps it in jsonData. It adds a load-more footer only when a next-page token
 * exists. The footer button posts a page request whose success path, loadMoreData, swaps in the
 * new page's token, URL and JSON and appends its rows to the shared PaginationAdapter. onScroll
 * drops the footer once the list holds totalSize rows. Row taps send a detail request and open
 * HealthpediaActivity with the augmented reply.
 */
package com.wellebex.lib.activity.healthpedia;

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

public class KnowledgeArticleListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private ListView listView = null;
    private View loadMoreView = null;
    /**
     * Runs the page request posted from the load-more button, on the thread that created this
     * activity instance.
     */
    private Handler moreHandler = new Handler();
    private PaginationAdapter adapter;
    private Button loadMoreButton;
    /**
     * Address of the next page to request: the current list URL followed by "?p=" and the
     * next-page token, rebuilt after every page.
     */
    private String pageUrl;
    private String nextPageToken;
    /**
     * Total number of articles across all pages, read once from the first page; onScroll compares
     * the list length against it.
     */
    private int totalSize;
    /**
     * JSON of the most recently shown page; loadMoreData copies parentId, parentName and currUrl
     * forward from it before replacing it.
     */
    private JSONObject jsonData;

    @Override
    public void renderContentView(Bundle bundle, JSONObject jsonObject) {

        addMainView(R.layout.activity_knowledge_article_list);

        try {
            // The incoming payload carries the page as a JSON string under "data", so it is parsed
            // into its own object here.
            jsonData = new JSONObject(JsonUtils.getStr(jsonObject,"data"));
        }catch (Exception e){
            e.printStackTrace();
        }

        nextPageToken = JsonUtils.getStr(jsonData,"nextPageToken");
        // Example: a currUrl of ".../list" with token "t2" gives ".../list?p=t2".
        pageUrl = JsonUtils.getStr(jsonData,"currUrl") + "?p=" + nextPageToken;

        totalSize = JsonUtils.getInt(jsonData,"totalSize");

        // A footer with the load-more button is created only when the first page reports a
        // non-blank next-page token; otherwise the list is shown without one.
        if(nextPageToken != null && nextPageToken.trim().length() > 0){
            loadMoreView = getLayoutInflater().inflate(R.layout.page_loadmore_list,null);
            loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);

            loadMoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is disabled and relabelled as loading before the request is sent,
                    // so further taps are ignored while a page is pending; the failure paths below
                    // re-enable it.
                    loadMoreButton.setEnabled(false);
                    loadMoreButton.setText("正在加载中...");
                    // The request itself runs 100 ms later through moreHandler, after the button's
                    // new state has been applied.
                    moreHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject request = new JSONObject();
                                request.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST);
                                ArticleData atcData = new ArticleData();
                                // Only the page URL is set on the entity, which is serialized with
                                // Gson and sent under "request_entity".
                                atcData.setPageUrl(pageUrl);
                                request.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
                                CloudUtils.sendRequests(KnowledgeArticleListActivity.this,true,request,new JsonResultHandler() {
                                    @Override
                                    protected void onSuccess(int statusCode, JSONObject json) {
                                        // loadMoreData restores the button's label and enabled
                                        // state after appending the rows.
                                        loadMoreData(json);
                                    }

                                    @Override
                                    protected void onFailure(int statusCode, JSONObject json) {
                                        loadMoreButton.setEnabled(true);
                                        MessageUtils.showMessage(mThis,JsonUtils.getStr(json,"msg"));
                                    }
                                });
                            } catch (Exception e) {
                                loadMoreButton.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });
        }

        // Rows of the first page; later pages are appended to this same adapter by loadMoreData.
        List<ArticleData> pageList = ArticleData.parseKnowledgeArticleListData(jsonData);
        listView = (ListView)findViewById(R.id.article_list_view);

        if(loadMoreView != null){
            // The footer is added before setAdapter, so the ListView wraps the adapter in a
            // HeaderViewListAdapter; the click handler below unwraps it.
            listView.addFooterView(loadMoreView);
        }

        adapter = new PaginationAdapter(this,pageList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 消除事件监听器的动画效果
                view.clearAnimation();

                PaginationAdapter listAdapter;
                // With a footer, the list's adapter is the HeaderViewListAdapter wrapper; without
                // one, it is the PaginationAdapter itself. No header views are added, so position
                // indexes the wrapped adapter directly.
                if(parent.getAdapter() instanceof HeaderViewListAdapter){
                    HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter)parent.getAdapter();
                    listAdapter = (PaginationAdapter)headerListAdapter.getWrappedAdapter();
                }else{
                    listAdapter = (PaginationAdapter) parent.getAdapter();
                }

                final ArticleData atcData = (ArticleData)listAdapter.getItem(position);

                try{
                    JSONObject request = new JSONObject();
                    request.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_DETAIL);
                    // The tapped article is serialized whole as the entity of the detail request.
                    request.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
                    CloudUtils.sendRequests(KnowledgeArticleListActivity.this,true,request,new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            try {
                                // The reply is parsed into an ArticleData and re-attached under
                                // "article_data", next to the board's id and name, so the detail
                                // screen receives both the raw reply and the parsed form.
                                ArticleData article = new ArticleData(json);
                                json.put("parentId",atcData.getBoardId());
                                json.put("parentName",atcData.getBoardName());
                                json.put("article_data",new JSONObject(new Gson().toJson(article)));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The screen title is the board name when the article has one, else
                            // the article's own title.
                            String title = atcData.getBoardName();
                            if(title == null){
                                title = atcData.getTitle();
                            }
                            openActivity(makeStyle(HealthpediaActivity.class, mModuleType,
                                    title, "back", "返回", "favorite", "收藏"), json.toString());
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis,JsonUtils.getStr(json,"msg"));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        listView.setOnScrollListener(this);
    }

    /**
     * Takes over one page reply. It first copies parentId, parentName and currUrl from the
     * previous page so these keys stay available for the page after this one, then makes the reply
     * the current page.
     */
    private void loadMoreData(JSONObject json){
        try {
            json.put("parentId",jsonData.getString("parentId"));
            json.put("parentName",jsonData.getString("parentName"));
            json.put("currUrl",jsonData.getString("currUrl"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Example: a reply with nextPageToken "t3" turns pageUrl into currUrl + "?p=t3" for the
        // next tap.
        nextPageToken = JsonUtils.getStr(json,"nextPageToken");
        pageUrl = JsonUtils.getStr(json,"currUrl") + "?p=" + nextPageToken;
        jsonData = json;
        List<ArticleData> pageList = ArticleData.parseKnowledgeArticleListData(jsonData);
        // addDataList only appends to the adapter's list, so notifyDataSetChanged is needed for
        // the ListView to show the new rows.
        adapter.addDataList(pageList);
        adapter.notifyDataSetChanged();
        loadMoreButton.setText("查看更多...");
        loadMoreButton.setEnabled(true);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // the footer counts as one extra item
        if (totalItemCount == totalSize + 1) {
            // Example: with totalSize 25, the footer is removed when the list reports 26 items.
            // removeFooterView returns false on later scroll calls once the footer is gone, so the
            // toast appears once.
            boolean b = listView.removeFooterView(loadMoreView);
            if (b) {
                Toast.makeText(this, "数据已全部加载完!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Row adapter that also accepts appended pages; addDataItem and addDataList change the list
     * without notifying, so callers must call notifyDataSetChanged.
     */
    class PaginationAdapter extends CustomListAdapter<ArticleData> {

        public PaginationAdapter(Context context, List<ArticleData> data) {
            super(context,data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 加载布局文件
            if (convertView == null) {
                // Rows are recycled, so the fields of convertView are reset or rebound below.
                convertView = mInflater.inflate(R.layout.item_article_list, null);
            }

            TextView textName = (TextView) convertView.findViewById(R.id.item_article_text);
            TextView textDesc = (TextView) convertView.findViewById(R.id.item_article_desc);
            final ImageView img = (ImageView) convertView.findViewById(R.id.item_article_image);
            // Clearing the drawable and tag keeps a reused row from showing the previous row's
            // picture. It also means a download still running for the old URL no longer matches
            // the tag.
            img.setImageDrawable(null);
            img.setTag(null);

            ArticleData atcData = (ArticleData) getItem(position);
            if (atcData != null) {
                textName.setText(atcData.getTitle());
                textDesc.setHint(atcData.getDescription());

                final String strImageUrl = atcData.getImage().getUrl();

                // Images are downloaded only for URLs with one of the listed extensions; other
                // URLs leave the image empty.
                if (strImageUrl != null && strImageUrl.trim().length() > 0) {
                    boolean bImageFile = false;   // *.jpg,*.jpeg,*.png,*.gif,*.bmp

                    // Matching is case-sensitive and applies to the end of the whole URL, so
                    // "a.png" is downloaded but "a.PNG" or "a.png?w=80" is not.
                    if (
                            strImageUrl.endsWith(".jpg") ||
                                    strImageUrl.endsWith(".jpeg") ||
                                    strImageUrl.endsWith(".png") ||
                                    strImageUrl.endsWith(".gif") ||
                                    strImageUrl.endsWith(".bmp")) {
                        bImageFile = true;
                    }

                    if (bImageFile) {
                        // The download finishes asynchronously, so the row is tagged with its URL
                        // and a bitmap is set only while the tag still matches.
                        img.setTag(strImageUrl);
                        CloudUtils.downloadImage(KnowledgeArticleListActivity.this, strImageUrl, new TextResultHandler() {
                            @Override
                            public void onSuccess(int statusCode, String data) {
                                if (!strImageUrl.equals(img.getTag())) {
                                    return;
                                }
                                img.setVisibility(View.VISIBLE);
                                // The download result string is decoded into a bitmap; when
                                // decoding yields null, the image stays empty but visible.
                                Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(data);
                                if (bitmap != null) {
                                    img.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String data) {

                            }
                        });
                    }
                }
            }

            // Rows alternate background: row 0 gets list_item_bg2, row 1 gets list_item_bg1, and
            // so on.
            int color = convertView.getResources().getColor(R.color.list_item_bg1);
            if (position % 2 == 0) {
                color = convertView.getResources().getColor(R.color.list_item_bg2);
            }
            convertView.setBackgroundColor(color);

            return convertView;
        }

        public void addDataItem(ArticleData item){
            this.mData.add(item);
        }

        public void addDataList(List<ArticleData> items){
            this.mData.addAll(items);
        }
    }
}
