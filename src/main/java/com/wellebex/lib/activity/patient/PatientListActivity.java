/*
 * Abstract patient list screen. fillData requests the patient list, keeps it in datas, binds a
 * PatientListAdapter, wires taps to toTargetActivity and long presses to a delete confirmation,
 * and finally calls setListViewLongClick so a subclass decides whether long press stays on. The
 * right-hand title action opens AddPatientActivity under request code 1. onActivityResult appends
 * added patients (code 1) or merges edited ones (code 2) into datas and refreshes the adapter.
 * listView, datas and patientAdapter are shared between the network callback and onActivityResult.
 */
package com.wellebex.lib.activity.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择患者基本信息
 */
public abstract class PatientListActivity extends BaseActivity2 {
    /**
     * Set after request 1029 succeeds, or by onActivityResult when a patient is added first.
     */
    List<PatientData> datas = null;

    @Override
    protected void initView() {
        addMainView(R.layout.activity_patientl_list);
        // listView must be set here, before any fillData callback binds an adapter or listeners to
        // it.
        listView = (ListView) findViewById(R.id.patient_name_list);
    }

    /**
     * 设置listview是否有长按监听
     */
    public abstract void setListViewLongClick();

    /**
     * 处理列表项点击
     */
    public abstract void toTargetActivity(PatientData pd);

    @Override
    protected void fillData(JSONObject data) {
        {
            try {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_LIST);
                CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        datas = PatientData.parsePatientData(json);
                        // A null or empty result only shows a notice. The code still binds an
                        // adapter and listeners, so the screen stays usable for adding patients.
                        if(datas == null||( datas != null && datas.size() == 0))
                        {
                            MessageUtils.showMessage(mThis, "没有患者数据!");
                        }

                        // onActivityResult later edits datas and calls notifyDataSetChanged on
                        // this adapter to refresh the rows.
                        patientAdapter = new PatientListAdapter(PatientListActivity.this, datas);
                        listView.setAdapter(patientAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // The item is read from the adapter bound at tap time, so the
                                // position lines up with rows added or deleted since loading.
                                PatientListAdapter adapter = (PatientListAdapter) parent.getAdapter();
                                PatientData data = (PatientData) adapter.getItem(position);
                                toTargetActivity(data);
                            }
                        });


                        // Long press is switched on here, but setListViewLongClick at the end of
                        // this callback has the final say.
                        listView.setLongClickable(true);
                        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent,
                                                           final View view, final int position, long id) {
                                final PatientListAdapter adapter = (PatientListAdapter) parent.getAdapter();
                                final PatientData data = (PatientData) adapter.getItem(position);
                                AlertDialog.Builder builder = new AlertDialog.Builder(PatientListActivity.this);
                                builder.setMessage("是否要删除患者:"+data.getName() + "信息？");
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            JSONObject jsonReq = new JSONObject();
                                            // The full patient JSON is sent as the entity. Only
                                            // when the request succeeds is the long-pressed row
                                            // removed locally.
                                            jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_DETAIL);
                                            jsonReq.put("request_entity", data.toJson());
                                            CloudUtils.sendRequests(PatientListActivity.this, true, jsonReq, new JsonResultHandler() {

                                                @Override
                                                protected void onSuccess(int statusCode,
                                                        JSONObject json) {
                                                    // position was captured when the dialog opened, and
                                                    // delItem removes that index from the adapter's data
                                                    // before the redraw.
                                                    adapter.delItem(position);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                protected void onFailure(int statusCode,
                                                        JSONObject json) {
                                                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                                                }
                                            });
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                                // Returning true consumes the long press, so no tap is delivered
                                // for the same touch.
                                return true;
                            }
                        });
                        // This call comes after the listeners are attached, so a subclass's choice
                        // overrides the setLongClickable(true) above.
                        setListViewLongClick();
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRightClicked() {
        // Request code 1 ties the add screen to the matching branch in onActivityResult.
        openActivityForResult(1, makeStyle(AddPatientActivity.class, 0, "添加患者", "back","返回", null, "添加"), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PatientData p = (PatientData) data.getSerializableExtra("data");
            // If the list request never succeeded, datas is still null, so a new list and adapter
            // are created before the new patient is appended.
            if (datas == null) {
                datas = new ArrayList<PatientData>();
                patientAdapter = new PatientListAdapter(this, datas);
                listView.setAdapter(patientAdapter);
            }
            datas.add(p);
            patientAdapter.notifyDataSetChanged();
        }
        // Code 2 comes from the detail screen opened by PatientListToMyActivity. Each item with
        // the same id gets card, phone and sex copied from the result, and the name is left as it
        // was.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            PatientData p = (PatientData) data.getSerializableExtra("data");
            for (PatientData item : datas) {
                if (item.getId().equals(p.getId())) {
                    item.setCard(p.getCard());
                    item.setPhone(p.getPhone());
                    item.setSex(p.sex);
                }
            }
            patientAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Protected so subclasses can switch long press on or off in setListViewLongClick.
     */
    protected ListView listView;
    /**
     * Replaced whenever the list request succeeds, or when onActivityResult creates the first
     * list.
     */
    private PatientListAdapter patientAdapter;

    /**
     * Shows each patient's name in one row, with alternating background colors by position.
     */
    public class PatientListAdapter extends CustomListAdapter<PatientData> {

        public PatientListAdapter(Context context, List<PatientData> data) {
            super(context, data);
        }

        /**
         * A null mData is ignored. No redraw happens here, so callers must call
         * notifyDataSetChanged afterwards, as the delete callback does.
         */
        public void delItem(int position) {
            if (mData != null) {
                mData.remove(position);
            }
        }

        /**
         * This field is overwritten on every getView call, so it only ever refers to the last row
         * bound.
         */
        private TextView patientTextView;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and a new row is inflated only when none is
            // supplied.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_patient_list, null);
            }
            patientTextView = (TextView) convertView.findViewById(R.id.patient_name);
            PatientData patient = (PatientData) getItem(position);
            patientTextView.setText(patient.getName());

            // For example, positions 0, 2 and 4 get list_item_bg2, while positions 1 and 3 keep
            // list_item_bg1.
            int color = convertView.getResources().getColor(R.color.list_item_bg1);
            if (position % 2 == 0) {
                color = convertView.getResources().getColor(R.color.list_item_bg2);
            }
            convertView.setBackgroundColor(color);
            return convertView;
        }
    }
}
