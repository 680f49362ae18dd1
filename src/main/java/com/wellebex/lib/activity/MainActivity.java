/*
 * Provides an abstract main screen: a left drawer menu plus a content fragment that the subclass
 * supplies through getMainUIContentFragment. onCreate initializes app config and gives the user a
 * default type if none is set. It then starts an automatic sign-in and, after super.onCreate, a
 * quiet upgrade check. Each onResume refreshes the unread-message badge, sends a forced-upgrade
 * check and registers the toolbar receiver, which onPause unregisters again. Drawer taps are
 * dispatched by matching item text, and pressing back twice within two seconds sends the task to
 * the background instead of closing it.
 */
package com.wellebex.lib.activity;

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

import com.wellebex.lib.R;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.lib.fragment.MainUIContentFragment;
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

public abstract class MainActivity extends BaseActivity implements IMessageListener,IConsultationListener
{
    private final static String LOG_TAG = MainActivity.class.getSimpleName();
    
    /**
     * mDrawerLayout, mLeftDrawer and mLeftdrawerItems are bound in renderContentView, and
     * mLeftdrawerItems is indexed by drawer position in selectItem.
     */
    private DrawerLayout     mDrawerLayout;
    private ListView         mLeftDrawer;
    private String[]         mLeftdrawerItems;
    /**
     * Holds the subclass's fragment once renderContentView has run; until then it is null, and
     * badge updates are skipped.
     */
    private Fragment         mFragment;
    /**
     * Sent as the "appId" field added to the sharing reply before FriendsActivity is opened.
     */
    private String           WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime = 0;
    /**
     * Created once and reused, registered in every onResume and unregistered in every onPause.
     */
    private ToolbarReceiver mReceiver = new ToolbarReceiver();

