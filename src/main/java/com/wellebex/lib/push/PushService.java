/*
 * Keeps a socket push session open and pulls pending messages whenever the server signals new
 * data. onStartCommand records the host from the intent and posts MSG_START_PUSH_CLIENT to a
 * ServiceHandler. That handler calls startPushClient, which, when online and signed in, queues
 * MSG_PULL_DATA, fills the PushRegister with user and hospital IDs and connects SSLClient on a
 * background thread. It re-posts itself every 30 s until onSessionOpened sets mIsSessionAlive.
 * Session callbacks from SSLClientHandler and connectivity callbacks from NetworkStateReceiver
 * post the same two messages, so connection and pull work run on the handler's thread.
 * MSG_PULL_DATA runs requestPushData, which fetches, acknowledges and stores messages, then
 * broadcasts them to the foreground app or posts a notification.
 */
package com.wellebex.lib.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.med.push.client.SSLClient;
import com.wellebex.med.push.client.SSLClientHandler;
import com.wellebex.med.push.po.PushInfoVo;
import com.wellebex.med.push.po.PushRegister;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.NetworkManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.receiver.NetworkStateReceiver;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push service
 *
 */
public class PushService extends Service implements SSLClientHandler.ISessionListener,
        NetworkStateReceiver.INetworkStateListener{
    static final String LOG_TAG = "HS_Hostital_" + PushService.class.getSimpleName();

    /**
     * Intent extra key from which onStartCommand reads the push server host.
     */
    public static final String PUSH_HOST = "push_host";
   
    /**
     * Replaced on every onStartCommand; the session and network callbacks post to whichever
     * handler is current.
     */
    private ServiceHandler mHandler;
    private NetworkStateReceiver mNetworkStateReceiver;
    
    /**
     * Recreated on each start command; startPushClient sets user and hospital IDs on it before
     * connecting.
     */
    private PushRegister mPushRegister = null;
    private SSLClientHandler mPushClientHandler = null;
    
    /**
     * Kept across start commands that lack the host extra; a null host is only logged, not checked
     * before connecting.
     */
    private String mPushClientHost = null;
    private int mPushClientPort = 7000;
    
    /**
     * Volatile because it is read on the handler's thread and on the connect thread while session
     * callbacks write it.
     */
    private volatile boolean mIsSessionAlive = false;
    
    /**
     * Milliseconds between connection attempts while no session is open.
     */
    private final static int RETRY_START_PUSH_CLIENT_DELAYED = 30000;
      
    static class ServiceHandler extends Handler {
        public static final int MSG_PULL_DATA = 256;
        public static final int MSG_START_PUSH_CLIENT = 256 + 1;

        /**
         * Static, so each new ServiceHandler overwrites it and older instances still holding
         * messages resolve to the latest service; once the service is collected, messages are
         * logged and dropped.
         */
        static WeakReference<PushService> mPushService;

        public ServiceHandler(PushService service) {
            mPushService = new WeakReference<PushService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final PushService service = mPushService.get();
            if (service == null) {
                LogUtils.logError(LOG_TAG, "handleMessage, service == null");
                return;
            }

            switch(msg.what) {
            case MSG_PULL_DATA: {
                // Drops pull requests queued behind this one, so a burst of onNewPushData signals
                // collapses into a single request.
                removeMessages(MSG_PULL_DATA);
                requestPushData(service.getApplicationContext(), new IPushDataResultListener() {
                    @Override
                    public void onPushDataReceived(ArrayList<PushData> pushDataList,
                        ArrayList<ConsultationDetailData> consultationDataList) {                   
                        LogUtils.logInfo(LOG_TAG, "MSG_PULL_DATA::onPushDataReceived!, pushData count = " + (pushDataList != null ? pushDataList.size() : 0));
                        LogUtils.logInfo(LOG_TAG, "MSG_PULL_DATA::onPushDataReceived!, consultationData count = " + (consultationDataList != null ? consultationDataList.size() : 0));
                        Context context = service.getApplicationContext();
                        // Push items take precedence: when both lists are non-empty, consultation
                        // data is not broadcast. The unread count is read after requestPushData
                        // stored the new rows, so it includes them.
                        if (pushDataList.size() > 0) {
                            if (ToolUtils.isRunningForeground(context)) {
                                int noReadCount = DBManager.getInstance().getMsgPushNoReadCount(context);
                                ToolUtils.sendMessageBroadcast(context, noReadCount, pushDataList);
                                LogUtils.logInfo(LOG_TAG, "MSG_PULL_DATA::onPushDataReceived::ToolUtils.sendMessageBroadcast, no-read-count=" + noReadCount);
                            } else {
                                notifyPushData(context,
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), pushDataList);
                                LogUtils.logInfo(LOG_TAG, "MSG_PULL_DATA::onPushDataReceived::notifyPushData");
                            }
                         } else if (consultationDataList.size() > 0) {
                            if (ToolUtils.isRunningForeground(context)) {
                                ToolUtils.sendConsultationBroadcast(context, consultationDataList);
                            }
                         }
                        

                    }

                    @Override
                    public void onNoNewPushData() {
                        LogUtils.logInfo(LOG_TAG, "MSG_PULL_DATA::onNoNewPushData");
                    }
                    
                });

                break;
            }
            case MSG_START_PUSH_CLIENT:
                // startPushClient returns without connecting when offline or signed out, so this
                // 30 s retry keeps polling until those conditions hold and a session opens.
                if(!service.mIsSessionAlive) {
                    service.startPushClient();                  
                    /*
                    *for any reason, if we can't connect successfully,
                    *we'll try 'connect' after RETRY_DELAYED
                    */
                    removeMessages(MSG_START_PUSH_CLIENT);
                    sendEmptyMessageDelayed(MSG_START_PUSH_CLIENT, RETRY_START_PUSH_CLIENT_DELAYED);
                } else {
                    LogUtils.logInfo(LOG_TAG, "MSG_START_PUSH_CLIENT::session is alive!");
                    // With a live session, pending retries are cancelled and the loop stops until
                    // a close or network event posts again.
                    removeMessages(MSG_START_PUSH_CLIENT);                   
                }
                break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Posts one notification for the whole batch, using only the first item's title as text;
     * tapping it opens StartActivity on the message fragment with a header JSON. R.string.app_name
     * serves as both the PendingIntent request code and the notification id, so with
     * FLAG_UPDATE_CURRENT a new batch replaces the previous notification and its extras instead of
     * stacking.
     */
    static void notifyPushData(Context context, NotificationManager notifyMgr, ArrayList<PushData> pushDataList) {
        if (pushDataList.size() > 0) {
            Intent intent = new Intent(context, StartActivity.class);

            intent.putExtra("SelectFragment", "HMC_MESSAGE");

            JSONObject json = new JSONObject();
            try {
                CommonUtils.makeHeaderStyle(0, "动态消息", null,
                    "back", "返回", null, null, json);
                // If makeHeaderStyle throws, the intent is still used, just without the "json"
                // extra.
                intent.putExtra("json", json.toString());
            } catch (JSONException e) {
                LogUtils.logInfo(LOG_TAG, "notifyPushData, exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            }

            PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("您有新的消息")
                .setContentText(pushDataList.get(0).getTitle())
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(context.getText(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setLights(0xFF00FF00, 500, 1000) //板灯效果: 初始化板灯颜色、亮度(ms)、暗淡(ms)
                .setAutoCancel(true) //设定当点击消息时消息自动从状态栏移除
                .build();
            notification.flags |=  Notification.FLAG_SHOW_LIGHTS;

            if (notifyMgr != null) {
                notifyMgr.notify(R.string.app_name, notification);
            }
        }
    }

    /**
     * Callback for requestPushData: onPushDataReceived after a successful fetch (either list may
     * be empty), onNoNewPushData when the request fails or processing throws.
     */
    public interface IPushDataResultListener {
        void onPushDataReceived(ArrayList<PushData> pushList, ArrayList<ConsultationDetailData> consultationList);        
        void onNoNewPushData();
   }

    /**
     * Sorts each item of the response's "content" array by taskType. Type 3 becomes
     * ConsultationDetailData, type 4 becomes PushData and also fires an alert broadcast with its
     * content, and any other type becomes plain PushData. Every item's psTempId is sent back as
     * termId together with usId. For example, types [3, 4, 7] give one consultation, two push
     * entries and three acknowledgement items.
     */
    public static void requestPushData(final Context context, final IPushDataResultListener listener) {
        LogUtils.logInfo(LOG_TAG, "requestPushData...");
        CloudUtils.getPushData(context, new JsonResultHandler() {
            @Override
            protected void onSuccess(int statusCode, JSONObject json) {
                try {
                    LogUtils.logInfo(LOG_TAG, "requestPushData successfully!Json=" + (json != null ? json.toString() : "null"));
                    JSONObject jsonReturn = new JSONObject();
                    jsonReturn.put("usId", UserManager.getUserId(context));
                    JSONArray jsonIdArray = new JSONArray();
                    JSONArray jsonArray = JsonUtils.getJsonArray(json, "content");
                    ArrayList<PushData> pushListData = new ArrayList<PushData> ();
                    ArrayList<ConsultationDetailData> consultListData = new ArrayList<ConsultationDetailData>();
                    
                    LogUtils.logInfo(LOG_TAG, "requestPushData successfully!PushData count = " + (jsonArray != null ? jsonArray.length():0));
                    // If JsonUtils.getJsonArray returns null, length() throws here and the catch
                    // below reports onNoNewPushData.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
                        int taskType = JsonUtils.getInt(jsonObject, "taskType");
                        if (taskType == 3) {
                            ConsultationDetailData data = new ConsultationDetailData(jsonObject, true, 1);
                            consultListData.add(data);
                        } else if (taskType == 4) {
                            PushData psData = new PushData(jsonObject);
                            pushListData.add(psData);
                            if (psData != null) {
                                String content = psData.getContent();
                                CloudUtils.sendAlertBroadcast(context, content);
                            }
                        } else {
                            //Others pushdata
                            PushData psData = new PushData(jsonObject);
                            pushListData.add(psData);
                        }
                        // An acknowledgement entry is added for every item, whatever its type.
                        JSONObject jsonId = new JSONObject();
                        jsonId.put("termId",  JsonUtils.getStr(jsonObject, "psTempId"));
                        jsonIdArray.put(jsonId);
                    }
                    jsonReturn.put("items", jsonIdArray);
                    
                    // The acknowledgement is posted before storing, and its outcome is not awaited
                    // here.
                    CloudUtils.postPushData(context, jsonReturn);
                    
                    // Rows are stored before the listener runs, so unread counts read inside the
                    // listener include them.
                    DBManager.getInstance().addPush(context, pushListData);
                    ConsultationDBManager.getInstance().addData(context, consultListData);


                    if (listener != null) {
                        listener.onPushDataReceived(pushListData, consultListData);
                    }
                } catch (Exception e) {
                    LogUtils.logError(LOG_TAG, "requestPushData, exception:" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onNoNewPushData();
                    }
                }
            }
            @Override
            protected void onFailure(int statusCode, JSONObject json) {
                LogUtils.logInfo(LOG_TAG, "requestPushData failed!");
                if (json != null) {
                    LogUtils.logError(LOG_TAG, "requestPushData, onFailure:" + json.toString());
                }
                if (listener != null) {
                    listener.onNoNewPushData();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        // Connectivity changes arrive through onNetworkConnected and onNetworkDisconnected, which
        // post to or clear the handler.
        mNetworkStateReceiver = new NetworkStateReceiver();
        mNetworkStateReceiver.setNetworkStateListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkStateReceiver, filter);
        
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         // A null intent or a missing extra keeps the host from an earlier start command.
         if(intent !=null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String host = (String) bundle.get(PUSH_HOST);
                if(host != null) {
                    mPushClientHost = new String(host);
                }
            }
                                         
        }
        if(mPushClientHost == null) {
            LogUtils.logError(LOG_TAG, "onStartCommand: Host is null!");
        }
         
        // Each start command creates a new handler, register and session handler; start messages
        // queued on the old handler are dropped, other queued messages still run.
        if (mHandler != null) {
            mHandler.removeMessages(ServiceHandler.MSG_START_PUSH_CLIENT);
        }
        mHandler = new ServiceHandler(this);
        mPushRegister = new PushRegister();
        mPushClientHandler = new SSLClientHandler(0, mPushRegister);
        mPushClientHandler.setSessionListener(this);
        mHandler.sendEmptyMessage(ServiceHandler.MSG_START_PUSH_CLIENT);

        // If the process is killed, the system restarts the service with the last intent, so the
        // host extra is restored.
        return START_REDELIVER_INTENT; //Last intent should be re-delivered
    }

    @Override
    public void onDestroy() {
        // Disconnecting the shared client first prevents a live session from continuing after the
        // service is gone.
        SSLClient.getInstance(getApplicationContext()).disconnect();
        if (mHandler != null) {
            // Clears both pull and start messages on the current handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mNetworkStateReceiver != null) {
           unregisterReceiver(mNetworkStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Pulls first, so messages queued while disconnected are fetched even if the connection then
     * fails.
     */
    private void startPushClient() {
        LogUtils.logInfo(LOG_TAG, "startPushClient: Is session alive? " + mIsSessionAlive);
        if (!mIsSessionAlive) {
            boolean isNetworkAvailable = NetworkManager.checkConnected(this);
            boolean isSignIn = UserManager.isSignin(this);
            LogUtils.logInfo(LOG_TAG, "startPushClient, network:" + isNetworkAvailable);
            LogUtils.logInfo(LOG_TAG, "startPushClient, signin:" + isSignIn);
            if (isNetworkAvailable  && isSignIn) {//Not signin, we can't get userID,and that's bad!
                //Pull message before register push
                mHandler.sendEmptyMessage(ServiceHandler.MSG_PULL_DATA);

                /* Prepare register information for push service */
                String userID = UserManager.getUserId(this);
                // IDs are placed on the register before connecting, so the register already
                // carries them when the session opens.
                String hospitalID = AppConfig.getHospitalID(this);
    
                mPushRegister.setUserId(userID);
                mPushRegister.setHospitalId(hospitalID); 
                
                LogUtils.logInfo(LOG_TAG, "startPushClient, UserID= "  + userID + ",HospitalID=" + hospitalID 
                        + "host:" + mPushClientHost + "port:" + mPushClientPort);
                // The session handler is attached to the shared client before connecting, so
                // session callbacks reach this service.
                SSLClient.getInstance(getApplicationContext()).setHandler(mPushClientHandler);  
                
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the worker thread, because a session may have opened
                        // between posting and running.
                        if(!mIsSessionAlive) {
                            try {
                                // Failures are only logged; the next attempt comes from the 30 s
                                // MSG_START_PUSH_CLIENT retry.
                                SSLClient.getInstance(getApplicationContext()).connect(mPushClientHost, mPushClientPort);
                            } catch (Exception e) {
                                LogUtils.logInfo(LOG_TAG, "startPushClient, client.connect exception:" + e.getLocalizedMessage());
                            }
                        }
                    }
                    
                }
                ).start();
                
            }
        }
    }
    
 
    @Override
    public void onSessionOpened() {
        // The next MSG_START_PUSH_CLIENT sees this flag and ends the retry loop.
        mIsSessionAlive = true;      
        LogUtils.logInfo(LOG_TAG, "onSessionOpened");
    }

    @Override
    public void onSessionClosed() {
        // Cleared first, so the start message posted below passes the alive check and starts a new
        // retry loop.
        mIsSessionAlive = false;
        LogUtils.logInfo(LOG_TAG, "onSessionClosed");
        /*
        * For any reason, once disconnected, we'll try to reconnect as soon as possible
        */
        mHandler.sendEmptyMessage(ServiceHandler.MSG_START_PUSH_CLIENT);
    }

    @Override
    public void onNewPushData(PushInfoVo pushInfo) {
        LogUtils.logInfo(LOG_TAG, "onNewPushData");
        // The push payload itself is not used; new data is always fetched through a full pull.
        mHandler.sendEmptyMessage(ServiceHandler.MSG_PULL_DATA);
    }

    @Override
    public void onNetworkConnected() {
        LogUtils.logInfo(LOG_TAG, "onNetworkConnected");
        // When WIFI or Mobile-data is turn on
        mHandler.sendEmptyMessage(ServiceHandler.MSG_START_PUSH_CLIENT);
    }

    @Override
    public void onNetworkDisconnected() {
        LogUtils.logInfo(LOG_TAG, "onNetworkDisconnected");
        // Pending start attempts are cancelled; attempts resume when onNetworkConnected or
        // onSessionClosed posts again.
        mHandler.removeMessages(ServiceHandler.MSG_START_PUSH_CLIENT);
    }

   

}
