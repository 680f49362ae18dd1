/*
 * Shows a page of four tappable module tiles and turns each tap into navigation. onCreateView
 * inflates the layout, keeps each tile in a field and registers the fragment as their click
 * listener. onClick compares the tapped view by reference and calls the matching request method.
 * The hospital, knowledge and department tiles first send a JSON request through CloudUtils. On
 * success they open a screen built with makeStyle and hand it the response as a string; on failure
 * they show the response's msg field, while the consult tile opens its screen directly with no
 * request.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.hospital.HospitalNavigationActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class MainUIPageFragmentTwo extends BaseFragment implements View.OnClickListener {

    private View mHospitalModule;

    private View mSpecialDepModule;

    private View mHealthpediaModule;

    private View mCancerModule;//专家咨询

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each tap runs only the request for the tile that was
        // tapped, as long as the four fields hold different views.
        if (v == mHospitalModule) {
            requestHospital();
        }
        if(v == mCancerModule){
            requestRegisterConsult(259);
        }
        if (v == mSpecialDepModule) {
            // Module 3 is passed on to makeStyle and, because it is not 2, picks the second of the
            // two titles in requestRegister.
            requestRegister(3);
        }
        if (v == mHealthpediaModule) {
            requestHealthpedia();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must contain all four ids looked up below, since each result is used at once
        // and a missing view fails with a NullPointerException.
        View frame = inflater.inflate(R.layout.fragment_page_module_two, container, false);

        mHospitalModule = frame.findViewById(com.wellebex.medclientuikit.R.id.mui_module_hospital);
        mHospitalModule.setOnClickListener(this);

        mSpecialDepModule = frame.findViewById(R.id.mui_module_specialdep);
        mSpecialDepModule.setOnClickListener(this);

        mHealthpediaModule = frame.findViewById(com.wellebex.medclientuikit.R.id.mui_module_healthpedia);
        mHealthpediaModule.setOnClickListener(this);

        mCancerModule = frame.findViewById(R.id.mui_module_cancer);
        mCancerModule.setOnClickListener(this);


        return frame;
    }

    private void requestHealthpedia() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_KB_LIST);
            jsonReq.put("operation_type", 4);

            // The callbacks read mParent when the reply arrives rather than when the request is
            // sent.
            CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, final JSONObject response) {
                    String style = mParent.makeStyle(KnowledgeMainActivity.class, ModuleConstants.MODULE_TYPE_KB, "健康百科", "back", "返回", null, null);
                    // The whole response is passed on as text, as the data argument of the opened
                    // screen.
                    mParent.openActivity(style, response.toString());
                }

                @Override
                protected void onFailure(int statusCode, final JSONObject response) {
                    MessageUtils.showMessage(mParent, JsonUtils.getStr(response, "msg"));
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only logged; nothing is sent and the user
            // sees no message.
            e.printStackTrace();
        }
    }

    private void requestHospital() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITAL);

            CloudUtils.sendRequests(mParent, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, final JSONObject response) {
                    String style = mParent.makeStyle(HospitalNavigationActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院导航", "back", "返回", null, null);
                    mParent.openActivity(style, response.toString());
                }

                @Override
                protected void onFailure(int statusCode, final JSONObject response) {
                    MessageUtils.showMessage(mParent, JsonUtils.getStr(response, "msg"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestRegister(final int module) {
        // The host activity is captured once and reused in both callbacks; it must be a
        // BaseActivity or the cast throws.
        final BaseActivity context = (BaseActivity) getActivity();
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);

            CloudUtils.sendRequests(context, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, final JSONObject response) {
                    // Example: module 3 gives the second title and module 2 the first; the same
                    // module value also becomes the style's module type.
                    context.openActivity(context.makeStyle(DepartmentListActivity2.class, module,
                            2 == module ? "预约挂号" : "医院介绍", "back", "返回", null, null),
                            response.toString());
                }

                @Override
                protected void onFailure(int statusCode, final JSONObject response) {
                    MessageUtils.showMessage(context, JsonUtils.getStr(response, "msg"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void requestRegisterConsult(final int module) {
        BaseActivity context = (BaseActivity)getActivity();
        // No request is sent; the placeholder screen opens at once with a module type made from
        // the registration type and 1, and with no data.
        context.openActivity(context.makeStyle(UnderConstructionActivity.class, context.makeModuleType(ModuleConstants.MODULE_TYPE_REG, 1), "专家咨询", "back", "返回", null, null), null);
    }

    private void requestSpecialDoctor() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("media_name", MediaArticleList.MEDIA_NAME_SPECIAL_DOCTOR);
            String style = mParent.makeStyle(MediaArticleList.class, 0, "特色医技", "back", "返回", null, null);
            mParent.openActivity(style, jsonData.toString());
        } catch (Exception e) {
        }
    }

}
