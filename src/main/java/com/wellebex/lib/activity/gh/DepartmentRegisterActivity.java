/*
 * Shows one department's location and details in a list header, with its schedule slots below, and
 * leads the user into registration. renderContentView parses the department from the incoming
 * "data" string, fills the header and picks a title from the module type, then calls
 * isRegisterType. That server call returns type 0, which loads the schedule list through
 * loadListView, or type 1 with a phone number, which replaces parts of the header with a
 * phone-booking button. Tapping a free slot calls onlineRegister. It sends the user to phone
 * verification, the submit screen or sign-in. The booking button carries id 111 and the number in
 * its tag, and onClick turns these into a call intent.
 */
package com.wellebex.lib.activity.gh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.registration.RegisterSubmitActivity;
import com.wellebex.lib.activity.user.ModifyPhoneActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DepartmentData;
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
import org.json.JSONObject;

public class DepartmentRegisterActivity extends BaseActivity implements View.OnClickListener {

	private StepView stepView;
	private View headerView;
	private TextView textTime, textAddress, textDetail;
	private ListView listView;

	/**
	 * Stays null if parsing the incoming data fails, and loadListView then does nothing.
	 */
	private DepartmentData depData;
	
	/**
	 * Only set for registration minor types 1 and 2 or the department module; otherwise null when
	 * passed to the submit screen.
	 */
	private String strTitle;
	
	/**
	 * Binds each ScheduleData to an item_schedule row showing date, day, shift icon, cost,
	 * remaining count and state icon.
	 */
	public class RegisterAdapter extends CustomListAdapter<ScheduleData> {

		public RegisterAdapter(Context context, List<ScheduleData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only the first use inflates the layout, with
			// no parent.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_schedule, null);
			}
			
			TextView data = (TextView)convertView.findViewById(R.id.item_schedule_date);
			TextView day = (TextView)convertView.findViewById(R.id.item_schedule_day);
			ImageView shift = (ImageView)convertView.findViewById(R.id.item_schedule_shift);
			TextView cost = (TextView)convertView.findViewById(R.id.item_schedule_cost);
			TextView remain = (TextView)convertView.findViewById(R.id.item_schedule_remain);
			ImageView state = (ImageView)convertView.findViewById(R.id.item_schedule_state);
			
			ScheduleData scheduleData = getItem(position);
			
			data.setText(scheduleData.getDate());	
			day.setText(scheduleData.getDay());	
			
			// The up and all-day shifts share the schedule_up icon; any other value leaves the
			// image view unchanged.
			switch (scheduleData.getShift()) {
			case ScheduleConstants.SCHEDULE_SHIFT_UP:
				shift.setImageResource(R.drawable.schedule_up);
				break;
				
			case ScheduleConstants.SCHEDULE_SHIFT_DOWN:
				shift.setImageResource(R.drawable.schedule_down);
				break;
				
			case ScheduleConstants.SCHEDULE_SHIFT_ALL:
				shift.setImageResource(R.drawable.schedule_up);
				break;

			default:
				break;
			}
			
			cost.setText("￥" + scheduleData.getCost());	
			remain.setText(String.valueOf(scheduleData.getRemain()));		
			
			// Free slots show the order icon and full slots the full icon; other states leave the
			// image unchanged.
			switch (scheduleData.getState()) {
			case ScheduleConstants.SCHEDULE_STATE_FREE:
				state.setImageResource(R.drawable.schedule_order);
				break;
				
			case ScheduleConstants.SCHEDULE_STATE_FULL:
				state.setImageResource(R.drawable.schedule_full);
				break;
				
			default:
				break;
			}
			
			return convertView;
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_dep_reg);

		stepView = (StepView) findViewById(R.id.dep_reg_step_view);

		headerView = (View) LayoutInflater.from(this).inflate(R.layout.activity_dep_reg_heaer, null);

