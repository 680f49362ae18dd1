/*
 * Hosts three fragments (messages, user, more) in R.id.start_context and switches between them by
 * tag. A switch detaches any of the three already present, then attaches or creates the chosen one
 * and sets the title, while mFragmentTagCur records which one is showing. The first tab comes from
 * the saved bundle or defaults to the user tab. A new intent with a SELECT_FRAGMENT extra, or a
 * result for request 16 with code 1, switches tabs later. ToolbarReceiver is registered only
 * between onResume and onPause, and pushed messages reach the message fragment only while it is
 * the current tab.
 */
package com.wellebex.lib.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.MessageFragment;
import com.wellebex.lib.fragment.MoreFragment;
import com.wellebex.lib.fragment.MyFragment;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity implements
        IMessageListener, IConsultationListener {

    /**
     * These tags serve both as FragmentManager tags and as accepted values of the SELECT_FRAGMENT
     * extra.
     */
    public final static String FRAGMENT_TAG_MESSAGE = "HMC_MESSAGE";
    public final static String FRAGMENT_TAG_USER = "HMC_MY";
    public final static String FRAGMENT_TAG_MORE = "HMC_MORE";

    public static final String SELECT_FRAGMENT = "SelectFragment";


    /**
     * Written only by initFragment and read by updateMessageFragment to decide whether pushed
     * messages are forwarded.
     */
    private String mFragmentTagCur = FRAGMENT_TAG_USER;

    private ToolbarReceiver mReceiver = new ToolbarReceiver();


    /**
     * Null and unknown tags are ignored. Only the three constants themselves are passed on to
     * initFragment.
     */
    private void gotoFragment(String fragmentTag) {

        if (fragmentTag != null) {
            if (fragmentTag.equals(FRAGMENT_TAG_MESSAGE)) {

                initFragment(FRAGMENT_TAG_MESSAGE);
            } else if (fragmentTag.equals(FRAGMENT_TAG_USER)) {

                initFragment(FRAGMENT_TAG_USER);
            } else if (fragmentTag.equals(FRAGMENT_TAG_MORE)) {

                initFragment(FRAGMENT_TAG_MORE);
            }
        }

    }

    private void initFragment(String fragmentTag) {

        mFragmentTagCur = fragmentTag;

        FragmentManager fm = getSupportFragmentManager();

        // Each cast holds because each tag is only ever added with its own fragment type, in
        // initFragment below.
        MessageFragment messageFragment = (MessageFragment) fm.findFragmentByTag(FRAGMENT_TAG_MESSAGE);
        MyFragment myFragment = (MyFragment) fm.findFragmentByTag(FRAGMENT_TAG_USER);
        MoreFragment moreFragment = (MoreFragment) fm.findFragmentByTag(FRAGMENT_TAG_MORE);

        // Detach keeps a fragment and its state in the manager but removes its view. Switching
        // back with attach therefore reuses the same instance instead of creating a new one.
        FragmentTransaction ft = fm.beginTransaction();

        if (messageFragment != null) {
            ft.detach(messageFragment);
        }

        if (myFragment != null) {

            ft.detach(myFragment);
        }
        if (moreFragment != null) {
            ft.detach(moreFragment);
        }

        if (fragmentTag.equals(FRAGMENT_TAG_MESSAGE)) {
            setTitle("我的消息");
            if (messageFragment == null) {
                ft.add(R.id.start_context, new MessageFragment(), FRAGMENT_TAG_MESSAGE);
            } else {
                ft.attach(messageFragment);
            }

        } else if (fragmentTag.equals(FRAGMENT_TAG_USER)) {
            setTitle("个人中心");
            if (myFragment == null) {
                ft.add(R.id.start_context, new MyFragment(), FRAGMENT_TAG_USER);
            } else {
                ft.attach(myFragment);
            }

        } else if (fragmentTag.equals(FRAGMENT_TAG_MORE)) {
            setTitle("设置");
            if (moreFragment == null) {
                ft.add(R.id.start_context, new MoreFragment(), FRAGMENT_TAG_MORE);
            } else {
                ft.attach(moreFragment);
            }

        }

        // Allows the switch to commit even after the state has been saved, such as when it is
        // called from onActivityResult or onNewIntent. The cost is that the switch can be lost if
        // the activity is later restored.
        ft.commitAllowingStateLoss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK is -1, so a result code of 1 passes the first test. Only request 16 with
        // result code 1 returns to the user tab, and every other combination is ignored.
        if (requestCode == 16&&resultCode!=RESULT_OK){

            if (resultCode == 1){
                gotoFragment(FRAGMENT_TAG_USER);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Intents without the extra leave the current tab unchanged.
        String tagID = intent.getStringExtra(SELECT_FRAGMENT);
        if (tagID != null) {
            gotoFragment(tagID);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);
        super.onResume();
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        // 添加contentview
        addMainView(R.layout.activity_start);

        String selectTag = null;
        if (savedInstanceState != null) {
            // A saved bundle holding SELECT_FRAGMENT chooses the starting tab. Otherwise the user
            // tab opens.
            selectTag = (String) savedInstanceState.get(SELECT_FRAGMENT);
        }

        gotoFragment(selectTag == null ? FRAGMENT_TAG_USER : selectTag);

    }

    /**
     * Consultation updates are received but not acted on.
     */
    @Override
    public void updateConsultationInfo(String jsonString) {
    }

    @Override
    public void updateMessageInfo(String jsonString) {
        try {
            // A malformed string throws here, and the exception is only printed.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "pushdata");

                updateMessageFragment(jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息快显界面的消息记录
     * @param jsonArray
     */
    private void updateMessageFragment(JSONArray jsonArray){

        if(jsonArray!=null){

            // Compares references. This holds because mFragmentTagCur only ever holds the constant
            // objects, which gotoFragment passes to initFragment directly.
            if((mFragmentTagCur == FRAGMENT_TAG_MESSAGE)){

                MessageFragment messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MESSAGE);

                if(messageFragment!=null){
                    messageFragment.updateMessages(jsonArray);
                }

            }

        }
    }

}
