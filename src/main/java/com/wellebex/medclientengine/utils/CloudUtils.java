/*
 * Routes the app's server calls through one shared AsyncHttpClient and turns their JSON replies
 * into success or failure messages for a JsonResultHandler. sendRequests is the entry point. It
 * reads request_type and request_entity from the caller's JSON, wraps the reply in a handler that
 * may show a progress dialog, then picks a sender by type; any type it does not list gets a plain
 * GET. Replies whose result is true go to successHandle, while other replies and transport errors
 * go to failureHandle, which may sign in again and call sendRequests once more with the same JSON
 * and handler. Separate helpers download images into a local file cache keyed by URL, fetch and
 * confirm push data, open the sign-in screen and report connectivity.
 */
package com.wellebex.medclientengine.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.NetworkManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.object.SymptomData;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.wellebex.medutilities.Md5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUtils {
    /**
     * Value in milliseconds: 30000 is 30 seconds. getHttpClient uses it as the request timeout and
     * also passes it with the single retry setting.
     */
    private final static int HTTP_TIMEOUT = 30000;

    /**
     * Tag for the LogUtils calls in failureHandle and in the failure callback built by
     * sendRequests.
     */
    final static String LOG_TAG = CloudUtils.class.getSimpleName();

    /**
     * Key that requestHistoryReport reads from the request entity; its string value goes to
     * UrlConfig.getHistoryReportUrl to build the GET URL.
     */
    public final static String KEY_REPORT_ID     = "reportid";

    /**
     * Keys read by requestAssaySheet and requestImageReport. A missing number means no request at
     * all; a present number with a missing name picks the GET form over the JSON POST form.
     */
    public final static String KEY_REPORT_NUM    = "report_num";
    public final static String KEY_REPORT_NAME   = "report_name";

    /**
     * Shared by every request in this class. It is created lazily by getHttpClient and only
     * assigned there, so cancelRequest and all the senders work on the same instance.
     */
    private static AsyncHttpClient client = null;

    /**
     * Rows of label and value. requestAssaySheet and requestHistoryReport write them into the info
     * array of the response they build, one JSON object per row, in row order.
     */
    static String[][] AssaySheetInfoArray = {
            { "姓名", "李丽华" },
            { "性别", "女" },
            { "年龄", "30" },
            { "科室", "产科" },
            { "检查项", "血常规" },
    };
    /**
     * Each row has five columns, mapped in order to the keys name, unit, range, value and status
     * of one entry in the items array.
     */
    static String[][] AssaySheetItemsArray = {
            {"血淀粉酶", "U/L", "0.5-220", "236.6", "1" },
            {"总胆红素", "umol/L", "5.1-19.0", "15.4", "0" },
            {"谷草转氨酶", "IU/L", "0.5-220", "0.39", "-1" },
    };
    /**
     * Label and value rows for the foot array of the assay response built by requestAssaySheet and
     * requestHistoryReport.
     */
    static String[][] AssaySheetFootArray = {
            { "报告日期", "2013-11-11 13:05:36" },
            { "检查医师", "王芳" },
            { "记录者", "王芳" },
    };

    /**
     * Label and value rows copied into the info array of the image-report response built by
     * requestImageReport and requestHistoryReport.
     */
    static String[][] ImageReportInfoArray = {
            { "姓名", "李丽华" },
            { "性别", "女" },
            { "年龄", "30" },
            { "科室", "产科" },
            { "检查项", "三维B超" },
    };
    /**
     * One-column rows; each value becomes the url key of one object in the images array, in row
     * order.
     */
    static String[][] ImageReportImagesArray = {
            { "http://a2.att.hudong.com/02/97/14300000864290127829976739573.jpg" },
            { "http://pic.wenwen.soso.com/p/20110514/20110514221254-1407380597.jpg" },
            { "http://img1.bbs.163.com/new/20091215/demouser/et/etzrxx/f37410c2248144ca532cf88348cb68a9.jpg" },
    };
    /**
     * Label and value rows for the foot array of the image-report response layout.
     */
    static String[][] ImageReportFootArray = {
            { "报告日期", "2013-11-11 12:05:36" },
            { "检查医师", "陈静" },
            { "记录者", "陈静" },
    };

    /**
     * Chooses between two paths in the report methods. false sends the network request; true
     * builds the response JSON from the static tables in this class, and no request is sent.
     */
    private static boolean bUseNativeFakeData       = false;

    /**
     * Five columns per row. requestHistoryReportList maps them to id, number, person, name and
     * type. requestHistoryReport compares the incoming report id with column 0 of rows 0 and 1.
     */
    static String[][] HistoryReportItemsArray = {
            { "7706273476706534553", "588555", "李丽华", "血常规", "assay" },
            { "7706273476706534551", "588565", "李丽华", "三维B超", "screenage" },
    };

    /**
     * Cancels, through the shared client, the requests that were started with this Context,
     * passing true so running requests may be interrupted. The progress dialog's cancel listener
     * in sendRequests calls it.
     */
    public static void cancelRequest(Context context) {
        CloudUtils.getHttpClient().cancelRequests(context, true);
    }

    /**
     * Called by successHandle for each reply whose result is true. It returns true for any input,
     * so successHandle takes its success branch.
     */
    private static boolean checkResponse(int reqType, JSONObject json) {
        return true;
    }

    /**
     * Builds the upgrade query from the caller's version and versionType plus the configured
     * hospital id. It sends the query to the upgrade server URL rather than to the request-type
     * URL that most other senders use, and passes no Context with the GET.
     */
    private static void checkUpgrade(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        params.put("os", "Android"); //$NON-NLS-1$
        params.put("curUpVersion", JsonUtils.getStr(json, "version")); //$NON-NLS-1$
        params.put("hosId", AppConfig.getHospitalID(context));
        params.put("versionType", JsonUtils.getStr(json, "versionType")); //$NON-NLS-1$
        getHttpClient().get(UrlConfig.getUpgradeServerUrl(context), params, httpHandler);
    }
    /**
     * Sends the signed-in user id, or a single space when UserManager has none, so the usId
     * parameter is always present. The hospital id comes from config and versionType from the
     * caller's JSON.
     */
    private static void shareFriends(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        if ( UserManager.getUserId(context) != null) {

            params.put( "usId", UserManager.getUserId(context));
        } else {
            params.put( "usId", " ");            //$NON-NLS-1$
        }
        params.put( "hosId", AppConfig.getHospitalID(context));
        params.put( "os", "Android");            //$NON-NLS-1$
        params.put( "versionType", JsonUtils.getStr(json, "versionType")); //$NON-NLS-1$
        getHttpClient().get( UrlConfig.getShareServerUrl(context), params, httpHandler);
    }
    /**
     * The action comes from a string resource, and setPackage limits delivery to receivers in this
     * app's own package. Those receivers read the text from the content extra.
     */
    public static void sendAlertBroadcast(Context context, String content) {
        //发送广播
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.alert_broadcast));
        intent.setPackage(context.getPackageName());
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }

    /**
     * Turns the request JSON into a SymptomData and sends its ID as query parameter p. The same
     * JSON still goes to UrlConfig to build the URL.
     */
    private static void diagSymptomList(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        SymptomData symData = new SymptomData(json);
        params.put("p", symData.ID);

        sendGetRequest(context, reqType, json, params, httpHandler);
    }
    /**
     * Needs no query parameters, so the URL built from the request type and JSON is the whole
     * request.
     */
    private static void diagSymptomQuestion(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        sendGetRequest( context, reqType, json, httpHandler);
    }

    /**
     * A non-empty image name is loaded as a circled image by ImageUtils. An empty name sets the
     * given drawable resource right away, with no load.
     */
    public static void downloadDoctorImage(Context context, String imgName, ImageView imgView, int drawable) {
        if ( !CommonUtils.isEmptyString(imgName)) {

            ImageUtils.loadCircledImage(context, imgName, imgView);
        } else {
            imgView.setImageResource(drawable);
        }
    }

    /**
     * Makes the same choice as downloadDoctorImage: a circled load when the name is non-empty,
     * otherwise the fallback drawable.
     */
    public static void downloadHospitalImage(Context context, String imgName, ImageView imgView, int drawable) {
        if ( !CommonUtils.isEmptyString(imgName)) {

            ImageUtils.loadCircledImage(context, imgName, imgView);
        } else {
            imgView.setImageResource(drawable);

        }
    }

    /**
     * Unlike the two helpers above, this one loads the image without circling it, through
     * ImageUtils.loadImage. An empty name still falls back to the drawable.
     */
    public static void downloadHospitalIntroImage(Context context, String imgName, ImageView imgView, int drawable) {
        if ( !CommonUtils.isEmptyString(imgName)) {

            ImageUtils.loadImage(context, imgName, 0, imgView);
        } else {
            imgView.setImageResource(drawable);

        }
    }

    /**
     * Caches a banner under filePath, naming the file with the key Md5Utils.getStringKey gives for
     * the URL plus .png, so the same URL always maps to the same file. A file already on disk is
     * reported at once with no network traffic; otherwise the bytes are downloaded, written and
     * the path reported. A null or empty URL sends no message to resultHandler.
     */
    public static void downloadBannerImage(final Context context, String url, String filePath, final TextResultHandler resultHandler) {
        try {
            if ( url != null && url.length() > 0) {
                // 目标对象
                String strFilename = filePath + "/" + Md5Utils.getStringKey(url) + ".png";
                File file = new File(strFilename);
                // The file's existence alone decides; its contents and age are not checked.
                if ( file.exists()) {

                    resultHandler.sendSuccessMessage( 0, strFilename);
                } else {

                    // Only replies with one of these content types reach onSuccess;
                    // BinaryHttpResponseHandler routes other content types to onFailure.
                    String[] allowedTypes = new String[] { "image/jpeg", "image/png", "application/octet-stream" };
                    getHttpClient().get(url, new BinaryHttpResponseHandler(allowedTypes) {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            // 下载失败

                            resultHandler.sendFailureMessage( 0, "下载失败！");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            // 下载成功
                            try {
                                // Writes the whole body in one call and closes the stream before
                                // reporting the path, so the handler is told only after the write
                                // has finished. If opening or writing throws, the stack trace is
                                // printed and the handler gets no message.
                                FileOutputStream outStream = new FileOutputStream(file);
                                outStream.write(binaryData);
                                outStream.close();

                                resultHandler.sendSuccessMessage( 0, strFilename);
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same caching flow as downloadBannerImage, but the file lives in the app's private
     * files directory through makeLocalName. The accepted types also include the charset-suffixed
     * JPEG and PNG forms.
     */
    public static void downloadImage(final Context context, String url, final TextResultHandler resultHandler) {
        try {
            if ( url != null && url.length() > 0) {
                // 目标对象
                String strFilename = makeLocalName(context, url);
                File file = new File(strFilename);
                // A cached file skips the download and reports its path with status 0, the same
                // status a fresh download reports.
                if ( file.exists()) {

                    resultHandler.sendSuccessMessage( 0, strFilename);
                } else {

                    String[] allowedTypes = new String[] { "image/jpeg", "image/jpeg;charset=UTF-8", "image/png;charset=UTF-8", "image/png", "application/octet-stream" };
                    getHttpClient().get(url, new BinaryHttpResponseHandler(allowedTypes) {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            // 下载失败

                            resultHandler.sendFailureMessage( 0, "下载失败！");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            // 下载成功
                            try {
                                // On a write exception only the trace is printed, so resultHandler
                                // receives neither success nor failure for this download.
                                FileOutputStream outStream = new FileOutputStream(file);
                                outStream.write(binaryData);
                                outStream.close();

                                resultHandler.sendSuccessMessage( 0, strFilename);
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server error kinds to recovery steps. SESSION_TIME_OUT, or NO_AUTHORITY while signed
     * in, silently re-signs in and resends the original request with the same handler. That path
     * returns early in both cases.
     */
    static void failureHandle(final Context context, final boolean showProgress, final int reqType, int statusCode, final JSONObject jsonReq, final JSONObject jsonResponse, final JsonResultHandler resultHandler) {
        // kind names the server's error category. A missing or empty kind skips the recovery
        // branches and goes straight to the msg display and failure report below.
        String kind = JsonUtils.getStr(jsonResponse, "kind");
        if ( kind != null && kind.length() > 0) {

            if ( kind.equals("SESSION_TIME_OUT")) {
                // 会话超时
                UserManager.autoSignin(context, new JsonResultHandler() {

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {

                        if ( resultHandler != null) {

                            // When the automatic sign-in fails, the handler gets the original
                            // server error body, not the sign-in reply, so callers see the error
                            // of their own request.
                            resultHandler.sendFailureMessage(statusCode, jsonResponse);
                        }
                    }

                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {

                        // Replays the full original request JSON, request_type included, so
                        // sendRequests dispatches it exactly as before and the same resultHandler
                        // gets the replay's outcome. showProgress is reused, so a new dialog
                        // appears if the first request had one.
                        CloudUtils.sendRequests(context, showProgress, jsonReq, resultHandler);
                    }
                });
                // Returning here keeps the msg below from showing and the handler from getting a
                // second failure while the sign-in and replay are pending.
                return;
            } else if ( kind.equals("FORCED_EXPIRED")) {
                // 强制信任失效，回到登陆界面，重新登陆
                UserManager.onSignout(context);
                // The sign-out just above must come first, because gotoSignin opens the screen
                // only when no user is signed in. This branch does not return, so the message and
                // failure report below still run.
                LogUtils.logInfo(LOG_TAG, "failureHandle:FORCED_EXPIRED");
                gotoSignin(context);
            } else if ( kind.equals("NO_AUTHORITY")) {
                LogUtils.logInfo(LOG_TAG, "failureHandle:NO_AUTHORITY");
                // 没有权限，如果用户已经注册，那么用用户登陆，否则重新登陆
                if ( UserManager.isSignin(context)) {

                    // Like SESSION_TIME_OUT, this branch returns, so the handler receives only
                    // the replay's result or the original error body.
                    UserManager.autoSignin(context, new JsonResultHandler() {

                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            if ( resultHandler != null) {

                                resultHandler.sendFailureMessage(statusCode, jsonResponse);
                            }
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            CloudUtils.sendRequests(context, showProgress, jsonReq, resultHandler);
                        }
                    });
                    return;
                } else {
                    // A user who is not signed in is sent to the sign-in screen. Execution then
                    // falls through, so the server's msg is still shown and the handler still gets
                    // the failure.
                    gotoSignin(context);
                }
            }
        }
        // Reached for every kind except the two recovery paths that returned, including kinds not
        // listed above.
        String msg = JsonUtils.getStr(jsonResponse, "msg");
        if ( !TextUtils.isEmpty(msg)) {
            MessageUtils.showMessage(context, msg);
        }
        // The status code and body are forwarded unchanged. The body is null when sendRequests saw
        // a transport failure without a JSON reply.
        if ( resultHandler != null) {
            resultHandler.sendFailureMessage(statusCode, jsonResponse);
        }
    }

    /**
     * The page URL comes entirely from the ArticleData built from the JSON, so no UrlConfig
     * mapping, query parameters or Context are involved.
     */
    private static void getArticleCategoryList(JSONObject json, AsyncHttpResponseHandler httpHandler) {
        ArticleData atcData =  new ArticleData(json);
        String pageUrl = atcData.getPageUrl();
        CloudUtils.getHttpClient().get(pageUrl, httpHandler);
    }
    /**
     * Prefers the id of the embedded board object and falls back to the article's own board id
     * when the board or its id is null. Both ids then go into the knowledge detail URL.
     */
    private static void getArticleItem(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler) {
        ArticleData atcData =  new ArticleData(json);
        ArticleData.Board bd = atcData.getBoard();
        String boardID = null;
        if ( bd != null && bd.getId() != null) {

            boardID = bd.getId();
        } else {

            boardID = atcData.getBoardId();
        }
        String articleID = atcData.getId();
        String itemUrl = UrlConfig.getKnowledgeArticleDetailUrl(context, boardID, articleID);
        CloudUtils.getHttpClient().get(itemUrl, httpHandler);
    }
    /**
     * Sends a fixed p value of 10 with the request-type URL; the caller's JSON only shapes the
     * URL.
     */
    private static void getArticleList(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        params.put("p", Integer.valueOf(10));

        sendGetRequest(context, reqType, json, params, httpHandler);
    }
    /**
     * Builds the request exactly as getArticleCategoryList does: a GET on the page URL held in the
     * JSON.
     */
    private static void getArticlePageList(JSONObject json, AsyncHttpResponseHandler httpHandler) {
        ArticleData atcData =  new ArticleData(json);
        String pageUrl = atcData.getPageUrl();
        CloudUtils.getHttpClient().get(pageUrl, httpHandler);
    }
    /**
     * Creates the shared client on first use, with port 80 for HTTP and port 443 for HTTPS. The
     * first argument, false, leaves the library's no-response workaround switched off.
     */
    public static AsyncHttpClient getHttpClient() {
        if ( client == null) {

            client = new AsyncHttpClient(false, 80, 443);
            // The timeout is in milliseconds, so requests time out after 30 seconds.
            client.setTimeout(HTTP_TIMEOUT);
            // Allows one retry, with HTTP_TIMEOUT also passed as the retry timeout.
            client.setMaxRetriesAndTimeout(1, HTTP_TIMEOUT);
        }
        // Runs on every call, not only at creation, so the circular-redirect parameter is set on
        // the underlying client each time the client is fetched.
        client.getHttpClient().getParams().setParameter( "http.protocol.allow-circular-redirects", true);
        return client;
    }
    /**
     * Fetches pending push data for the signed-in user only. When no user is signed in, nothing is
     * sent and resultHandler is never called.
     */
    public static void getPushData(Context context, final JsonResultHandler resultHandler) {
        if ( UserManager.isSignin(context)) {

            RequestParams params = new RequestParams();
            params.put("usId", UserManager.getUserId(context));
            // The endpoint path is appended straight to the hospital server URL, so that URL must
            // end with its own separator.
            String strUrl = UrlConfig.getHospitalServerUrl(context) + "med_getPush/pushForPhone";
            getHttpClient().get( strUrl, params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {

                    if ( resultHandler != null) {

                        // A transport failure reports status 0 together with any JSON error body
                        // the library parsed.
                        resultHandler.sendFailureMessage( 0, json);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                    // A reply counts as success only when its result key is true, because the
                    // default is false. For example, {"result":false} and {} both go to
                    // sendFailureMessage with status 0.
                    boolean bRet = JsonUtils.getBoolean(json, "result", false);
                    if ( bRet == true) {
                        if ( resultHandler != null) {

                            resultHandler.sendSuccessMessage( statusCode, json);
                        }
                    } else {

                        if ( resultHandler != null) {

                            resultHandler.sendFailureMessage( 0, json);
                        }
                    }
                }
            });
        }
    }
    /**
     * Opens the sign-in screen only when no user is signed in, so calling it while signed in does
     * nothing.
     */
    public static void gotoSignin(Context context) {
        if ( !UserManager.isSignin(context)) {

            int userType = UserManager.getUserType(context);
            Intent intent = null;
            String action = context.getResources().getString(R.string.signin_action);
            // Only the three listed user types get an intent; any other type leaves intent null
            // and no screen opens.
            switch ( userType) {
                case UserConstants.USER_TYPE_PATIENT_DEF:
                case UserConstants.USER_TYPE_PATIENT_QQ:
                case UserConstants.USER_TYPE_DOCTOR:
                    intent = new Intent(action);
                    break;
                default:
                    break;
            }
            if ( intent != null) {

                JSONObject json = new JSONObject();
                try {
                    // The header description travels as a JSON string in the json extra. A
                    // JSONException while building it skips startActivity and only prints the
                    // trace.
                    CommonUtils.makeHeaderStyle( 0, "用户登录", null, "back", "返回", null, null, json);    //$NON-NLS-1$
                    intent.putExtra( "json", json.toString());
                    context.startActivity(intent);
                } catch ( JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    // 网络判断
    public static boolean isConnect(Context context) {
        // Reports true only when the system has an active network that says it is connected and
        // whose state is CONNECTED. A missing service, no active network or any exception gives
        // false.
        boolean bOk = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( manager != null) {

                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if ( activeNetwork != null) {

                    if ( activeNetwork.isConnected()) {

                        if ( activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

                            bOk = true;
                        }
                    }
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return bOk;
    }
    public static String makeLocalName(Context context, String url)
    {

        // Example: for the key k of a URL this gives <files dir>/k.png, the same path on every
        // call. That is what lets downloadImage treat an existing file as a cached copy.
        return context.getFilesDir().getAbsolutePath() + "/" + Md5Utils.getStringKey(url) + ".png";
    }
    /**
     * Posts the given JSON as a UTF-8 application/json body to the push-success endpoint, only for
     * a signed-in user. Both callbacks are empty, so the caller learns nothing about the outcome.
     */
    public static void postPushData(Context context, JSONObject json) {
        if ( UserManager.isSignin(context)) {

            try {
                // StringEntity with an explicit charset can throw UnsupportedEncodingException,
                // which the outer catch prints.
                StringEntity entity = new StringEntity(json.toString(), "UTF-8");
                String strUrl = UrlConfig.getHospitalServerUrl(context) + "med_getPush/pushSuccess";
                getHttpClient().post( context, strUrl, entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    }
                });
            } catch ( Exception e) {

                e.printStackTrace();
            }
        }
    }
    /**
     * Uploads the file whose path is stored under file-name as the multipart field file. The
     * doctor or patient image URL is chosen by isDoctor. A missing key, or a path with no file on
     * disk, sends nothing, so the handler built in sendRequests gets no callback for that call.
     */
    private static void postUserAvatar(Context context, JSONObject json, boolean isDoctor, AsyncHttpResponseHandler httpHandler) {
        try {
            String filePath = JsonUtils.getStr(json, "file-name");
            if ( filePath != null) {

                File file = new File(filePath);
                if ( file.exists()) {

                    try {
                        // 上传参数定义
                        RequestParams params = new RequestParams();
                        // 上传文件对象指定
                        params.put("file", file);
                        // 上传数据
                        CloudUtils.getHttpClient().post( isDoctor ? UrlConfig.getDoctorImageUrl(context) : UrlConfig.getPatientImageUrl(context), params, httpHandler);
                    } catch ( FileNotFoundException e) {

                        e.printStackTrace();
                    }
                }
            }
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Has three cases. No number sends nothing. A number without a name is a GET with the number
     * as the last path segment. A number with a name is a JSON POST of number and name. Example:
     * report_num 123 and no name gives GET <assay url>/123.
     */
    private static void requestAssaySheet(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler) {

        String report_num = JsonUtils.getStr(json, KEY_REPORT_NUM);
        String report_name = JsonUtils.getStr(json, KEY_REPORT_NAME);
        if ( report_num != null) {

            if ( report_name == null) {

                CloudUtils.getHttpClient().get( UrlConfig.getAssaySheetUrl(context) + "/" + report_num, httpHandler);
            } else {

                try {
                    JSONObject jsonEntity = new JSONObject();
                    jsonEntity.put("number", report_num);
                    jsonEntity.put("name", report_name);

                    // With the flag set, the response object is assembled from the static tables,
                    // with the caller's number and name under number and person, and no request is
                    // sent.
                    if ( bUseNativeFakeData == true) {

                        JSONObject jsonResponse = new JSONObject();
                        jsonResponse.put("result", true);
                        jsonResponse.put("kind", "sheet#assay");
                        jsonResponse.put("id", "7706273476706534553");
                        jsonResponse.put("number", report_num);
                        jsonResponse.put("person", report_name);
                        jsonResponse.put("name", "血常规");
                        jsonResponse.put("title", "县人民医院检验报告单");

                        JSONArray jsonInfo = new JSONArray();
                        jsonResponse.put("info", jsonInfo);
                        // Each table row becomes one object put at the same index, so the JSON
                        // arrays keep the table order.
                        for ( int i = 0; i < AssaySheetInfoArray.length; i++) {

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("label", AssaySheetInfoArray[i][0]);
                            jsonParam.put("value", AssaySheetInfoArray[i][1]);
                            jsonInfo.put( i, jsonParam);
                        }

                        JSONArray jsonItems = new JSONArray();
                        jsonResponse.put("items", jsonItems);
                        for ( int i = 0; i < AssaySheetItemsArray.length; i++) {

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("name", AssaySheetItemsArray[i][0]);
                            jsonParam.put("unit", AssaySheetItemsArray[i][1]);
                            jsonParam.put("range", AssaySheetItemsArray[i][2]);
                            jsonParam.put("value", AssaySheetItemsArray[i][3]);
                            // status is copied as the table's string, not converted to a number.
                            jsonParam.put("status", AssaySheetItemsArray[i][4]);
                            jsonItems.put( i, jsonParam);
                        }

                        JSONArray jsonFoot = new JSONArray();
                        jsonResponse.put("foot", jsonFoot);
                        for ( int i = 0; i < AssaySheetFootArray.length; i++) {

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("label", AssaySheetFootArray[i][0]);
                            jsonParam.put("value", AssaySheetFootArray[i][1]);
                            jsonFoot.put( i, jsonParam);
                        }
                        jsonResponse.put("description", "本结果仅对此标本负责，如有疑问请及时与本科联系");
                    } else {

                        // The body is the UTF-8 JSON text of number and name, posted with the
                        // Context so cancelRequest can reach it.
                        StringEntity entity = new StringEntity(jsonEntity.toString(), "UTF-8");
                        CloudUtils.getHttpClient().post( context, UrlConfig.getAssaySheetUrl(context), entity, "application/json", httpHandler);
                    }
                } catch ( Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the URL for the fixed consultation-detail type from the caller's JSON and sends a GET
     * without a Context.
     */
    public static void requestConsultationDetail(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_CONSULTATION_DETAIL, json);
        CloudUtils.getHttpClient().get( strUrl, httpHandler);
    }

    /**
     * Same pattern as requestConsultationDetail, using the consultation-list type.
     */
    public static void requestConsultationList(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_CONSULTATION_LIST, json);
        CloudUtils.getHttpClient().get( strUrl, httpHandler);
    }

    /**
     * Builds the division-list URL from the caller's JSON for a GET without a Context or
     * parameters.
     */
    public static void requestHContactDivisionList(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_HCONTACT_DIVISION_LIST, json);
        CloudUtils.getHttpClient().get( strUrl, httpHandler);
    }

    /**
     * Any exception while building the URL or starting the request is only printed, so no callback
     * reaches the handler.
     */
    public static void requestHContactSearchInDivision(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        try {
            String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_HCONTACT_SEARCH_IN_DIVISION, json);
            CloudUtils.getHttpClient().get( strUrl, httpHandler);
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same guarded pattern as requestHContactSearchInDivision, with the hospital-wide search type.
     */
    public static void requestHContactSearchInHospital(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        try {
            String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_HCONTACT_SEARCH_IN_HOSPITAL, json);
            CloudUtils.getHttpClient().get( strUrl, httpHandler);
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Staff detail GET; every value the URL needs must already be in the JSON that UrlConfig
     * reads.
     */
    public static void requestHContactStaffDetail(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_HCONTACT_STAFF_DETAIL, json);
        CloudUtils.getHttpClient().get( strUrl, httpHandler);
    }

    /**
     * Staff list GET built the same way from the staff-list type.
     */
    public static void requestHContactStaffList(Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, RequestConstants.REQUEST_HCONTACT_STAFF_LIST, json);
        CloudUtils.getHttpClient().get( strUrl, httpHandler);
    }

    private static void requestHistoryReport(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler) {

        // With the flag cleared, the id goes to UrlConfig to build the GET URL. With the flag set,
        // the id is matched against column 0 of HistoryReportItemsArray, and the matching row
        // selects the assay or image response layout.
        String reportID = JsonUtils.getStr(json, KEY_REPORT_ID);
        if ( bUseNativeFakeData == false) {

            CloudUtils.getHttpClient().get( UrlConfig.getHistoryReportUrl(context, reportID), httpHandler);
        } else {
            try {

                // Row 0 gives the assay layout with an items array. Row 1 gives the image layout
                // with an images array and a note. Any other id builds nothing.
                if ( reportID.equals(HistoryReportItemsArray[0][0]) == true) {

                    JSONObject jsonResponse = new JSONObject();
                    jsonResponse.put("result", true);
                    jsonResponse.put("kind", "sheet#assay");
                    jsonResponse.put("id", "7706273476706534553");
                    jsonResponse.put("number", HistoryReportItemsArray[0][1]);
                    jsonResponse.put("person", HistoryReportItemsArray[0][2]);
                    jsonResponse.put("name", "血常规");
                    jsonResponse.put("title", "县人民医院检验报告单");

                    JSONArray jsonInfo = new JSONArray();
                    jsonResponse.put("info", jsonInfo);
                    for ( int i = 0; i < AssaySheetInfoArray.length; i++) {

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("label", AssaySheetInfoArray[i][0]);
                        jsonParam.put("value", AssaySheetInfoArray[i][1]);
                        jsonInfo.put( i, jsonParam);
                    }

                    JSONArray jsonItems = new JSONArray();
                    jsonResponse.put("items", jsonItems);
                    for ( int i = 0; i < AssaySheetItemsArray.length; i++) {

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("name", AssaySheetItemsArray[i][0]);
                        jsonParam.put("unit", AssaySheetItemsArray[i][1]);
                        jsonParam.put("range", AssaySheetItemsArray[i][2]);
                        jsonParam.put("value", AssaySheetItemsArray[i][3]);
                        jsonParam.put("status", AssaySheetItemsArray[i][4]);
                        jsonItems.put( i, jsonParam);
                    }

                    JSONArray jsonFoot = new JSONArray();
                    jsonResponse.put("foot", jsonFoot);
                    for ( int i = 0; i < AssaySheetFootArray.length; i++) {

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("label", AssaySheetFootArray[i][0]);
                        jsonParam.put("value", AssaySheetFootArray[i][1]);
                        jsonFoot.put( i, jsonParam);
                    }
                    jsonResponse.put("description", "本结果仅对此标本负责，如有疑问请及时与本科联系");
                } else if ( reportID.equals(HistoryReportItemsArray[1][0]) == true) {

                    JSONObject jsonResponse = new JSONObject();
                    jsonResponse.put("result", true);
                    jsonResponse.put("kind", "sheet#screenage");
                    jsonResponse.put("id", "7706273476706534553");
                    jsonResponse.put("number", HistoryReportItemsArray[1][1]);
                    jsonResponse.put("person", HistoryReportItemsArray[1][2]);
                    jsonResponse.put("name", "三维B超");
                    jsonResponse.put("title", "县人民医院超声报告单");

                    JSONArray jsonInfo = new JSONArray();
                    jsonResponse.put("info", jsonInfo);
                    for ( int i = 0; i < ImageReportInfoArray.length; i++) {

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("label", ImageReportInfoArray[i][0]);
                        jsonParam.put("value", ImageReportInfoArray[i][1]);
                        jsonInfo.put( i, jsonParam);
                    }

                    JSONArray jsonImages = new JSONArray();
                    jsonResponse.put("images", jsonImages);
                    for ( int i = 0; i < ImageReportImagesArray.length; i++) {

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("url", ImageReportImagesArray[i][0]);
                        jsonImages.put( i, jsonParam);
                    }

                    JSONArray jsonFoot = new JSONArray();
                    jsonResponse.put("foot", jsonFoot);
                    for ( int i = 0; i < ImageReportFootArray.length; i++) {

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("label", ImageReportFootArray[i][0]);
                        jsonParam.put("value", ImageReportFootArray[i][1]);
                        jsonFoot.put( i, jsonParam);
                    }

                    jsonResponse.put("description", "内可见胎儿回声，胎儿双顶径73mm，头围286mm ... ");
                    jsonResponse.put("note", "宫中内孕，单活胎（孕约27周）提示：产前胎儿超声检查，不能排除所有胎儿畸形");
                }
            } catch ( Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Takes no JSON, because the list URL comes from config alone. With the flag set, each history
     * row becomes one entry in the items array of a sheetList response.
     */
    private static void requestHistoryReportList(Context context, AsyncHttpResponseHandler httpHandler) {

        if ( bUseNativeFakeData == false) {

            CloudUtils.getHttpClient().get( UrlConfig.getHistoryReportListUrl(context), httpHandler);
        } else {
            try {
                JSONObject jsonResponse = new JSONObject();
                jsonResponse.put("result", true);
                jsonResponse.put("kind", "sheet#sheetList");

                JSONArray jsonItems = new JSONArray();
                jsonResponse.put("items", jsonItems);
                for ( int i = 0; i < HistoryReportItemsArray.length; i++) {

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("id", HistoryReportItemsArray[i][0]);
                    jsonParam.put("number", HistoryReportItemsArray[i][1]);
                    jsonParam.put("person", HistoryReportItemsArray[i][2]);
                    jsonParam.put("name", HistoryReportItemsArray[i][3]);
                    jsonParam.put("type", HistoryReportItemsArray[i][4]);
                    jsonItems.put( i, jsonParam);
                }
            } catch ( Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors requestAssaySheet but uses the image-report URL. No number sends nothing, a number
     * alone is a GET on url/number, and a number with a name is a JSON POST.
     */
    private static void requestImageReport(Context context, JSONObject json, AsyncHttpResponseHandler httpHandler) {

        String report_num = JsonUtils.getStr(json, KEY_REPORT_NUM);
        String report_name = JsonUtils.getStr(json, KEY_REPORT_NAME);
        if ( report_num != null) {

            if ( report_name == null) {

                CloudUtils.getHttpClient().get( UrlConfig.getImageReportUrl(context) + "/" + report_num, httpHandler);
            } else {

                try {
                    JSONObject jsonEntity = new JSONObject();
                    jsonEntity.put("number", report_num);
                    jsonEntity.put("name", report_name);

                    // The image layout adds an images array and a note key, which the assay layout
                    // lacks.
                    if ( bUseNativeFakeData == true) {

                        JSONObject jsonResponse = new JSONObject();
                        jsonResponse.put("result", true);
                        jsonResponse.put("kind", "sheet#screenage");
                        jsonResponse.put("id", "7706273476706534551");
                        jsonResponse.put("number", report_num);
                        jsonResponse.put("person", report_name);
                        jsonResponse.put("name", "三维B超");
                        jsonResponse.put("title", "县人民医院超声报告单");

                        JSONArray jsonInfo = new JSONArray();
                        jsonResponse.put("info", jsonInfo);
                        for ( int i = 0; i < ImageReportInfoArray.length; i++) {

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("label", ImageReportInfoArray[i][0]);
                            jsonParam.put("value", ImageReportInfoArray[i][1]);
                            jsonInfo.put( i, jsonParam);
                        }

                        JSONArray jsonImages = new JSONArray();
                        jsonResponse.put("images", jsonImages);
                        for ( int i = 0; i < ImageReportImagesArray.length; i++) {

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("url", ImageReportImagesArray[i][0]);
                            jsonImages.put( i, jsonParam);
                        }

                        JSONArray jsonFoot = new JSONArray();
                        jsonResponse.put("foot", jsonFoot);
                        for ( int i = 0; i < ImageReportFootArray.length; i++) {

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("label", ImageReportFootArray[i][0]);
                            jsonParam.put("value", ImageReportFootArray[i][1]);
                            jsonFoot.put( i, jsonParam);
                        }

                        jsonResponse.put("description", "内可见胎儿回声，胎儿双顶径73mm，头围286mm ... ");
                        jsonResponse.put("note", "宫中内孕，单活胎（孕约27周）提示：产前胎儿超声检查，不能排除所有胎儿畸形");
                    } else {

                        StringEntity entity = new StringEntity(jsonEntity.toString(), "UTF-8");
                        CloudUtils.getHttpClient().post( context, UrlConfig.getImageReportUrl(context), entity, "application/json", httpHandler);
                    }
                } catch ( Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes null JSON to sendGetRequest, so the URL depends only on the request type. A
     * page_token in the caller's JSON becomes query parameter p; without one the request has no
     * parameters. Example: {"page_token":"2"} sends p=2.
     */
    private static void requestMediaArticleList(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        RequestParams params = null;
        String pageToken = JsonUtils.getStr(json, "page_token");
        if ( pageToken != null) {

            params = new RequestParams();
            params.put("p", pageToken);
        }
        if ( params != null) {

            sendGetRequest(context, reqType, null, params, httpHandler);
        } else {

            sendGetRequest(context, reqType, null, httpHandler);
        }
    }

    /**
     * Downloads from the same doctor or patient image URL that postUserAvatar uploads to, with no
     * parameters; the JSON does not shape the request.
     */
    private static void requestUserAvatar(Context context, JSONObject json, boolean isDoctor, AsyncHttpResponseHandler httpHandler) {
        try {
            // 下载文件
            CloudUtils.getHttpClient().get( isDoctor ? UrlConfig.getDoctorImageUrl(context) : UrlConfig.getPatientImageUrl(context), httpHandler);
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The search text stored under key becomes query parameter q. Both REQUEST_DR_SEARCH and
     * REQUEST_REG_TYPE come here.
     */
    private static void searchDoctor(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        String key = JsonUtils.getStr(json, "key");
        params.put("q", key);
        sendGetRequest( context, reqType, json, params, httpHandler);
    }

    /**
     * Sends a DELETE to the request-type URL. This call passes no Context to the client, unlike
     * the GET and POST senders.
     */
    private static void sendDeleteRequest(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, reqType, json);
        CloudUtils.getHttpClient().delete( strUrl, httpHandler);
    }
    /**
     * Common GET path. UrlConfig maps the request type and JSON to a full URL, and the Context is
     * passed so cancelRequest can cancel the request.
     */
    private static void sendGetRequest(Context context, int reqType, JSONObject json, AsyncHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, reqType, json);
        CloudUtils.getHttpClient().get( context, strUrl, httpHandler);
    }
    /**
     * Same as the four-argument form, but adds query parameters to the built URL.
     */
    private static void sendGetRequest(Context context, int reqType, JSONObject json, RequestParams params, AsyncHttpResponseHandler httpHandler) {
        String strUrl = UrlConfig.getRequestUrl( context, reqType, json);
        CloudUtils.getHttpClient().get( context, strUrl, params, httpHandler);
    }
    /**
     * Posts the whole JSON as a UTF-8 application/json body to the URL built from the same JSON.
     * Any exception, including a null JSON, is only printed and no callback fires.
     */
    private static void sendPostRequest(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        try {
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            CloudUtils.getHttpClient().post( context, UrlConfig.getRequestUrl( context, reqType, json), entity, "application/json", httpHandler);
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to a URL that sendRequests has already built from the handler's own server URL.
     */
    private static void sendGetRequestNew(Context context, String url, JSONObject json, AsyncHttpResponseHandler httpHandler) {
        CloudUtils.getHttpClient().get( context, url, httpHandler);
    }
    private static void sendGetRequestNew(Context context, String url, JSONObject json, RequestParams params, AsyncHttpResponseHandler httpHandler) {
        CloudUtils.getHttpClient().get( context, url, params, httpHandler);
    }
    /**
     * Posts the JSON as UTF-8 application/json to the given URL. Exceptions are printed and no
     * callback fires.
     */
    private static void sendPostRequestNew(Context context, String url, JSONObject json, JsonHttpResponseHandler httpHandler) {
        try {
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            CloudUtils.getHttpClient().post( context, url, entity, "application/json", httpHandler);
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Single entry point for server calls. request_type selects the sender, and request_entity, or
     * the whole JSON when that key is absent, supplies the body or the URL values. failureHandle
     * replays the original JSON, not the entity.
     */
    public static void sendRequests(final Context context, final boolean showProgress, final JSONObject json, final JsonResultHandler resultHandler) {
        // 判断网络状况
        if ( !NetworkManager.checkConnected(context)) {

            // With no connection, the user sees a message and the handler gets a failure with
            // status 0 and a null body; no request is made.
            MessageUtils.showMessage( context, "网络连接失败，请确认网络连接！");
            if ( resultHandler != null) {

                resultHandler.sendFailureMessage( 0, null);
            }
        } else {
            // Held final because the anonymous handler below passes it on to successHandle and
            // failureHandle.
            final int reqType = JsonUtils.getInt(json, "request_type");
            JSONObject jsonEntity = JsonUtils.getJson(json, "request_entity");
            if ( jsonEntity == null) {

                // Example: {"request_type":5,"request_entity":{"id":"a"}} uses {"id":"a"}, while
                // {"request_type":5,"id":"a"} uses the whole object, request_type included.
                jsonEntity = json;
            }

            JsonHttpResponseHandler httpHandler = new JsonHttpResponseHandler() {

                // Both fields are created only when showProgress is true and stay null otherwise;
                // the callbacks test loading before touching either.
                ProgressDialog loading;
                AtomicBoolean isCancelFromUser;

                {
                    // The instance initializer runs when the handler is constructed, so the dialog
                    // appears before any request is sent. The dialog can be cancelled with the
                    // back key but not by touching outside it.
                    if ( showProgress) {

                        isCancelFromUser = new AtomicBoolean(true);
                        loading = ProgressDialog.show(context, null, "请稍候...", true, true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                // Only a cancel made while the request is still pending stops
                                // requests; once a reply arrives, the flag is false.
                                if ( isCancelFromUser.get()) {

                                    CloudUtils.cancelRequest( context);
                                }
                            }
                        });
                        loading.setCanceledOnTouchOutside(false);
                    }
                }

                // Dismisses the dialog 300 ms later on the looper of the calling thread, and skips
                // the dismiss if the Activity is finishing. The context must be an Activity, or
                // the cast throws.
                private void hide(final Context context) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!((Activity) context).isFinishing()) {
                                loading.dismiss();
                            }
                        }
                    }, 300);
                }
                @Override
                public void onCancel() {

                    // Shown when the library reports the request as cancelled, for example after
                    // cancelRequest.
                    MessageUtils.showMessage( context, "用户取消请求");
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    // Failures are handled only while the Activity is alive.
                    if ( context != null) {

                        if ( !((Activity) context).isFinishing()) {

                            // jsonResponse stays null when the server sent no JSON body, and
                            // failureHandle then forwards that null to the handler.
                            JSONObject jsonResponse = null;
                            if ( errorResponse == null) {
                                // The throwable's localized message is preferred; the fixed text
                                // below covers a missing throwable or a missing message.
                                String strMsg = null;
                                if ( throwable != null) {

                                    strMsg = throwable.getLocalizedMessage();
                                }
                                if ( strMsg == null) {

                                    strMsg = "请求失败，未知网络错误!";
                                }
                                // The message is shown only for requests with a progress dialog.
                                if ( showProgress) {

                                    MessageUtils.showMessage( context, strMsg);
                                }
                                LogUtils.logError( LOG_TAG, strMsg);
                            } else {

                                jsonResponse = errorResponse;
                            }
                            // failureHandle runs before the dialog is hidden, so a sign-in and
                            // replay may already have started when the dismiss is posted.
                            CloudUtils.failureHandle( context, showProgress, reqType, statusCode, json, jsonResponse, resultHandler);
                            if ( loading != null) {

                                // The flag is cleared first, so cancelling this dialog later no
                                // longer cancels the Context's requests, such as a replay started
                                // by failureHandle.
                                isCancelFromUser.set(false);
                                hide(context);
                            }
                        }
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    if ( context != null) {

                        if ( !((Activity) context).isFinishing()) {

                            // A reply the library parsed as JSON still counts as failure unless
                            // its result key is true. For example,
                            // {"result":false,"kind":"SESSION_TIME_OUT"} goes to failureHandle,
                            // which signs in again.
                            boolean bRet = JsonUtils.getBoolean(response, "result", false);
                            if ( bRet == true) {

                                CloudUtils.successHandle( context, reqType, statusCode, json, response, resultHandler);
                            } else {

                                CloudUtils.failureHandle( context, showProgress, reqType, statusCode, json, response, resultHandler);
                            }
                        }
                    }
                    // Unlike onFailure, the dialog is hidden here even when the Activity is
                    // finishing; hide itself still skips the dismiss in that case.
                    if ( loading != null) {

                        isCancelFromUser.set(false);
                        hide(context);
                    }
                }
            };

            // A handler that names its own server URL bypasses the request-type mapping. The URL
            // becomes the hospital server URL, then the API path for the entity's model, then a
            // slash and the handler's URL.
            if ( resultHandler != null) {
                String model = JsonUtils.getStr(jsonEntity, "model");
                String url = resultHandler.serverUrl();
                // Example: for model m and handler URL list, the result is <hospital url><api path
                // for m>/list.
                String strUrl = UrlConfig.getHospitalServerUrl(context) + UrlConfig.getApiUrl(context, model) + "/" + url;
                if ( url != null) {

                    // a handler with its own server url only serves the two "new" request types
                    switch ( reqType) {
                        case RequestConstants.REQUEST_TYPE_POST:
                            CloudUtils.sendPostRequestNew( context, strUrl, jsonEntity, httpHandler);
                            return;
                        case RequestConstants.REQUEST_TYPE_GET:
                            CloudUtils.sendGetRequestNew( context, strUrl, jsonEntity, httpHandler);
                            return;
                        // Any other type returns here without sending, so no callback reaches the
                        // handler.
                        default:
                            return;
                    }
                }
            }
            // Every case returns after starting its request; only types not listed reach the GET
            // after the switch.
            switch ( reqType) {
                case RequestConstants.REQUEST_ANONYM_SIGNIN:
                    // Anonymous sign-in sends only values read from config, so the entity is not
                    // passed.
                    CloudUtils.userAnonymSignin( reqType, context, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_SIGNIN:
                case RequestConstants.REQUEST_USER_QQ_SIGNIN:
                    // userSignin writes config keys into the entity, which may be the caller's own
                    // JSON object.
                    CloudUtils.userSignin( reqType, context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_SIGNOUT:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_CHECK_UPGRADE:
                    CloudUtils.checkUpgrade(context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_FRIENDS_INVITATION:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_FRIENDS_INVITATION_NEW:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_FRIENDS_INVITATION_NEW_TWO:
                    CloudUtils.shareFriends( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_PATIENT_VERIFY_SUPPORT:
                case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_SUPPORT:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE:
                case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_GET_CODE:
                    CloudUtils.userVerifyGetCode( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE:
                case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHECK_CODE:
                    CloudUtils.userVerifyCheckCode( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_SIGNUP:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_PATIENT_DETAIL:
                case RequestConstants.REQUEST_USER_DOCTOR_DETAIL:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_PATIENT_MODIFY:
                case RequestConstants.REQUEST_USER_PATIENT_PASSWORD:
                case RequestConstants.REQUEST_USER_DOCTOR_MODIFY:
                case RequestConstants.REQUEST_USER_DOCTOR_PASSWORD:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_VERIFY_GET_PASSWORD:
                    CloudUtils.userVerifyGetCode( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD:
                case RequestConstants.REQUEST_USER_DOCTOR_VERIFY_CHANGE_PASSWORD:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                // Returns without sending anything, so the handler gets no callback for this type.
                case RequestConstants.REQUEST_MODULES_LIST:
                    return;
                case RequestConstants.REQUEST_HOSPITAL:
                case RequestConstants.REQUEST_DEP_LIST:
                case RequestConstants.REQUEST_DEP_DETAIL:
                case RequestConstants.REQUEST_DR_LIST:
                case RequestConstants.REQUEST_DR_DETAIL:
                case RequestConstants.REQUEST_DEP_DR_LIST:
                case RequestConstants.REQUEST_DEP_SHCEDULE:
                case RequestConstants.REQUEST_DR_SHCEDULE:
                case RequestConstants.REQUEST_DEP_DR_ZJ_LIST:
                case RequestConstants.REQUEST_DEP_DR_SCHEDULE_INDEX:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DR_SEARCH:
                    searchDoctor( context, reqType, jsonEntity, httpHandler);
                    return;
                // The registration-type request reuses the doctor search and sends key as q.
                case RequestConstants.REQUEST_REG_TYPE:
                    searchDoctor( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_FEEDBACK:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_REG:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_REG_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_REG_DETAIL:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_REG_DEL:
                    CloudUtils.sendDeleteRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_PATIENT_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_PATIENT_DETAIL:
                    CloudUtils.sendDeleteRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_PREGNANCY_GET:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_PREGNANCY_POST:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_DR_STORES_LIST:
                case RequestConstants.REQUEST_MY_DR_STORES_STATUS:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_DR_STORES_ADD:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_DR_STORES_DEL:
                    CloudUtils.sendDeleteRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_KB_STORES_LIST:
                case RequestConstants.REQUEST_MY_KB_STORES_STATUS:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_KB_STORES_ADD:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_KB_STORES_DEL:
                    CloudUtils.sendDeleteRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MY_PATIENT_ADD:
                case RequestConstants.REQUEST_MY_PATIENT_UPDATE:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_KB_LIST:
                case RequestConstants.REQUEST_KB_BOARD_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_KB_ARTICLE_LIST:
                    CloudUtils.getArticleList( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_KB_ARTICLE_PAGE_LIST:
                    CloudUtils.getArticlePageList( jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_KB_ARTICLE_PAGE_SORT_LIST:
                    CloudUtils.getArticleCategoryList( jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_KB_ARTICLE_DETAIL:
                    CloudUtils.getArticleItem(context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SYMPTOM_LIST:
                    diagSymptomList( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION:
                    diagSymptomQuestion( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SYMPTOM_ANSWER:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SYMPTOM_SELECTED:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SYMPTOM_DELETE:
                case RequestConstants.REQUEST_DIAG_SYMPTOM_ALL_DELETE:
                    CloudUtils.sendDeleteRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SICKNESS_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DIAG_SICKNESS_DETAIL:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                // The report types build their own URLs, and they may send nothing when required
                // keys are missing.
                case RequestConstants.REQUEST_ASSAYSHEET:
                    requestAssaySheet( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_IMAGEREPORT:
                    requestImageReport( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HISTTORY_REPORT_LIST:
                    requestHistoryReportList( context, httpHandler);
                    return;
                case RequestConstants.REQUEST_HISTTORY_REPORT:
                    requestHistoryReport( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_REPORT_SH_LIST_LAIZHOU:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                // Upload and download share one URL per role; the boolean picks the doctor URL
                // over the patient URL.
                case RequestConstants.REQUEST_PATIENT_AVATAR_UPLOAD:
                    postUserAvatar( context, jsonEntity, false, httpHandler);
                    return;
                case RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD:
                    requestUserAvatar( context, jsonEntity, false, httpHandler);
                    return;
                case RequestConstants.REQUEST_DOCTOR_AVATAR_UPLOAD:
                    postUserAvatar( context, jsonEntity, true, httpHandler);
                    return;
                case RequestConstants.REQUEST_DOCTOR_AVATAR_DOWNLOAD:
                    requestUserAvatar( context, jsonEntity, true, httpHandler);
                    return;
                case RequestConstants.REQUEST_HCONTACT_DIVISION_LIST:
                    requestHContactDivisionList( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HCONTACT_STAFF_LIST:
                    requestHContactStaffList( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HCONTACT_STAFF_DETAIL:
                    requestHContactStaffDetail( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_HOSPITAL:
                    requestHContactSearchInHospital( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HCONTACT_SEARCH_IN_DIVISION:
                    requestHContactSearchInDivision( context, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_CONSULTATION_LIST:
                case RequestConstants.REQUEST_CONSULTATION_DETAIL:
                case RequestConstants.REQUEST_CONSULTATION_QUERY_MY_ROOM:
                case RequestConstants.REQUEST_CONSULTATION_MYLIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_CONSULTATION_POST:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DOCTOR_FIND_PASSWORD_VERIFYPHONE:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MEDIA_ARTICLE_DETAIL:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                // All media list types share the paging logic in requestMediaArticleList.
                case RequestConstants.REQUEST_MEDIA_HOSPITALNEWS_LIST:
                case RequestConstants.REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST:
                case RequestConstants.REQUEST_MEDIA_MILK_REPLACER_LIST:
                case RequestConstants.REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST:
                case RequestConstants.REQUEST_MEDIA_CANCER_SCREENING_LIST:
                case RequestConstants.REQUEST_MEDIA_SPECIAL_DOCTOR_LIST:
                case RequestConstants.REQUEST_MEDIA_OBSTETRICS_EDUCATION_LIST:
                case RequestConstants.REQUEST_MEDIA_TJ_LIST:
                case RequestConstants.REQUEST_MEDIA_DIABETES_LIST:
                    requestMediaArticleList( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_MEDIA_BANNER_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HOSPITALS_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_HOSPITALS_DETAIL:
                case RequestConstants.REQUEST_QUEUE_LIST:
                    CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_ADD_ALERT:
                    CloudUtils.sendPostRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                case RequestConstants.REQUEST_DELETE_ALERT:
                    CloudUtils.sendDeleteRequest( context, reqType, jsonEntity, httpHandler);
                    return;
                default:
                    break;
            }
            // Types not matched above get a GET on the request-type URL.
            CloudUtils.sendGetRequest( context, reqType, jsonEntity, httpHandler);
        }
    }

    /**
     * Called only for replies whose result is true. checkResponse accepts any response, so the
     * handler receives the status code and the response unchanged as a success.
     */
    static void successHandle(Context context, int reqType, int statusCode, JSONObject json, JSONObject jsonResponse, JsonResultHandler resultHandler) {
        boolean bSucc = false;
        if ( CloudUtils.checkResponse( reqType, jsonResponse) == true) {

            bSucc = true;
        } else {

            MessageUtils.showMessage( context, "服务器返回数据格式错误");
            bSucc = false;
        }
        if ( bSucc == true) {
            if ( resultHandler != null) {

                resultHandler.sendSuccessMessage( statusCode, jsonResponse);
            }
        } else {
            // 错误的返回数据格式
            if ( resultHandler != null) {

                resultHandler.sendFailureMessage( statusCode, jsonResponse);
            }
        }
    }
    /**
     * Sends the hospital id, app version, token, host, port and terminal as query parameters;
     * terminal is converted to a string first. The null JSON makes the URL depend only on the
     * request type.
     */
    private static void userAnonymSignin(int reqType, Context context, JsonHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        params.put( "hspid", AppConfig.getHospitalID(context));
        params.put( "version", AppConfig.getAppVersion(context));
        params.put( "token", AppConfig.getUserToken(context));
        params.put( "host", AppConfig.getHost(context));
        params.put( "port", AppConfig.getPort(context));
        params.put( "terminal", String.valueOf(AppConfig.getTerminal(context)));
        sendGetRequest( context, reqType, null, params, httpHandler);
    }
    /**
     * Writes terminal, hospital id, version, token, host and port into the passed JSON before
     * posting it, overwriting keys of the same names, so the caller's object changes as well. A
     * failure during the puts is printed and nothing is sent.
     */
    private static void userSignin(int reqType, Context context, JSONObject json, JsonHttpResponseHandler httpHandler) {
        try {
            json.put( "terminal", AppConfig.getTerminal(context));
            json.put( "hspid", AppConfig.getHospitalID(context));
            json.put( "version", AppConfig.getAppVersion(context));
            json.put( "token", AppConfig.getUserToken(context));
            json.put( "host", AppConfig.getHost(context));
            json.put( "port", AppConfig.getPort(context));
            sendPostRequest( context, reqType, json, httpHandler);
        } catch ( Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * The code stored under code is sent as query parameter v on the URL built from the type and
     * JSON.
     */
    private static void userVerifyCheckCode(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        RequestParams params = new RequestParams();
        String code = JsonUtils.getStr(json, "code");
        params.put("v", code);
        sendGetRequest( context, reqType, json, params, httpHandler);
    }
    /**
     * Sends no query parameters. Both get-code types and REQUEST_USER_VERIFY_GET_PASSWORD are
     * routed here.
     */
    private static void userVerifyGetCode(Context context, int reqType, JSONObject json, JsonHttpResponseHandler httpHandler) {
        sendGetRequest( context, reqType, json, httpHandler);
    }

}