		textTime = (TextView) headerView.findViewById(R.id.dep_reg_time_text);
		textAddress = (TextView) headerView.findViewById(R.id.dep_reg_address_text);
		textDetail = (TextView) headerView.findViewById(R.id.dep_reg_detail_text);

		listView = (ListView) findViewById(R.id.dep_reg_listview);
		
		// The header is added before any adapter, so the list wraps its adapter in a
		// HeaderViewListAdapter, and row positions are shifted by one.
		listView.addHeaderView(headerView);
		if (ModuleConstants.MODULE_TYPE_REG==getModuleMajorType()) {
			stepView.setVisibility(View.VISIBLE);
			// Minor type 1 is "普通挂号" and 2 is "专家挂号"; other minor types leave strTitle unset.
			if (1==getModuleMinorType()) {
				strTitle = "普通挂号";
			}
			else if (2==getModuleMinorType()) {
				strTitle = "专家挂号";
			}
		}
		else if (ModuleConstants.MODULE_TYPE_DEP==getModuleMajorType()){
			stepView.setVisibility(View.GONE);
			strTitle = "挂号";
		}
		
		try {
			// The department arrives as a JSON string under "data" and must be parsed a second
			// time.
			String strData = JsonUtils.getStr(data, "data");
			
			JSONObject jsonData = new JSONObject(strData);
			
			depData = new DepartmentData(jsonData);
	
			textTime.setText(depData.getScheduleTime());
			textAddress.setText("[门诊位置]\n" + depData.getAddress());
			textDetail.setText("[科室介绍]\n" + depData.getDetail());
			
			// Runs only after depData is set, which loadListView needs.
			isRegisterType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void isRegisterType() {
		try {
			JSONObject jsonReq = new JSONObject();
			
			jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);
							
			CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
				protected void onSuccess(int statusCode, JSONObject json) {				
					try {
						int type = JsonUtils.getInt(json, "type");
						
						// 0 means online booking with a schedule list and 1 means phone booking;
						// other values change nothing.
						if(type==0){
							//加载列表数据
							loadListView();
						} else if (1 == type) {
							String strNumber = JsonUtils.getStr(json, "tel");
							if (strNumber!=null && strNumber.length()>0) {
								//加载电话号码
								loadNumberView(strNumber);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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

	void loadNumberView(String strNumber) {
		
		// ListView only draws its header once an adapter is set; this one gets no schedule data.
		listView.setAdapter(new RegisterAdapter(this, null));
			
		//去找相关父布局，子View
		LinearLayout line= (LinearLayout)headerView.findViewById(R.id.gh_linearLayout_header);
        // Both header sections are emptied and hidden, so only the booking button remains in the
        // sub layout.
        line.removeAllViews();
        line.setVisibility(View.GONE);
			
		LinearLayout padding= (LinearLayout)headerView.findViewById(R.id.gh_linearLayout_padding);
        padding.removeAllViews();
        padding.setVisibility(View.GONE);
			
		// 创建布局
		LinearLayout all = (LinearLayout) headerView.findViewById(R.id.dep_reg_linearLayout_sub);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		RelativeLayout relatView = new RelativeLayout(this);
		relatView.setLayoutParams(lp);
		all.addView(relatView);
			
		Button bt1 = new Button(this);
		bt1.setBackgroundResource(R.drawable.uikit_selector_button);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The margin, padding and text size here are raw numbers rather than resource dimensions.
		rl.topMargin = 40;
		bt1.setLayoutParams(rl);
		bt1.setPadding(50, 10, 50, 10);
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(R.color.newui_lightcolor);
		if (csl != null) {
			bt1.setTextColor(csl);
		}
		// onClick recognises the button by id 111, and the tag holds the number it will dial.
		bt1.setId(111);
		bt1.setText("电话预约");
		bt1.setTag(strNumber);
		bt1.setTextSize(18);
		bt1.setOnClickListener(this);
		relatView.addView(bt1);
	}
	
	void loadListView() {
		
		if (depData != null) {

			try {
				JSONObject jsonReq = new JSONObject();
				
				// Requests the schedule for this department, sending the department's JSON as the
				// entity.
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_SHCEDULE);
				jsonReq.put("request_entity", depData.toJson());		
				
				CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
					protected void onSuccess(int statusCode, JSONObject json) {				
						try {
							List<ScheduleData> listData = new ArrayList<ScheduleData>();

							JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
							
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each array element is cast to JSONObject and becomes one
								// ScheduleData row, in server order.
								JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
								
								ScheduleData shData = new ScheduleData(jsonObject);
								
								listData.add(shData);
							}

		
							listView.setAdapter(new RegisterAdapter(DepartmentRegisterActivity.this, listData));
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Registered right after the request is sent, whether or not the schedule ever loads.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {						
	
						// Because of the header view, the list's adapter is the wrapper, and the
						// RegisterAdapter has to be unwrapped from it.
						HeaderViewListAdapter rv = (HeaderViewListAdapter)parent.getAdapter();
						
						RegisterAdapter regAdapter = (RegisterAdapter) rv.getWrappedAdapter();
						
						// 列表带有头部视图，位置需减一
						final ScheduleData shData = regAdapter.getItem(position-1);
						
						if (shData != null) {
							// Only free slots go on to registration; any other state shows a
							// message asking for another time slot.
							if (ScheduleConstants.SCHEDULE_STATE_FREE==shData.getState()) {
								onlineRegister(shData);
							}
							else {
								MessageUtils.showMessage(DepartmentRegisterActivity.this, "该时间段不可预约，请选择别的时间段！");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Re-asks the server for the registration type for one slot. Type 0 books online, and type 1
	 * with a non-empty number opens a call dialog.
	 */
	void getRegisterType(final ScheduleData shData) {
		try {
			JSONObject jsonReq = new JSONObject();
			
			jsonReq.put("request_type", RequestConstants.REQUEST_REG_TYPE);
							
			CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
				protected void onSuccess(int statusCode, JSONObject json) {				
					try {
						int type = JsonUtils.getInt(json, "type");
						
						if(type==0){
							onlineRegister(shData);
						} else if (1 == type) {
							String strNumber = JsonUtils.getStr(json, "tel");
							if (strNumber!=null && strNumber.length()>0) {
								callRegister(strNumber);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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

	void onlineRegister(ScheduleData shData) {
		try {
			JSONObject jsonData = new JSONObject();
			// The slot is passed on under "schedule_data" in every branch below.
			jsonData.put("schedule_data", shData.toJson());

			if (UserManager.isSignin(this)) {

				// A QQ patient with no phone on record must verify one first. The verification
				// screen is opened for result with request code 4, and registration does not
				// continue here.
				if (UserConstants.USER_TYPE_PATIENT_QQ==UserManager.getUserType(mThis) && UserManager.getPhone(mThis)==null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("验证手机号");
					builder.setMessage("您的手机号未验证，请先验证！");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openActivityForResult(4, makeStyle(ModifyPhoneActivity.class, mModuleType, "验证手机", "back", "返回",
											null, null), null);
						}
					});
					builder.create().show();
				}
				else {
					openActivity(makeStyle(RegisterSubmitActivity.class, mModuleType, strTitle, "back", "返回",
						"list", "选择患者"), jsonData.toString());
				}
			} else {
				// When not signed in, the submit screen's class name is added under
				// "start_activity", and the whole payload goes to the sign-in screen.
				jsonData.put("start_activity", RegisterSubmitActivity.class.getName());
				openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null),
					jsonData.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void callRegister(String strNumber) {
		CallDialog cd = new CallDialog(this, strNumber);
		cd.show();
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case 111:
			Button bu = (Button)v;
			// ACTION_CALL dials straight away without a confirm step and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel:" + bu.getTag().toString()));
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
}
