/*
 * Shows the media articles of one category and opens the detail screen for a tapped row. A
 * category code read from the transferred data is mapped to a request type and sent. On success,
 * the response's "list_style" is stored in a field and the parsed rows go to an inner adapter,
 * which reads that field to pick each row's layout, so the field must be set before the adapter is
 * installed. The hospital-news category also reverses the rows, saves the last row's creation time
 * to app settings and scrolls to the end.
 */
package com.wellebex.medclientuikit.activity.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻文稿列表
 */
public class MediaArticleList extends BaseActivity {

    /**
     * Key inside the transferred "data" JSON whose integer value selects the category.
     */
    public static final String KEY_MEDIA_NAME = "media_name";

    /**
     * Category codes accepted by requestList. Each maps to one RequestConstants list request, and
     * any other code sends nothing.
     */
    public static final int MEDIA_NAME_HOSPITAL_NEWS = 16; // 医院快讯
    public static final int MEDIA_NAME_POSTPARTUM_RECOVERY = 17; // 产后康复
    public static final int MEDIA_NAME_MILK_REPLACER = 18;// 代乳粉
    public static final int MEDIA_NAME_NUTRITIOUS_RECIPE = 19; // 营养菜谱
    public static final int MEDIA_NAME_CANCER_SCREENING = 20; // 癌症筛查
    public static final int MEDIA_NAME_SPECIAL_DOCTOR = 21; // 专科医生
    public static final int MEDIA_NAME_OBSTETRICS_EDUCATION = 22; // 宫产术前准备
    public static final int MEDIA_DIABETES_LIST = 23; // 糖尿病风险测试

