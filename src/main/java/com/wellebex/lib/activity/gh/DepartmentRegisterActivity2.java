/*
 * Shows a department's booking screen as two tabs inside a fragment placed in the main layout. The
 * expert tab lists doctors loaded from the server. The general tab shows the department fee and a
 * link to the booking notice, and the integer version parameter doctor_mode can add a phone
 * booking button (mode 1) or a morning/afternoon schedule table (mode 3). fillData stores the
 * launch JSON, hospital id and department that later requests reuse. Each tab view is built once,
 * on first request, and kept in mLeft or mRight. Taps on doctors or free schedule cells send
 * further requests and open the next booking activity with the hospital id attached to its JSON.
 */
package com.wellebex.lib.activity.gh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.AbsTabFragment;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.adapter.DoctorListAdapter;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the outer class, it owns the state that the nested tab fragment and the anonymous handlers
 * read and write through the outer instance.
 */
@SuppressLint("ValidFragment")
public class DepartmentRegisterActivity2 extends BaseActivity2 {
    /**
     * Raw launch data, handed to the tab fragment's setup in onFinishInflate.
     */
    private JSONObject json;
    /**
     * Hospital id read from the hid key. It is re-added to every outgoing request entity and to
     * every JSON passed to the next screen.
     */
    private String hospId;
    /**
     * Built from the same launch data. The general tab uses it for the fee, the schedule request
     * and the dep payload.
     */
    private DepartmentData departmentData;

    private ClearEditText editSearch;

    // 要显示的医生列表数据
    private List<DoctorData> dataList;

    /**
     * Tab views are created lazily by the content factory and cached here, so later tab switches
     * reuse them instead of reloading. mRight must have a LinearLayout root for the cast in
     * onPhone to work.
     */
    ListView mLeft;
    View mRight;

    @Override
    protected void fillData(JSONObject data) {
        // The tab fragment calls setup(json) in onFinishInflate, and getView reads departmentData
        // and hospId, so these fields need to be filled before that fragment inflates.
        json = data;
        hospId = JsonUtils.getStr(data, "hid");
        departmentData = new DepartmentData(data);
    }

