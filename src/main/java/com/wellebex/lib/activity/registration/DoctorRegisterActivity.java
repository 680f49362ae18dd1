/*
 * Shows one doctor's profile, built from the JSON string passed in under "data", and drives that
 * doctor's favorite toggle and registration flow. When a user is signed in, a status request sets
 * the favorite flag and the right title button. For expert doctors, the server's registration type
 * decides the layout: type 0 loads a clickable schedule list and type 1 shows a phone-booking
 * button. Clicking a free schedule row asks for the registration type again, then opens online
 * submission (through sign-in if needed) or a call dialog. The drData field, set once in
 * renderContentView, is the entity sent with every later request.
 */
package com.wellebex.lib.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.ConsultationListActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.ui.dialog.CallDialog;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the phone-booking button built in loadNumberView, which
 * onClick recognises by its id.
 */
public class DoctorRegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = DoctorRegisterActivity.class.getSimpleName();

    private DepartmentData depData;
    private StepView stepView;
    private ListView listView;
    private ImageView imgDoctor;
    private TextView txtName;
    private TextView txtUnit;
    private TextView txtTitle;
    private TextView txtContent;
    private ImageButton mViewDoctorIntro;
    /**
     * Mirrors the server's favorite state for this doctor and chooses between the add and delete
     * requests in clickRightButton. It is set from the status reply and after each successful add
     * or delete, and it starts false, so a click before the status reply arrives sends an add.
     */
    private boolean isStores=false;

    /**
     * Stays null until renderContentView parses params. openConsultationList and clickRightButton
     * call it without a null check, while loadListView guards against null, so a parse failure
     * leaves only the schedule path protected.
     */
    private DoctorData drData=null;

    /**
     * Binds each ScheduleData to an item_schedule row, mapping the shift and state constants to
     * drawables.
     */
    public class DoctorRegisterAdapter extends CustomListAdapter<ScheduleData>{
        public DoctorRegisterAdapter(Context context,List<ScheduleData> data){
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and only inflates a new one when none is offered.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_schedule, null);
            }
            TextView data=(TextView)convertView.findViewById(R.id.item_schedule_date);
            TextView day=(TextView)convertView.findViewById(R.id.item_schedule_day);
            ImageView shift=(ImageView)convertView.findViewById(R.id.item_schedule_shift);
            TextView cost=(TextView)convertView.findViewById(R.id.item_schedule_cost);
            TextView remain=(TextView)convertView.findViewById(R.id.item_schedule_remain);
            ImageView state=(ImageView)convertView.findViewById(R.id.item_schedule_state);

            ScheduleData scheduleData=(ScheduleData)getItem(position);
            data.setText(scheduleData.getDate());
            day.setText(scheduleData.getDay());
            // SHIFT_UP and SHIFT_ALL both show schedule_up. Any other value sets no image, so a
            // recycled row keeps the image it already had.
            switch (scheduleData.getShift()){
                case ScheduleConstants.SCHEDULE_SHIFT_UP:shift.setImageResource(R.drawable.schedule_up);break;
                case ScheduleConstants.SCHEDULE_SHIFT_DOWN:shift.setImageResource(R.drawable.schedule_down);break;
                case ScheduleConstants.SCHEDULE_SHIFT_ALL:shift.setImageResource(R.drawable.schedule_up);break;
                default:break;
            }

            // Prefixes the cost with the yuan sign through string concatenation, so a cost of 50
            // shows as "￥50".
            cost.setText("￥"+scheduleData.getCost());
            // String.valueOf turns the count into text, because an int passed straight to setText
            // would be read as a resource id.
            remain.setText(String.valueOf(scheduleData.getRemain()));
            // Only SCHEDULE_STATE_FREE gets the order icon, and it is also the only state the item
            // click handler lets through to registration.
            switch (scheduleData.getState()){
                case ScheduleConstants.SCHEDULE_STATE_FREE:state.setImageResource(R.drawable.schedule_order);break;
                case ScheduleConstants.SCHEDULE_STATE_FULL:state.setImageResource(R.drawable.schedule_full); break;
                case ScheduleConstants.SCHEDULE_STATE_STOP:state.setImageResource(R.drawable.schedule_stop); break;
                default:break;
            }
            return convertView;
        }
    }

    /**
     * Packs the doctor's id, name and avatar URL into a JSON string that becomes the params of
     * ConsultationListActivity. It needs drData to be set already.
     */
    private void openConsultationList(){
        JSONObject json =new JSONObject();
        try {
            json.put("doctor_id",drData.getID());
            json.put("doctor_name",drData.getName());
            json.put("doctor_avatar_url",drData.getImage());
            openActivity(makeStyle(ConsultationListActivity.class,0,"专家咨询","back","返回",null,null),json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject params) {
        addMainView(R.layout.activity_dr_reg);
        stepView=(StepView)findViewById(R.id.dr_reg_step_view);
        listView=(ListView)findViewById(R.id.register_listview);
        imgDoctor=(ImageView)findViewById(R.id.doctor_imageview);
        txtName=(TextView)findViewById(R.id.doctor_name);
        txtUnit=(TextView)findViewById(R.id.doctor_unit);
        txtTitle=(TextView)findViewById(R.id.doctor_title);
        txtContent=(TextView)findViewById(R.id.doctor_content);
        mViewDoctorIntro =(ImageButton) findViewById(R.id.doctor_view_intro);

        // Toggles the doctor's detail text between visible and gone on each tap of the intro
        // button.
        mViewDoctorIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtContent.getVisibility() == View.GONE){
                    txtContent.setVisibility(View.VISIBLE);
                }else{
                    txtContent.setVisibility(View.GONE);
                }
            }
        });

        View zjzx=findViewById(R.id.register_dr_zjzx);
        zjzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConsultationList();
            }
        });

        // The consultation entry stays visible unless the app config turns consultation off.
        if (false==AppConfig.isConsultationEnabled(this)){
            zjzx.setVisibility(View.GONE);
        }

        // The step indicator only appears when this screen is opened under the registration module
        // type.
        if(ModuleConstants.MODULE_TYPE_REG == getModuleMajorType() ){
            stepView.setVisibility(View.VISIBLE);
        }
        else{
            stepView.setVisibility(View.GONE);
        }

        try{
            // The doctor arrives as a JSON string under "data" and is parsed a second time here.
            // Any exception in this block skips the favorite setup and the schedule setup
            // together.
            String strData=JsonUtils.getStr(params,"data");
            JSONObject jsonData=new JSONObject(strData);
            drData=new DoctorData(jsonData);

            txtName.setText(drData.getName());
            txtUnit.setText(drData.getDepName());
            txtTitle.setText(drData.getTitle());
            txtContent.setText(drData.getDetail());

            CloudUtils.downloadDoctorImage(this, drData.getImage(), imgDoctor, R.drawable.dr_list_item_image);

            // Only a signed-in user gets a status request. A "status" of 0 means not a favorite,
            // and any other value means favorite. A signed-out user sees the unfavorite button
            // without any request.
            if(UserManager.isSignin(this)) {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_STATUS);
                jsonReq.put("request_entity", drData.toJson());
                CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (JsonUtils.getInt(response, "status") == 0){
                                isStores=false;
                                setRightButton("unfavorite", "未收藏");
                            }
                            else{
                                isStores = true;
                                setRightButton("favorite", "收藏");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject errorResponse) {
                        MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                    }
                });
            }else {
                setRightButton("unfavorite", "未收藏");
            }

            //专家医生时查询挂号方式
            if ( drData.getExpert() == 1 ){
                isRegisterType();
            }else{
                    //非专家医生时移除排班视图
                LinearLayout sub_all = (LinearLayout) findViewById(R.id.sub_all_doctor_linearLayout);
                sub_all.removeAllViews();
                sub_all.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server how registration works. Type 0 loads the schedule list, and type 1 builds
     * the phone-booking button, but only when a non-empty "tel" came back. Any other type, or an
     * empty number, leaves the screen unchanged.
     */
    void isRegisterType(){
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int type = JsonUtils.getInt(response, "type");
                        if (type == 0) {
                            loadListView();
                        } else if (1 == type) {
                            String strNumber = JsonUtils.getStr(response, "tel");
                            if (null != strNumber && strNumber.length() > 0) {
                                loadNumberView(strNumber);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Empties and hides the schedule container, then adds a RelativeLayout holding one booking
     * button to the doctor detail layout. The phone number travels on the button's tag.
     */
    void loadNumberView(String strNumber){
        //画布清空
        LinearLayout sub_all=(LinearLayout) findViewById(R.id.sub_all_doctor_linearLayout);
        sub_all.removeAllViews();
        sub_all.setVisibility(View.GONE);

        LinearLayout all=(LinearLayout) findViewById(R.id.doctor_register_detail);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        RelativeLayout relatView = new RelativeLayout(this);
        relatView.setLayoutParams(lp);
        all.addView(relatView);

        Button bt1 = new Button(this);
        bt1.setBackgroundResource(R.drawable.uikit_selector_button);
        RelativeLayout.LayoutParams rl= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setMargins(10, 0, 10, 0);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.topMargin=40;
        bt1.setLayoutParams(rl);
        bt1.setPadding(50, 10, 50, 10);
        // The colour state list is applied first, but the setTextColor call further down replaces
        // it, so that later call decides the final colour.
        Resources resource = getBaseContext().getResources();
        ColorStateList csl = resource.getColorStateList(R.color.uikit_btn_text);
        if(csl != null) {
            bt1.setTextColor(csl);
        }
        // This id must match the case in onClick, which is how the click is recognised as the
        // booking button.
        bt1.setId(111);
        bt1.setText("电话预约");
        bt1.setTextColor(getResources().getColor(R.color.newui_lightcolor));
        bt1.setTag(strNumber);
        bt1.setTextSize(18.0f);
        bt1.setOnClickListener(this);
        relatView.addView(bt1);
    }

    /**
     * Requests this doctor's schedule and fills the list when the reply comes back. The item click
     * listener is attached at once, before the reply arrives. A click on a free row starts
     * getRegisterType, and any other state only shows a message.
     */
    void loadListView(){
        if (null != drData) {
            try {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_DR_SHCEDULE);
                jsonReq.put("request_entity", drData.toJson());
                CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // The list is built in full before the adapter is set, so an exception
                            // on any item skips setting the adapter.
                            List<ScheduleData> listData = new ArrayList<ScheduleData>();
                            JSONArray jsonArray = JsonUtils.getJsonArray(response, "items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                ScheduleData shData = new ScheduleData(jsonObject);
                                listData.add(shData);
                            }
                            listView.setAdapter(new DoctorRegisterAdapter(DoctorRegisterActivity.this, listData));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    protected void onFailure(int statusCode, JSONObject errorResponse) {
                        MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The cast holds because this list is only ever given a
                            // DoctorRegisterAdapter, in the success handler above.
                            DoctorRegisterAdapter regAdapter = (DoctorRegisterAdapter) parent.getAdapter();
                            ScheduleData shData = (ScheduleData) regAdapter.getItem(position);
                            if (ScheduleConstants.SCHEDULE_STATE_FREE == shData.getState()) {
                                getRegisterType(shData);
                            } else {
                                MessageUtils.showMessage(DoctorRegisterActivity.this, "该时间段不可预约，请选择别的时间段！");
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
    }
    /**
     * Requests the registration type again at click time, so the current server setting decides
     * the path. Type 0 registers online with the clicked schedule, and type 1 opens the call
     * dialog with a non-empty "tel". Any other reply does nothing.
     */
    void getRegisterType(final ScheduleData shData){
        try{
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject response){
                    try {
                        int type= JsonUtils.getInt(response,"type");
                        if(type==0){
                            onlineRegister(shData);
                        }
                        else if(type==1){
                            String strNumber=JsonUtils.getStr(response,"tel");
                            if(null != strNumber && strNumber.length() > 0)
                            callRegister(strNumber);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse){
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the schedule under "schedule_data". A signed-out user is sent to sign-in with the same
     * data plus RegisterSubmitActivity's class name under "start_activity".
     */
    void onlineRegister(ScheduleData shData){
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("schedule_data", shData.toJson());

            if (UserManager.isSignin(this)) {
                openActivity(makeStyle(RegisterSubmitActivity.class, mModuleType, "挂号", "back", "返回", "list", "选择患者"), jsonData.toString());
            } else {
                jsonData.put("start_activity", RegisterSubmitActivity.class.getName());
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This path shows a CallDialog, unlike the booking button, which starts ACTION_CALL directly
     * from onClick.
     */
    void callRegister(String strNumber) {
        new CallDialog(this, strNumber).show();
    }

    /**
     * Handles the right title button as a favorite toggle. isStores picks the delete or add
     * request, and the flag and label change only in the success handlers, so a failed request
     * leaves both as they were. A signed-out user goes to sign-in with "doctor_data" and this
     * class as "start_activity".
     */
    @Override
    public void clickRightButton(View v) {
        if (UserManager.isSignin(this)) {
            if (isStores) {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_DEL);
                    jsonReq.put("request_entity", drData.toJson());
                    CloudUtils.sendRequests(this,false,jsonReq,new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            MessageUtils.showMessage(mThis, "取消收藏成功！");
                            isStores = false;
                            setRightButton("unfavorite", "未收藏");
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject errorResponse) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_ADD);
                    jsonReq.put("request_entity", drData.toJson());
                    CloudUtils.sendRequests(mThis,false,jsonReq,new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            MessageUtils.showMessage(mThis, "添加收藏成功！");
                            isStores=true;
                            setRightButton("favorite", "收藏");
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject errorResponse) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("doctor_data", drData.toJson());
                jsonData.put("start_activity", DoctorRegisterActivity.class.getName());
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only id 111, the booking button, is handled. Its tag becomes a tel URI, so a tag of 12345
     * gives "tel:12345". ACTION_CALL dials directly and needs the CALL_PHONE permission at
     * runtime.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case 111:{
                Button bu=(Button)v;
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+bu.getTag().toString()));
                startActivity(intent);
            }break;
            default:break;
        }
    }
}