    // 时间格式化对象
    private static final SimpleDateFormat mDateFormatJSON = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Rows parse created times with the seconds pattern above and re-format them with this one, so
     * text in "yyyy-MM-dd HH:mm:ss" form is shown as "yyyy-MM-dd HH:mm". Both formats are static
     * and shared by all instances.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Row style from the latest successful response, 0 until one arrives. Style 0 gives the
     * compact layout with no time view and style 1 the full layout with the time shown. Any other
     * value gets the full layout, but its time view is never touched.
     */
    private int list_style;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject transferredData) {
        addMainView(R.layout.activity_mediaarticle_list,
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

        mProgressBar = (ProgressBar) findViewById(R.id.mediaarticle_list_progressbar);
        mListView = (ListView) findViewById(R.id.mediaarticle_list_listview);
        // 处理列表单击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 通过adapter获取数据
                MediaArticleListAdapter adapter = (MediaArticleListAdapter) parent.getAdapter();
                MediaArticleListData data = (MediaArticleListData) adapter.getItem(position);

                // 打开文稿详情窗口
                JSONObject transferredData = new JSONObject();
                try {
                    // Only the row's ID is passed on, and MediaArticleDetail reads an ID under
                    // "news_id". If the put fails, the detail screen still opens, just without an
                    // ID.
                    transferredData.put("news_id", data.getID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 增加默认跳转模块信息
                openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, null), transferredData.toString());
            }
        });

        try {
            // Any failure reading or parsing "data" is swallowed, leaving the list empty with no
            // request sent. A missing "media_name" passes on whatever JsonUtils.getInt yields,
            // which only has an effect if it matches a category code.
            String data = JsonUtils.getStr(transferredData, "data");
            JSONObject obj = new JSONObject(data);
            requestList(JsonUtils.getInt(obj, KEY_MEDIA_NAME));
        } catch (Exception e) {
        }
    }

    private void requestList(int mediaName) {
        // 根据菜单ID设置请求ID
        int requestType = 0;

        switch (mediaName) {
        case MEDIA_NAME_HOSPITAL_NEWS:
            requestType = RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST; // 医院快讯
            break;
        case MEDIA_NAME_POSTPARTUM_RECOVERY:
            requestType = RequestConstants.REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST; // 产后康复
            break;
        case MEDIA_NAME_MILK_REPLACER:
            requestType = RequestConstants.REQUEST_MEDIA_MILK_REPLACER_LIST; // 代乳粉
            break;
        case MEDIA_NAME_NUTRITIOUS_RECIPE:
            requestType = RequestConstants.REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST; // 营养菜谱
            break;
        case MEDIA_NAME_CANCER_SCREENING:
            requestType = RequestConstants.REQUEST_MEDIA_CANCER_SCREENING_LIST; // 癌症筛查
            break;
        case MEDIA_NAME_SPECIAL_DOCTOR:
            requestType = RequestConstants.REQUEST_MEDIA_SPECIAL_DOCTOR_LIST; // 专科医生
            break;
        case MEDIA_NAME_OBSTETRICS_EDUCATION:
            requestType = RequestConstants.REQUEST_MEDIA_OBSTETRICS_EDUCATION_LIST; // 宫产术前准备
            break;
        case MEDIA_DIABETES_LIST:
            requestType = RequestConstants.REQUEST_MEDIA_DIABETES_LIST;// 糖尿病列表
            break;
        default:
            break;
        }

        // requestType stays 0 when mediaName is none of the eight codes, so the method returns
        // before showing the progress bar or sending anything.
        if (requestType == 0)
            return;

        // 加载列表
        if (requestType != RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST) {// 加载其他快讯以外的资讯列表
            // Every category except hospital news takes this path: the request is just the type
            // plus an empty entity, and rows are shown in the order the server sent them.
            try {
                JSONObject request = new JSONObject();
                request.put("request_type", requestType);
                JSONObject entity = new JSONObject();
                request.put("request_entity", entity);

                mProgressBar.setVisibility(View.VISIBLE);
                CloudUtils.sendRequests(this, false, request, new JsonResultHandler() {

                    @Override
                    protected void onSuccess(int responseCode, JSONObject serverResponse) {
                        mProgressBar.setVisibility(View.GONE);

                        // This must be stored before setAdapter below, because getView reads
                        // list_style whenever it inflates a row.
                        list_style = JsonUtils.getInt(serverResponse, "list_style");

                        List<MediaArticleListData> listDate = MediaArticleListData.parseMediaArticleListData(serverResponse);
                        mListView.setAdapter(new MediaArticleListAdapter(MediaArticleList.this, listDate));
                    }

                    @Override
                    protected void onFailure(int responseCode, JSONObject serverResponse) {
                        mProgressBar.setVisibility(View.GONE);

                        MessageUtils.showMessage(MediaArticleList.this, JsonUtils.getStr(serverResponse, "msg"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST) {// 医院快讯
            // Hospital news sends the identical request, but reorders and records the rows before
            // display.
            try {
                JSONObject request = new JSONObject();
                request.put("request_type", requestType);
                JSONObject entity = new JSONObject();
                request.put("request_entity", entity);

                mProgressBar.setVisibility(View.VISIBLE);
                CloudUtils.sendRequests(this, false, request, new JsonResultHandler() {

                    @Override
                    protected void onSuccess(int responseCode, JSONObject serverResponse) {
                        mProgressBar.setVisibility(View.GONE);

                        list_style = JsonUtils.getInt(serverResponse, "list_style");

                        List<MediaArticleListData> listDate = MediaArticleListData.parseMediaArticleListData(serverResponse);
                        // A second parse of the same response gives an equally sized list to write
                        // the reversed rows into, leaving listDate intact while it is read.
                        List<MediaArticleListData> listnew = MediaArticleListData.parseMediaArticleListData(serverResponse);
                        // 将数据按照时间正序排列
                        if (listDate.size() > 0) {
                            // i walks listDate from the end while j walks listnew from the start.
                            // For rows A,B,C: i=2 puts C at 0, i=1 puts B at 1, i=0 puts A at 2,
                            // giving C,B,A.
                            for (int i = listDate.size() - 1, j = 0; i >= 0; i--) {
                                listnew.set(j, listDate.get(i));
                                j++;
                            }
                            // After the reversal, the last row is treated as the newest, so its
                            // creation time is the one saved.
                            MediaArticleListData newest = listnew.get(listDate.size() - 1);
                            // 设置最新的一条医院快讯保存时间
                            AppConfig.setHospitalDynamicNewData(mThis, newest.getCreatedTime());
                            // 新的一条快讯时间保存后判断是否新快讯图片标志设置为0
                            AppConfig.setHosDynamicIsNew(mThis, 0);
                            mListView.setAdapter(new MediaArticleListAdapter(MediaArticleList.this, listnew));
                            // 自动显示到最后一条新闻快讯
                            mListView.setSelection(listnew.size() - 1);
                        } else {
                            // An empty response sets no adapter, so any list already shown stays,
                            // and the server's "msg" is displayed instead.
                            MessageUtils.showMessage(MediaArticleList.this, JsonUtils.getStr(serverResponse, "msg"));
                        }
                    }

                    @Override
                    protected void onFailure(int responseCode, JSONObject serverResponse) {
                        mProgressBar.setVisibility(View.GONE);

                        MessageUtils.showMessage(MediaArticleList.this, JsonUtils.getStr(serverResponse, "msg"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds rows from MediaArticleListData using the outer activity's list_style, mListView and
     * date formats. The holder kept as each row's tag lets recycled rows skip the view lookups.
     */
    private class MediaArticleListAdapter extends CustomListAdapter<MediaArticleListData> {

        public MediaArticleListAdapter(Context context, List<MediaArticleListData> listData) {
            super(context, listData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaArticleListData data = (MediaArticleListData) this.getItem(position);
            MediaArticleListItemHolder holder;
            if (convertView == null) {
                holder = new MediaArticleListItemHolder();
                // 根据list_style的不同展现不同的列表样式
                if (list_style == 0) {
                    // 随便设置个高度
                    mListView.setDividerHeight(0);
                    // Together with the divider height above, this changes the ListView itself
                    // rather than the row: style 0 removes dividers and gives the list
                    // MATCH_PARENT size with zero margins.
                    RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    parms.setMargins(0, 0, 0, 0);
                    mListView.setLayoutParams(parms);

                    convertView = mInflater.inflate(R.layout.item_hospitalnewslist2, null);
                    holder.textViewTitle = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_title2);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.item_hospitalnewslist_image2);
                    holder.textViewSummary = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_summary2);

                    // Backgrounds alternate by position parity: positions 0 and 2 get
                    // list_item_bg1, and position 1 gets list_item_bg2.
                    if (position % 2 == 0) {
                        int bgColor = convertView.getResources().getColor(R.color.list_item_bg1);
                        convertView.setBackgroundColor(bgColor);
                    } else {
                        int bgColor = convertView.getResources().getColor(R.color.list_item_bg2);
                        convertView.setBackgroundColor(bgColor);
                    }

                } else {
                    // Only this layout fills textTime, so a style-0 holder leaves it null. The
                    // time code below touches it only when list_style is 1.
                    convertView = mInflater.inflate(R.layout.item_hospitalnewslist, null);
                    holder.textTime = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_time);
                    holder.textViewTitle = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_title);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.item_hospitalnewslist_image);
                    holder.textViewSummary = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_summary);
                }
                convertView.setTag(holder);
            } else {
                holder = (MediaArticleListItemHolder) convertView.getTag();
            }

            // 设置创建时间
            if (!CommonUtils.isEmptyString(data.getCreatedTime())) {
                String timeString;
                try {
                    // A created time carrying seconds is re-rendered without them. Text that does
                    // not match the input pattern lands in the catch and is shown as received.
                    Date d = mDateFormatJSON.parse(data.getCreatedTime());
                    timeString = mDateFormat.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // 此错误不应该发生出现，如果发生有可能时候日期格式不匹配，采用源数据即可
                    timeString = data.getCreatedTime();
                }
                // 设置创建时间
                if (list_style == 1) {
                    holder.textTime.setVisibility(View.VISIBLE);
                    holder.textTime.setText(timeString);
                }
            } else if (list_style == 1) {
                // With style 1 and no created time, the time view is hidden so a recycled row does
                // not keep an earlier row's time.
                holder.textTime.setVisibility(View.GONE);

            }
            // 设置标题
            holder.textViewTitle.setText(data.getTitle());

            // 设置图像
            if (!CommonUtils.isEmptyString(data.getImageUrl())) {
                // Visibility is set in both branches so a recycled row that showed an image hides
                // it when the new row has no URL.
                holder.imageView.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(MediaArticleList.this, data.getImageUrl(), 0, holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            // 设置描述
            holder.textViewSummary.setText(data.getSummary());
            return convertView;
        }
    }

    /**
     * Per-row view cache stored with setTag. Its fields are package-visible so the adapter fills
     * and reads them directly.
     */
    static class MediaArticleListItemHolder {
        TextView textTime;
        TextView textViewTitle;
        ImageView imageView;
        TextView textViewSummary;
    }
}
