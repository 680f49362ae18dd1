/*
 * Shows a page of module tiles and sends each tap to its own screen: the appointment notice,
 * report lookup, queue calling, fee lookup, health-check packages or the symptom checker. onClick
 * matches the tapped view by identity and calls a helper, which calls openActivity on the parent
 * with a style from makeStyle and an optional JSON payload string. onCreateView must run first,
 * because it fills the view fields that onClick compares against.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.free.FreeEnterActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.activity.registration.symptom.SymptomCheckerActivity;
import com.wellebex.lib.activity.report.ReportEnterActivity;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class MainUIPageFragmentOne extends BaseFragment implements View.OnClickListener{
	
	private View mRegisterModule;
	private View mGetReport;
	private View mLineCell;
	private View mSearchFree;
	private View mTj;
	private View mGoodBirthModule;
	
	/**
	 * Uses separate if checks instead of else-if. The module views are distinct objects, so at
	 * most one branch runs per tap.
	 */
	@Override
	public void onClick(View v) {
		if (v == mGoodBirthModule) {
			requestCancer();
		} 
		if (v == mRegisterModule) {
			requestRegister(2);
		} 
		
		if (v == mGetReport) {
			requestGetReport();
		} 
		if (v == mLineCell) {
			requestLineCell();
		} 
		if (v == mSearchFree) {
			requestSearchFree();
		} 
		if(v == mTj){
			requestTj();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View mainView = inflater.inflate(R.layout.fragment_page_module_one,
				container, false);

		mGoodBirthModule = mainView
				.findViewById(R.id.mui_module_goodbirth);
		mGoodBirthModule.setOnClickListener(this);
		mRegisterModule = mainView
				.findViewById(com.wellebex.medclientuikit.R.id.mui_module_register);
		mRegisterModule.setOnClickListener(this);
		mGetReport = mainView
				.findViewById(R.id.mui_module_report);
		mGetReport.setOnClickListener(this);
		mLineCell = mainView
				.findViewById(R.id.mui_module_linecell);
		mLineCell.setOnClickListener(this);
		
		mSearchFree = mainView
				.findViewById(R.id.mui_module_searchfree);
		mSearchFree.setOnClickListener(this);
		mTj = mainView.findViewById(R.id.mui_module_tj);
		mTj.setOnClickListener(this);
		
		return mainView;
	}

	/**
	 * Opens the health-check package screen directly with a null payload.
	 */
	private void requestTj() {
		mParent.openActivity(mParent.makeStyle(TjEnterActivity.class, 0,
				"体检套餐", "back", "返回", null, null), null);
	}

	/**
	 * Opens the symptom checker with the payload {"media_name":20} and a second header button
	 * whose action is "config". If put throws, the exception is swallowed and nothing opens.
	 */
	private void requestCancer() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("media_name", 20);
			mParent.openActivity(mParent.makeStyle(SymptomCheckerActivity.class, 0, "智能导诊", "back",
					"返回","config","设置"), jsonData.toString());
		} catch (Exception e) {
		}
	}
	/**
	 * The module argument is not read. Every call opens HospitalRegisterIntroActivity with
	 * {"flag":1} as its payload, using the host activity cast to BaseActivity.
	 */
	private void requestRegister(final int module) {
		final BaseActivity context = (BaseActivity) getActivity();
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "flag", 1);
		context.openActivity(context.makeStyle(
				HospitalRegisterIntroActivity.class,
				0, "预约须知", "back", "返回", null, null), jsonReq.toString());
	}

	/**
	 * Opens the report entry screen with the MODULE_TYPE_GETREPORT module type and no payload.
	 */
	private void requestGetReport() {
		mParent.openActivity(mParent.makeStyle(ReportEnterActivity.class, ModuleConstants.MODULE_TYPE_GETREPORT,
				"查报告单", "back", "返回", null, null), null);
	}

	/**
	 * Opens CellSystemEnterValiCardActivity with module type 17 and no payload.
	 */
	private void requestLineCell() {
		mParent.openActivity(mParent.makeStyle(
				CellSystemEnterValiCardActivity.class, 17, "就诊叫号", "back",
				"返回", null, null), null);
	}

	/**
	 * Opens FreeEnterActivity with the MODULE_TYPE_SEARCHFREE module type and no payload.
	 */
	private void requestSearchFree() {
		mParent.openActivity(mParent.makeStyle(FreeEnterActivity.class, ModuleConstants.MODULE_TYPE_SEARCHFREE,
				"费用查询", "back", "返回", null, null), null);
	}
	
	/**
	 * Requests the knowledge-base list with operation_type 4 and opens KnowledgeMainActivity with
	 * the response JSON. On failure the msg field is shown.
	 */
	private void requestHealthpedia() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_KB_LIST);
			jsonReq.put("operation_type", 4);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							mParent.openActivity(mParent.makeStyle(
									KnowledgeMainActivity.class, ModuleConstants.MODULE_TYPE_KB, "健康百科",
									"back", "返回", null, null), json.toString());

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