    /**
     * Puts the tab fragment into layout_main; everything else on screen is built by that
     * fragment's content factory.
     */
    @Override
    protected void initView() {
        // 主页面
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_main, new TabRegisterFragment()).commit();
    }

    /**
     * Asks the server how the department takes bookings. A reply with type 1 and a non-empty tel
     * adds a call button to the general tab. It is only called from the general tab's first build,
     * after mRight exists, so onPhone finds its container. Failures show the server's msg, and
     * JSON errors are only printed.
     */
    void checkPhone() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        int type = JsonUtils.getInt(json, "type");
                        if (1 == type) {
                            String strNumber = JsonUtils.getStr(json, "tel"); // 电话

                            // A null or empty number leaves the tab without a button.
                            if (strNumber != null && strNumber.length() > 0) {
                                onPhone(strNumber);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加电话预约按钮
     *
     * @param strNumber
     */
    void onPhone(final String strNumber) {
        // Assumes the inflated reg_pt root is a LinearLayout; the button is appended after its
        // existing children.
        final LinearLayout right = (LinearLayout) mRight;

        Button r = new Button(mThis);
        r.setBackgroundResource(R.drawable.selector_button);
        r.setText("电话预约");
        r.setTextSize(20f);
        r.setTextColor(this.getResources().getColor(R.color.newui_lightcolor));
        r.setPadding(40, 10, 40, 10);

        r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the number directly instead of only opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strNumber));
                startActivity(intent);
            }
        });
        // Full width with 10px side margins and a 20px top margin; these are raw pixels, not dip.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 10, 0);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = 20;

        right.addView(r, lp);
    }

    /**
     * 加载可以预约的医生列表
     *
     * @param depData
     */
    void regExpert(DepartmentData depData) {
        JSONObject jsonReq = new JSONObject();
        try {
            // The version parameter enable_delete_specific_doctor picks which doctor list request
            // is sent. In both cases the entity is the department JSON with hid added.
            if (AppConfig.isVersionParam(this,
                    "enable_delete_specific_doctor")) {
                jsonReq.put("request_type",
                        RequestConstants.REQUEST_DEP_DR_ZJ_LIST);
            } else {
                jsonReq.put("request_type",
                        RequestConstants.REQUEST_DEP_DR_LIST);
            }
            JSONObject json = depData.toJson();
            JsonUtils.put(json, "hid", hospId);
            jsonReq.put("request_entity", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudUtils.sendRequests(mThis, true, jsonReq,
                new JsonResultHandler() {
                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        MessageUtils.showMessage(mThis,
                                JsonUtils.getStr(json, "msg"));
                    }

                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        // Only an empty non-null list is stopped here; the list view then stays
                        // without an adapter and shows nothing.
                        dataList = DoctorData.parseDoctorListData(json);

                        if (dataList != null && dataList.size() == 0) {
                            MessageUtils.showMessage(mThis, "该科室没有专家数据！");
                            return;
                        }
                        // mLeft is non-null here because getView assigns it before calling
                        // regExpert.
                        mLeft.setAdapter(new DoctorListAdapter(dataList));

                        mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Online booking: the adapter's own click fetches the doctor's shift
                                // (776) and opens RegistrationActivity; phone mode 1 opens the base.
                                if (AppConfig.versionParamInteger(mThis, "doctor_mode") != 1) {
                                    ((DoctorListAdapter) parent.getAdapter()).onItemClick(parent, view, position, id);
                                    return;
                                }
                                // Mode 1 path: the tapped doctor's JSON is nested under doc next
                                // to hid and passed as a string to RegDoctorBaseActivity.
                                JSONObject tempjson = ((DoctorData) parent.getItemAtPosition(position)).toJson();
                                JSONObject json = new JSONObject();
                                JsonUtils.put(json, "hid", hospId);
                                JsonUtils.put(json, "doc", tempjson);
                                openActivity(makeStyle(RegDoctorBaseActivity.class,
                                        mModuleType, "预约挂号", "back", "返回", null, null),
                                        json.toString());
                            }
                        });
                    }
                });
    }

    /**
     * As an inner class, the fragment and its factory read and write the outer activity's fields,
     * such as mLeft, mRight, hospId and departmentData, directly.
     */
    class TabRegisterFragment extends AbsTabFragment {

        @Override
        protected ContentFactory getContentFactory(JSONObject json) {
            // dep is built from the JSON given to setup, which is the activity's json field; only
            // the expert tab uses it.
            final DepartmentData dep = new DepartmentData(json);
            return new ContentFactory() {

                // Tab 0 is the expert list and tab 1 the general booking. getView treats any index
                // other than 0 as the general tab.
                String[] title = new String[]{"专家预约", "普通预约"};

                @Override
                public int getCount() {
                    return title.length;
                }

                @Override
                public String getTitle(int tab) {
                    return title[tab];
                }

                @Override
                public View getView(int tab) {
                    if (tab == 0) {
                        // mLeft is assigned before regExpert, so the asynchronous reply has a list
                        // to fill. The null check makes the request happen only once per activity.
                        if (mLeft == null) {
                            mLeft = new ListView(getActivity());
                            regExpert(dep);
                        }
                        return mLeft;
                    } else {
                        if (mRight == null) {
                            mRight = View.inflate(DepartmentRegisterActivity2.this,
                                    R.layout.reg_pt, null);

                            // Read once, when the general tab is built. A value of 1 adds phone
                            // booking and 3 adds the schedule table; other values show only the
                            // fee and the notice.
                            int doctorMode = AppConfig.versionParamInteger(DepartmentRegisterActivity2.this, "doctor_mode");

                            // 普通号价格
                            TextView vLabel = (TextView) (mRight.findViewById(R.id.reg_cate_doc_money));

                            if (vLabel != null) {
                                // Replaces the first run of digits in the layout's label with ￥
                                // and the department cost, then colours and enlarges that part.
                                // Example: label text fee 0 and cost 15 give fee ￥15, with start 4
                                // and span end 4 + 3 = 7. The label text needs a digit run,
                                // because otherwise money does not appear in src.
                                Pattern p = Pattern.compile("\\d+");
                                String money = "￥" + departmentData.getCost();
                                String src = p.matcher(vLabel.getText().toString()).replaceFirst(money);
                                SpannableString stroke = new SpannableString(src);
                                int start = src.indexOf(money);
                                int end = money.length();
                                stroke.setSpan(new ForegroundColorSpan(Color.RED), start, start + end,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + end,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                vLabel.setText(stroke);
                            }

                            TextView mTvKnown = (TextView) (mRight.findViewById(R.id.reg_txt_to_reg_notice));
                            // LinkMovementMethod lets the ClickableSpan below receive taps;
                            // without it the link text does not respond.
                            mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
                            String txt = "挂号前请仔细阅读《预约须知》";
                            SpannableString ss = new SpannableString(txt);
                            // The lead-in up to 《 is drawn in translucent black (alpha 0x55). The
                            // part from 《 to the end of the text is a link that opens the booking
                            // notice screen.
                            ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new ClickableSpan() {

                                @Override
                                public void onClick(View widget) {
                                    openActivity(makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知", "back", "返回", null,
                                            null), null);
                                }

                            }, txt.indexOf('《'), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            mTvKnown.setText(ss);

                            if (doctorMode == 1) {
                                checkPhone();
                            }

                            if (doctorMode == 3) {
                                // The table is looked up by id in the activity's support fragment
                                // manager. The schedule request sends the department JSON plus
                                // hid.
                                final TableFragment mTable = (TableFragment) getSupportFragmentManager().findFragmentById(
                                        R.id.dep_reg_date_frag);
                                mTable.setBorderStyle(2, 0);
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                                JSONObject jsonReq = new JSONObject();
                                JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_DEP_SHCEDULE);
                                JSONObject tempjson = departmentData.toJson();
                                JsonUtils.put(tempjson, "hid", hospId);
                                JsonUtils.put(jsonReq, "request_entity", tempjson);

                                CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

                                    @Override
                                    protected void onFailure(int statusCode, JSONObject json) {
                                        MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                                    }

                                    @Override
                                    protected void onSuccess(int statusCode, JSONObject json) {
                                        // The list is read in pairs per table row: index row*2 for
                                        // the morning cell and row*2+1 for the afternoon cell.
                                        final List<ScheduleData> datas = ScheduleData.parseScheduleData(json);
                                        mTable.setTableAdapter(getTableAdapter(datas));
                                        mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {

                                            @Override
                                            public void onCellClick(View v, int row, int column) {
                                                JSONObject json = new JSONObject();
                                                JsonUtils.put(json, "dpid", departmentData.getID());
                                                // Uses the same index mapping as getValue: in row 2,
                                                // column 1 gives index 4 and column 2 gives index 5.
                                                JsonUtils.put(json, "sid", datas.get(row * 2 + column / 2).getID());
                                                JsonUtils.put(json, "hid", hospId);
                                                JSONObject jq = new JSONObject();
                                                JsonUtils.put(jq, "request_type", RequestConstants.REQUEST_DEP_SCHEDULE_INDEX);
                                                JsonUtils.put(jq, "request_entity", json);
                                                // Fetches the details for the chosen schedule entry,
                                                // then opens RegistrationActivity2 with the reply,
                                                // hid and the department JSON under dep.
                                                CloudUtils.sendRequests(mThis, true, jq, new JsonResultHandler() {

                                                    @Override
                                                    protected void onFailure(int statusCode, JSONObject json) {
                                                        MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                                                    }

                                                    @Override
                                                    protected void onSuccess(int statusCode, JSONObject json) {
                                                        JsonUtils.put(json, "hid", hospId);
                                                        openActivity(makeStyle(RegistrationActivity2.class, 0, "预约挂号", "back", "返回",
                                                                null, null),
                                                                JsonUtils.put(json, "dep", departmentData.toJson())
                                                                        .toString());
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        return mRight;
                    }
                }
            };
        }

        @Override
        protected void onFinishInflate() {
            // Tabs fill the width and are 40dip high with no margins; setup is then given the
            // activity's launch JSON.
            setFillTab(true);
            setTabHeightAndMargin((int) PixValue.dip.valueOf(40), 0, 0, 0, 0);
            setup(json);
        }
    }

    /**
     * Adapter for the mode 3 schedule table. It has three titled columns and one row per two
     * schedule entries, each read at index row*2 + column/2.
     */
    TableAdapter getTableAdapter(final List<ScheduleData> data) {
        return new TableAdapter() {

            String[] title = new String[]{"放号日", "上午", "下午",};

            @Override
            public int getColumnHighlight(int column) {
                // Only the first column gets a highlight colour; 0 means none.
                return column == 0 ? getResources().getColor(R.color.mui_leftdrawer_bg) : 0;
            }

            @Override
            public int getColumns() {
                return title.length;
            }

            @Override
            public int getRowHighlight(int row) {
                // Only row index -1 gets the break-line colour; every row from 0 up returns 0.
                return row == -1 ? getResources().getColor(R.color.mui_module_breakline) : 0;
            }

            @Override
            public int getRows() {
                // Integer division drops an odd last entry: 7 entries give 3 rows, and entry 6 is
                // never shown.
                return data.size() / 2;
            }

            @Override
            public CharSequence getTitle(int column) {
                return column >= 0 && column < getColumns() ? title[column] : null;
            }

            @Override
            public CharSequence getValue(int row, int column) {
                // Columns 0 and 1 both map to row*2 and column 2 maps to row*2+1. So row 1 reads
                // index 2 for its date and morning cell, and index 3 for its afternoon cell.
                int location = row * 2 + column / 2;
                ScheduleData d = data.get(location);
                CharSequence ret = null;

                // An empty slot gives a blank morning or afternoon cell, but column 0 falls back
                // to the other entry of the pair for its date.
                if (d == null && column != 0) {
                    return ret;
                }

                switch (column) {
                    case 0: {
                        d = d == null ? data.get(location + 1) : d;
                        // Drops the first five characters of the date and appends the day. The
                        // bold span ends at the first space, so only the date part is bold.
                        ret = new StringBuilder().append(d.getDate().substring(5)).append(' ').append(d.getDay()).toString();
                        SpannableString s = new SpannableString(ret);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, ret.toString().indexOf(' '), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ret = s;
                        break;
                    }
                    case 1:
                        // A cell shows text only when the entry's shift matches its column. The
                        // description comes first, and an empty one falls back to the text for the
                        // entry's state.
                        if (d.getShift() == ScheduleConstants.SCHEDULE_SHIFT_UP) {
                            ret = d.getDesc();
                            if (TextUtils.isEmpty(ret)) {
                                ret = ScheduleConstants.getStateDesc(d.getState());
                            }
                        }
                        break;
                    case 2:
                        if (d.getShift() == ScheduleConstants.SCHEDULE_SHIFT_DOWN) {
                            ret = d.getDesc();
                            if (TextUtils.isEmpty(ret)) {
                                ret = ScheduleConstants.getStateDesc(d.getState());
                            }
                        }
                        break;
                }

                // Any non-empty value is drawn at 80% size; null and empty values are returned
                // unchanged.
                if (!TextUtils.isEmpty(ret)) {
                    SpannableString e = new SpannableString(ret);
                    e.setSpan(new RelativeSizeSpan(0.8f), 0, ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ret = e;
                }
                return ret;
            }

            @Override
            public boolean isCellEnable(int row, int column) {
                // Column 0 is never clickable. Other cells are clickable only for a non-null entry
                // whose state is free.
                ScheduleData sd = data.get(row * 2 + column / 2);
                return column > 0 && sd != null && sd.getState() == ScheduleConstants.SCHEDULE_STATE_FREE;
            }
        };
    }
}
