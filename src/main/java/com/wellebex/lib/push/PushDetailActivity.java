/*
 * Shows one push message in full by choosing a fragment from the JSON handed to renderContentView.
 * The "data" string is parsed, and the taskType of its "push_data" object picks the fragment. The
 * web type gets a bundle holding only a JSON object with the message's httpsUrl under "url". The
 * text type gets the whole data string unchanged. The chosen fragment replaces the content of
 * frame_message; any other type, a missing push_data or a parse failure leaves the frame empty.
 */
package com.wellebex.lib.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.TextMessageDetailFragment;
import com.wellebex.lib.fragment.WebMessageDetailFragment;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push message detail display
 *
 */
public class PushDetailActivity extends BaseActivity{

    /**
     * Values compared against push_data.taskType; they are static but not final.
     */
    private static int MSG_TYPE_TEXT = 0;
    private static int MSG_TYPE_WEB = 1;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        addMainView(R.layout.activity_push_detail);


        String pushString = JsonUtils.getStr(json, "data");
        JSONObject data  = null;
        if(pushString != null){
            try {
                data = new JSONObject(pushString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(data != null){
            JSONObject pushJson = JsonUtils.getJson(data, "push_data");
            if(pushJson != null){
                Bundle fragmentBundle = new Bundle();
                Fragment fragment = null;
                // Only the two constants select a fragment; any other value leaves fragment null
                // and nothing is shown.
                int msgType = JsonUtils.getInt(pushJson,"taskType");
                if(msgType == MSG_TYPE_WEB){
                    String  url = JsonUtils.getStr(pushJson, "httpsUrl");
                    // The web fragment receives a new object rather than the push payload, so the
                    // only key it gets is "url".
                    JSONObject urlObject = new JSONObject();
                    try {
                        urlObject.put("url", url);
                        fragmentBundle.putString("data", urlObject.toString());
                        fragment = new WebMessageDetailFragment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(msgType == MSG_TYPE_TEXT){
                    // The text fragment gets the same string parsed above, including the outer
                    // object, not just push_data.
                    fragmentBundle.putString("data", pushString);
                    fragment = new TextMessageDetailFragment();
                }
               
                if(fragment != null){
                    fragment.setArguments(fragmentBundle);
                    FragmentManager fm = getSupportFragmentManager();
                    // replace removes any fragment already in frame_message, so only this message
                    // is displayed.
                    fm.beginTransaction().replace(R.id.frame_message, fragment).commit();
                }
               

            }


        }

    }

}
