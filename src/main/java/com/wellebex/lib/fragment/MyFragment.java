/*
 * Builds the account page from a layout of rows plus a sign-out button. onCreateView looks up the
 * views, picks from app config and the stored user type which rows show, and makes this fragment
 * their click listener. onClick tells rows apart by reference. Some rows open their screen at
 * once; the others first send a request through CloudUtils and open the screen from the success
 * callback with the reply JSON as its string argument, showing the reply's "msg" on failure. Every
 * branch uses mParent, which onCreateView sets.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.KnowledgeArticleListActivity;
import com.wellebex.lib.activity.gh.DoctorListActivity;
import com.wellebex.lib.activity.gh.RegisterListActivity;
import com.wellebex.lib.activity.medreport.HistoryReportActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.patient.PatientListToMyActivity;
import com.wellebex.lib.activity.user.UserPasswordActivity;
import com.wellebex.lib.activity.user.UserPersonalActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	 
	/**
	 * Row views found in onCreateView; onClick compares the clicked view against them by
	 * reference, so a row with no listener set never reaches a branch.
	 */
	private RelativeLayout lytFriends, lytPersonal, lytRecord, lytKnowledge, lytDoctor, lytPassword, lytReport, lytHistoryReport, lytPatient;
	private Button btnSignout;

	@Override
	public void onClick(View v) {
		if(v == lytFriends) {
			try {
				JSONObject jsonReq = new JSONObject();
				// The request code picks the server call; the reply (its "image" object, "url" and
				// "appId") becomes the invite screen's argument.
				jsonReq.put("request_type", RequestConstants.REQUEST_FRIENDS_INVITATION);
				CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mParent, JsonUtils.getStr(json, "msg"));

					}
					
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						try {
							// The invite screen opens only when the reply has result true and an
							// "image" object; any other success reply ends in the failure message
							// below.
							boolean bRet = JsonUtils.getBoolean(json, "result", false);
							if(bRet) {
								JSONObject jsonImage = JsonUtils.getJson(json, "image");
								if(jsonImage != null) {
									mParent.openActivity(mParent.makeStyle(FriendsActivity.class, ModuleConstants.MODULE_TYPE_USER, "邀请好友", "back", "返回", null, null),
											json.toString());
									// Returning here skips the failure message that follows the
									// checks.
									return;	
								}
							}
							
							MessageUtils.showMessage(mParent, "获取邀请二维码失败！"); 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(v == lytPersonal) {
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_DETAIL);
				CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mParent, JsonUtils.getStr(json, "msg"));
					}
					
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						// This handler, like the knowledge and doctor ones, passes the reply on
						// without checking its result flag.
						mParent.openActivity(mParent.makeStyle(UserPersonalActivity.class, ModuleConstants.MODULE_TYPE_USER, "个人信息", "back", "返回", null, null),
								json.toString());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else if(v == lytRecord) {
			// Record, password, report and patient rows send no request and open their screen with
			// a null argument.
			mParent.openActivity(mParent.makeStyle(RegisterListActivity.class, ModuleConstants.MODULE_TYPE_USER, "预约记录", "back", "返回", null, null),
					null);
		} else if(v == lytPassword) {
			mParent.openActivity(mParent.makeStyle(UserPasswordActivity.class, ModuleConstants.MODULE_TYPE_USER, "修改密码", "back", "返回", null, null),
					null);
		} else if(v == lytKnowledge){	
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_LIST);
				CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mParent, JsonUtils.getStr(json, "msg"));
					}
					
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						mParent.openActivity(mParent.makeStyle(KnowledgeArticleListActivity.class, ModuleConstants.MODULE_TYPE_USER, "我的百科", "back", "返回", null, null),
								json.toString());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(v == lytDoctor) {
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_MY_DR_STORES_LIST);
				CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mParent, JsonUtils.getStr(json, "msg"));
					}
					
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						mParent.openActivity(mParent.makeStyle(DoctorListActivity.class, ModuleConstants.MODULE_TYPE_USER, "我的医生", "back", "返回", null, null),
								json.toString());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		else if(v == btnSignout) {
			// Sign-out clears the session through UserManager, then stores the default patient
			// type and an empty password before closing the parent activity; with that type
			// stored, the password row is shown the next time onCreateView runs.
			UserManager.userSignout(mParent);
			
		UserManager.setUserType(mParent, UserConstants.USER_TYPE_PATIENT_DEF);
		UserManager.setPassword(mParent, "");
		mParent.finish();
		
		} else if(v == lytReport) {
			// Report and history report screens get module type 0 rather than
			// ModuleConstants.MODULE_TYPE_USER.
			mParent.openActivity(mParent.makeStyle(ReportActivity.class, 0, "报告单", "back", "返回", null, null),
					null);
		} else if(v == lytHistoryReport) {
			try {
				// Only this request carries a request_entity, here an empty object.
				JSONObject jsonEntity = new JSONObject();
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_HISTTORY_REPORT_LIST);
				jsonReq.put("request_entity", jsonEntity);
				CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mParent, JsonUtils.getStr(json, "msg"));
					}
					
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						mParent.openActivity(mParent.makeStyle(HistoryReportActivity.class, 0, "历史报告单", "back", "返回", null, null),
								json.toString());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else if(v == lytPatient){
			// Reachable only when the enable_patient parameter gave this row its listener in
			// onCreateView.
			mParent.openActivity(mParent.makeStyle(PatientListToMyActivity.class, 2, "患者信息列表", "back", "返回", null, "新增"),
					null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		
		// Stored before any listener is attached; every click branch and callback uses it for
		// requests, messages and navigation.
		mParent = (BaseActivity)getActivity();
		// All lookups and setup share one try with an empty catch: an exception stops the
		// remaining steps, and the view is still returned with whatever listeners were set by
		// then.
		try {
			lytPatient = (RelativeLayout) view.findViewById(R.id.fragment_my_patient_layout);
			lytFriends = (RelativeLayout)view.findViewById(R.id.fragment_my_friends_layout);
			lytPersonal = (RelativeLayout)view.findViewById(R.id.fragment_my_personal_layout);
			lytRecord = (RelativeLayout)view.findViewById(R.id.fragment_my_record_layout);
			lytPassword = (RelativeLayout)view.findViewById(R.id.fragment_my_password_layout);
			lytKnowledge = (RelativeLayout)view.findViewById(R.id.fragment_my_knowledge_layout);
			lytDoctor = (RelativeLayout)view.findViewById(R.id.fragment_my_doctor_layout);
			lytReport = (RelativeLayout)view.findViewById(R.id.fragment_my_report_layout);
			lytHistoryReport = (RelativeLayout)view.findViewById(R.id.fragment_my_history_report_layout);
			
			btnSignout = (Button)view.findViewById(R.id.fragment_my_signout_button);
			
			lytFriends.setOnClickListener(this);
			lytPersonal.setOnClickListener(this);
			lytRecord.setOnClickListener(this);

            // The patient row is made visible and clickable, and gets its listener, only when the
            // version parameter enable_patient is set.
            if (AppConfig.isVersionParam(mParent, "enable_patient")){
            	lytPatient.setVisibility(View.VISIBLE);
            	lytPatient.setClickable(true);
            	lytPatient.setOnClickListener(this);

            }
			
		    // Only the default patient user type gets the password row; for any other type the row
		    // is GONE and has no listener.
		    if (UserManager.getUserType(getActivity())==UserConstants.USER_TYPE_PATIENT_DEF){
			   lytPassword.setVisibility(View.VISIBLE);
			   lytPassword.setClickable(true);
			   lytPassword.setOnClickListener(this);
		    }
		    else{
		    	lytPassword.setVisibility(View.GONE);
		    }
            // The record row keeps the listener set above, but a GONE view takes no clicks.
            if (!AppConfig.isRegistrationRecordEnabled(mParent)) {
                lytRecord.setVisibility(View.GONE);
            }
            
			lytKnowledge.setOnClickListener(this);
			lytDoctor.setOnClickListener(this);
			lytReport.setOnClickListener(this);
			lytHistoryReport.setOnClickListener(this);
			btnSignout.setOnClickListener(this);
	
			btnSignout.setTextColor(getResources().getColor(R.color.newui_btncolor));
			
			// Without body guide the history report row is hidden and one row gets a corner
			// drawable: the personal row when the password row is GONE, otherwise the password
			// row. This reads the visibility set by the user-type test above, so that test must
			// run first.
			if(!AppConfig.isBodyGuideEnabled(mParent)) {
				lytHistoryReport.setVisibility(View.GONE);
				
				if (lytPassword.getVisibility()==View.GONE){
					lytPersonal.setBackgroundResource(R.drawable.selector_corner_frame);
					
				}else{
					lytPassword.setBackgroundResource(R.drawable.selector_corner_frame_bottom);	
				}
				
			}	//历史报告单
		} catch (Exception e) {}
		return view;
	}

}