    /**
     * Forced-upgrade check sent on every resume. The dialog appears only when the reply has isUp
     * equal to 1 and a non-empty url; otherwise a successful reply is silent.
     */
    private void checkForceToUpgrade()
    {
        try
        {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("version", AppConfig.getUpgradeVersion(mThis));
            jsonEntity.put("versionType", "0");
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler()
            {
                @Override
                protected void onFailure(int statusCode, JSONObject json)
                {
                    // Unlike requestUpgrade, a failure here shows the server's own "msg" text.
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }
                
                @Override
                protected void onSuccess(int statusCode,JSONObject json)
                {
                    try
                    {
                        String upgradeUrl = JsonUtils.getStr(json, "url");
                        int isUp = JsonUtils.getInt(json, "isUp");
                        if(1 == isUp && upgradeUrl != null && upgradeUrl.length() > 0)
                        {
                            UpgradeDialog upgradeDlg = new UpgradeDialog(MainActivity.this,json);
                            upgradeDlg.show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void clickLeftButton(View v)
    {
        // Toggles the drawer from the toolbar's left button.
        if (mDrawerLayout.isDrawerVisible(mLeftDrawer))
            mDrawerLayout.closeDrawer(mLeftDrawer);
        else
            mDrawerLayout.openDrawer(mLeftDrawer);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Config is initialized first, before any UserManager call and before super.onCreate.
        AppConfig.init(this);
        
        // A user with an unknown type becomes the default patient type before sign-in is
        // attempted.
        if (UserManager.getUserType(this) == UserConstants.USER_TYPE_UNKNOW)
            UserManager.setUserType(this, UserConstants.USER_TYPE_PATIENT_DEF);
        
        // The sign-in result is only logged in both branches, so startup does not wait for it or
        // depend on it.
        UserManager.autoSignin(this, new JsonResultHandler(){
            @Override
            public void onFailure(int statusCode,JSONObject json)
            {
                LogUtils.logError(LOG_TAG, "autoSignin failed!");
            }
            
            @Override
            public void onSuccess(int statusCode,JSONObject json)
            {
                LogUtils.logInfo(LOG_TAG, "autoSignin successful!");
            }
        });
        // The upgrade request comes after super.onCreate and passes true, so at launch it stays
        // silent unless the server offers a newer version. onResume then sends the forced check as
        // well.
        super.onCreate(savedInstanceState);
        
        requestUpgrade(true);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    protected abstract  MainUIContentFragment getMainUIContentFragment();

    /**
     * Returns true for every back key event, so back never finishes this activity. Other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet = true;

        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Example: a press at t=10000 shows the hint and stores 10000. A press at 11500
            // differs by 1500, which is not over 2000, so the task moves back. A press at 12500
            // would differ by 2500 and show the hint again.
            if(System.currentTimeMillis() - mExitTime > 2000)
            {
                MessageUtils.showMessage(this,"再按一次返回桌面");
                mExitTime = System.currentTimeMillis();
            }
            else
                moveTaskToBack(true);
        }
        else
            bRet = super.onKeyDown(keyCode, event);
        
        return bRet;
    }
    
    @Override
    protected void onPause()
    {
        // Unregistering here balances the registration in onResume, so each resume and pause pair
        // leaves the receiver registered at most once.
        unregisterReceiver(mReceiver);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Signed-in users see the unread push-message count from the local database, and everyone
        // else sees 0.
        if (UserManager.isSignin(this) == true)
        {
            DBManager mgr = DBManager.getInstance();
            int nMessageCnt = mgr.getMsgPushNoReadCount(this);
            updateMessageBadge(nMessageCnt);
        }
        else
        {
            updateMessageBadge(0);
        }
        // The receiver is registered for the toolbar action that ToolbarReceiver resolves for this
        // context.
        checkForceToUpgrade();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);

        super.onResume();
    }
    
    @Override
    public void renderContentView(Bundle bundle, JSONObject json)
    {
        addMainView(R.layout.activity_mui);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.mui_drawerlayout);
        // The drawer's adapter and selectItem read the same string array, so a tapped position
        // indexes the text that selectItem matches.
        mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items);
        mLeftDrawer = (ListView) findViewById(R.id.mui_leftdrawer);
        mLeftDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.item_mui_leftdrawer, R.id.mui_leftdrawer_item_text, mLeftdrawerItems));
        mLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The subclass decides the content fragment, which replaces whatever is in the content
        // frame.
        mFragment = getMainUIContentFragment();
        fragmentManager.beginTransaction().replace(R.id.mui_content_frame, mFragment).commit();
    }
    
    private void requestAbout()
    {
        openActivity(makeStyle(AboutActivity.class, getModuleType(), "关于我们", "back", "返回",null,null),null);
    }

    private void requestFeedback()
    {
        // Feedback always opens under the user module type rather than this screen's module type.
        openActivity(makeStyle(FeedbackActivity.class, ModuleConstants.MODULE_TYPE_USER, "建议反馈", "back", "返回",null,null),null);
    }
    
    private void requestSettings()
    {
        // StartActivity receives the extra SelectFragment with the value HMC_MORE, and is opened
        // with module type 0.
        HashMap<String, String>intentExtrasMap = new HashMap<String,String>();
        intentExtrasMap.put("SelectFragment","HMC_MORE");
        openActivity(makeStyle(StartActivity.class, 0, "建议反馈", "back", "返回",null,null),null,intentExtrasMap);
    }
    
    private void requestSharing()
    {
        try
        {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_FRIENDS_INVITATION_NEW);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler()
            {
                @Override
                protected void onFailure(int statusCode, JSONObject json)
                {
                    MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
                }
                
                @Override
                protected void onSuccess(int statusCode,JSONObject json)
                {
                    try
                    {
                        // Success requires a true "result" field; any other reply shows the
                        // failure message instead of opening the sharing screen.
                        boolean bRet = JsonUtils.getBoolean(json, "result");
                        if(bRet && json != null)
                        {
                            json.put("appId",WEIXIN_APPID);
                            openActivity(makeStyle(FriendsActivity.class,ModuleConstants.MODULE_TYPE_USER,"好友分享","back","返回",null,null),
                                         json.toString());
                        }
                        else
                            MessageUtils.showMessage(MainActivity.this, "获取邀请二维码失败！");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void requestStatement()
    {
        openActivity(makeStyle(StatementActivity.class, getModuleType(), "免责声明", "back", "返回",null,null),null);
    }
    
    /**
     * With isOnCreate true, a reply whose curUpVersion is not above the stored server version
     * returns quietly; for example, 5 against 5 shows nothing. A manual check (false) always
     * reports back, either with the dialog or with a message. On failure, both paths show the
     * message used when the client is already up to date.
     */
    private void requestUpgrade(final boolean isOnCreate)
    {
        try
        {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CHECK_UPGRADE);
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("version", AppConfig.getUpgradeVersion(this));
            jsonEntity.put("versionType", "0");
            jsonReq.put("request_entity", jsonEntity);
            
            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler()
            {
                @Override
                protected void onFailure(int statusCode, JSONObject json)
                {
                    MessageUtils.showMessage(MainActivity.this, "客户端已经是最新版本！");
                }
                
                @Override
                protected void onSuccess(int statusCode,JSONObject json)
                {
                    try
                    {
                        if (isOnCreate == true)
                        {
                            int curAppVersion = AppConfig.getServerVeision(MainActivity.this);
                            if (JsonUtils.getInt(json, "curUpVersion") <= curAppVersion)
                                return ;
                        }
                        
                        String upgradeUrl = JsonUtils.getStr(json, "url");
                        // A non-empty url opens the upgrade dialog with the full reply; otherwise
                        // the user is told no newer version exists.
                        if(upgradeUrl != null && upgradeUrl.length() > 0)
                        {
                            UpgradeDialog upgradeDlg = new UpgradeDialog(MainActivity.this,json);
                            upgradeDlg.show();
                        }
                        else
                        {
                            MessageUtils.showMessage(MainActivity.this, "在线升级","客户端已经是最新版本！");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void selectItem(int position) 
    {
        // Fast repeated taps are dropped, so a double tap cannot open two screens.
        if (ToolUtils.isFastDoubleClick() == false)
        {
            String selectedItem = mLeftdrawerItems[position];
            // The drawer closes before dispatching. Items whose text matches none of the literals
            // below only close the drawer.
            mDrawerLayout.closeDrawer(mLeftDrawer);
            
            // 按菜单项文字分发
            if (selectedItem.equals("建议反馈"))
                requestFeedback();
            else if (selectedItem.equals("关于我们"))
                requestAbout();
            else if (selectedItem.equals("分享到"))
                requestSharing();
            else if (selectedItem.equals("免责声明"))
                requestStatement();
            else if (selectedItem.equals("软件升级"))
                requestUpgrade(false);
            else if (selectedItem.equals("设置"))
                requestSettings();
        }
    }
    
    private void updateMessageBadge(int nMessageCnt)
    {
        // The instanceof test also skips the call while mFragment is still null, such as when
        // onResume runs before content exists.
        if (mFragment instanceof MainUIContentFragment)
        {
            MainUIContentFragment fragment = (MainUIContentFragment) mFragment;
            fragment.updateMessageBadge(nMessageCnt);
        }
    }
    
    @Override
    public void updateConsultationInfo(String jsonString)
    {        
    }
    
    @Override
    public void updateMessageInfo(String jsonString)
    {
        try
        {
            // The "count" field of the pushed message JSON becomes the badge number; unparsable
            // input is caught and logged.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null)
            {
                int nMessageCnt = JsonUtils.getInt(jsonObject, "count");
                updateMessageBadge(nMessageCnt);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Forwards drawer taps to selectItem by position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener 
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            selectItem(position);
        }
    }
}
