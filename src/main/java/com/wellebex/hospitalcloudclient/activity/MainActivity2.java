/*
 * Runs the main screen: a DrawerLayout whose left list opens secondary screens, and a content
 * frame that holds a MainUIContentFragment. onCreate initialises AppConfig, sets a default user
 * type, starts auto sign-in, calls super.onCreate and then runs a silent upgrade check. Each
 * onResume refreshes the unread-message badge, checks for a forced upgrade and registers the
 * toolbar receiver, which onPause unregisters again. Upgrade and friend-invitation requests go
 * through CloudUtils.sendRequests and are handled in JsonResultHandler callbacks. Pushed message
 * counts arrive through updateMessageInfo and end up in the fragment's badge.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellebex.hospitalcloudclient.fragment.MainUIContentFragment;
import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医疗云客户端MUI主界面类。<br>
 * 类详细描述：该类主要功能是提供我们的主界面DrawerLayout,监听主界面各种状态并响应
 * 各种消息，创建左侧边栏并填充内容，创建主界面并填充内容
 */
public class MainActivity2 extends BaseActivity implements
        IMessageListener, IConsultationListener {

    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 means the first
     * press always shows the hint.
     */
    private long mExitTime = 0;
    /**
     * Added to the friend-invitation response as "appId" before that response is handed to
     * FriendsActivity.
     */
    private String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

    private DrawerLayout mDrawerLayout;
    private ListView mLeftDrawer;
    /**
     * Drawer labels loaded from R.array.mui_leftdrawer_items; selectItem dispatches on these exact
     * strings, so a label that matches no branch only closes the drawer.
     */
    private String[] mLeftdrawerItems;
    /**
     * Stays null until renderContentView runs; updateMessageBadge does nothing while it is null.
     */
    private Fragment mFragment;
    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * activity is in the foreground.
     */
    private ToolbarReceiver mReceiver = new ToolbarReceiver();


    private static final String LOG_TAG = MainActivity.class.getSimpleName();


    /**
     * 左侧边栏条目点击监听类。
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The position indexes mLeftdrawerItems directly because the adapter is built from
            // that same array.
            selectItem(position);
        }
    }

    @Override
    protected void clickLeftButton(View v) {
        // isDrawerVisible is also true while the drawer is partly open, so a press during a slide
        // closes it.
        if (mDrawerLayout.isDrawerVisible(mLeftDrawer)) {
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else {
            mDrawerLayout.openDrawer(mLeftDrawer);
        }
    }

    /*
     * 左侧边栏选中哪个item时进行调用事件的绑定
     */
    private void selectItem(int position) {
        // When a rapid repeat tap is reported, the whole tap is ignored and the drawer stays open.
        if (!ToolUtils.isFastDoubleClick()) {
            String selectedItem = mLeftdrawerItems[position];
            mDrawerLayout.closeDrawer(mLeftDrawer);
            if (selectedItem.equals("建议反馈")) {
                requestFeedback();
            } else if (selectedItem.equals("关于我们")) {
                requestAbout();
            } else if (selectedItem.equals("好友分享")) {
                requestSharing();
            } else if (selectedItem.equals("免责声明")) {
                requestStatement();
            } else if (selectedItem.equals("软件升级")) {
                requestUpgrade(false);
            } else if (selectedItem.equals("设置")) {
                requestSettings();
            }
        }
    }

    /*
     * 请求建议反馈方法
     */
    private void requestFeedback() {
        // Feedback is opened under the user module type, while About and Statement use
        // getModuleType().
        openActivity(makeStyle(FeedbackActivity.class, ModuleConstants.MODULE_TYPE_USER, "建议反馈", "back",
                "返回", null, null), null);
    }

    /*
     * 请求关于我们方法
     */
    private void requestAbout() {
        openActivity(makeStyle(AboutActivity.class, getModuleType(), "关于我们", "back",
                "返回", null, null), null);
    }

    /*
     * 请求好友分享方法
     */
    private void requestSharing() {
        try {
            JSONObject jsonReq = new JSONObject();
            // The invitation request carries only its type and no request_entity.
            jsonReq.put("request_type", RequestConstants.REQUEST_FRIENDS_INVITATION_NEW);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        // The screen opens only when the server returns result true; the whole
                        // response, with appId added, is passed to FriendsActivity as its extra
                        // string.
                        boolean bRet = JsonUtils.getBoolean(json, "result");
                        if (bRet && json != null) {
                            json.put("appId", WEIXIN_APPID);
                            openActivity(makeStyle(FriendsActivity.class, ModuleConstants.MODULE_TYPE_USER,
                                    "好友分享", "back", "返回", null, null), json.toString());
                        } else {
                            MessageUtils.showMessage(mThis, "获取邀请二维码失败！");
                        }
                    } catch (Exception e) {
                        // If put or openActivity throws, the error is only printed and the user
                        // sees neither a screen nor a message.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 请求免责声明方法
     */
    private void requestStatement() {
        openActivity(makeStyle(StatementActivity.class, getModuleType(), "免责声明", "back", "返回", null, null), null);
    }

    /*
     * 请求版本更新的方法
     */
    private void requestUpgrade(final boolean isOnCreate) {
        // isOnCreate is true for the silent startup check from onCreate and false for the drawer
        // entry the user taps.
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);

            JSONObject jsonEntity = new JSONObject();
            // Sends the current upgrade version with versionType "0"; checkForceToUpgrade builds
            // the same request.
            jsonEntity.put("version", AppConfig.getUpgradeVersion(this));
            jsonEntity.put("versionType", "0");
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    //弹出提示信息：客户端已经是最新版本
                    MessageUtils.showMessage(mThis, "客户端已经是最新版本！");
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        // At startup the dialog is considered only if the server's curUpVersion is
                        // greater than the local server version, e.g. local 5 and server 5 returns
                        // silently while server 6 goes on to the url check; manual checks skip
                        // this comparison.
                        if (isOnCreate) {
                            int curAppVersion = AppConfig.getServerVeision(mThis);
                            int serverVeision = JsonUtils.getInt(json, "curUpVersion");
                            if (serverVeision <= curAppVersion)
                                return;
                        }

                        String upgradeUrl = JsonUtils.getStr(json, "url");
                        // A non-empty url opens UpgradeDialog with the full response; a missing or
                        // empty url shows the latest-version message, including at startup after
                        // the version test has passed.
                        if (upgradeUrl != null && upgradeUrl.length() > 0) {
                            new UpgradeDialog(mThis, json).show();
                        } else {
                            MessageUtils.showMessage(mThis, "在线升级", "客户端已经是最新版本！");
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

    /*
     * 请求设置方法
     */
    private void requestSettings() {
        // The extras map passes SelectFragment=HMC_MORE to StartActivity alongside the style
        // settings.
        HashMap<String, String> intentExtrasMap = new HashMap<>();
        intentExtrasMap.put("SelectFragment", "HMC_MORE");

        openActivity(makeStyle(StartActivity.class, 0, "建议反馈", "back",
                "返回", null, null), null, intentExtrasMap);
    }

    /*
     * 检查强制更新的方法
     */
    private void checkForceToUpgrade() {
        // Unlike requestUpgrade, this check does no local version comparison, shows the server's
        // msg on failure and opens the dialog only when isUp is 1; it runs on every resume.
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("version", AppConfig.getUpgradeVersion(mThis));
            jsonEntity.put("versionType", "0");
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        String upgradeUrl = JsonUtils.getStr(json, "url");
                        int isUp = JsonUtils.getInt(json, "isUp");//1表示有更新
                        // For example, isUp 0 with a valid url shows nothing, and isUp 1 with an
                        // empty url also shows nothing.
                        if (1 == isUp && upgradeUrl != null && upgradeUrl.length() > 0) {
                            new UpgradeDialog(mThis, json).show();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppConfig is initialised first, before the user-type check, the sign-in and
        // super.onCreate.
        AppConfig.init(this);
        // An unknown user type is replaced by the default patient type before auto sign-in runs.
        if (UserManager.getUserType(this) == UserConstants.USER_TYPE_UNKNOW) {
            UserManager.setUserType(this, UserConstants.USER_TYPE_PATIENT_DEF);
        }

        // The sign-in outcome is only logged; the screen continues to load whether it succeeds or
        // fails.
        UserManager.autoSignin(MainActivity2.this, new JsonResultHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject json) {
                LogUtils.logError(LOG_TAG, "autoSignin failed!");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                LogUtils.logInfo(LOG_TAG, "autoSignin successful!");
            }
        });

        super.onCreate(savedInstanceState);
        // Runs the silent startup mode, so a dialog appears only when the server reports a newer
        // version.
        requestUpgrade(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // The first back press, or one more than 2000 ms after the last hint, shows the hint and
        // records the time; e.g. a hint at t=10000 followed by a press at t=11500 (1500 ≤ 2000)
        // moves the task to the background instead of finishing. Other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MessageUtils.showMessage(MainActivity2.this, "再按一次返回桌面");
                mExitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
        } else
            retVal = super.onKeyDown(keyCode, event);
        return retVal;
    }

    @Override
    protected void onPause() {
        // Must stay paired with registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The badge shows the database's unread push count only for a signed-in user; otherwise it
        // is reset to 0.
        updateMessageBadge(UserManager.isSignin(this) ? DBManager.getInstance().getMsgPushNoReadCount(this) : 0);

        checkForceToUpgrade();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);

        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see com.wellebex.medclientuikit.activity.BaseActivity#
     * renderContentView(android.os.Bundle, org.json.JSONObject)
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject intentExtJsonObj) {
        // The layout has to be added before the findViewById lookups below, or they return null.
        addMainView(R.layout.activity_mui);

        // 初始化左侧ListView
        mDrawerLayout = (DrawerLayout) findViewById(com.wellebex.medclientuikit.R.id.mui_drawerlayout);
        // The labels come from the app's own R, while the view IDs come from the medclientuikit R.
        mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items);
        mLeftDrawer = (ListView) findViewById(com.wellebex.medclientuikit.R.id.mui_leftdrawer);
        mLeftDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.item_mui_leftdrawer,
                com.wellebex.medclientuikit.R.id.mui_leftdrawer_item_text, mLeftdrawerItems));
        mLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());

        // 初始化主页面Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragment = new MainUIContentFragment();

        // The fragment is kept in mFragment so that later badge updates can reach it.
        fragmentManager.beginTransaction().replace(com.wellebex.medclientuikit.R.id.mui_content_frame, mFragment).commit();
    }

    /**
     * 更新消息总数.
     *
     * @param nMessageCnt
     */
    private void updateMessageBadge(int nMessageCnt) {
        if (mFragment instanceof MainUIContentFragment) {
            ((MainUIContentFragment) mFragment).updateMessageBadge(nMessageCnt);
        }
    }

    @Override
    public void updateMessageInfo(String jsonString) {
        try {
            // A malformed string makes the JSONObject constructor throw; the error is printed and
            // the badge keeps its old value.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                updateMessageBadge(JsonUtils.getInt(jsonObject, "count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateConsultationInfo(String jsonString) {
    }
}
