/*
 * Manages the app's sign-in state: it sends anonymous, doctor, patient, QQ, sign-out and sign-up
 * requests through CloudUtils, and it saves credentials and profile fields in one private
 * preferences file. Each sign-in method sends a request and forwards the result to the caller's
 * JsonResultHandler. After a successful non-anonymous sign-in, onSignin sets the in-memory
 * signed-in flag, stores the returned ids and sends an online broadcast. autoSignin reads the
 * saved user type and replays the matching sign-in in the background. onSignout clears part of the
 * saved data and sends an offline broadcast. The same preferences file also holds two sets of
 * home-page banner URLs, indexed 1 to 4.
 */
package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * @ClassName: UserManager
 * @Description: APP用户及客户端管理
 */
public class UserManager {
	
	/**
	 * Stays null until getTencent is first called; userSignout skips the QQ logout while it is
	 * still null.
	 */
	private static Tencent mTencent = null;
    
    /**
     * Held only in memory and never written to preferences, so it starts false in each new process
     * even when saved credentials exist; only setUserSignin changes it.
     */
    private static boolean mIsSignIn = false;
    
    /**
     * True when the most recent setUserSignin call flipped mIsSignIn, and false when that call
     * stored the value it already had.
     */
    private static boolean mIsChange = false;

    /**
     * @Description: 匿名登录操作
     * @param context 应用程序上下文
     * @param resultHandler 回调处理
     */
    public static void anonymSignin(Context context, boolean isForeground, final JsonResultHandler resultHandler) {
        // The anonymous request has no request_entity, and its success path never calls onSignin,
        // so mIsSignIn, the stored ids and the broadcasts stay as they were. An exception while
        // building the request is only printed, and resultHandler is then never called.
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_ANONYM_SIGNIN);   // 请求类型
            CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    if(resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    if(resultHandler != null) {
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Description: 自动登录操作，按已保存的用户类型重新登录
     * @param context 应用程序上下文
     * @param resultHandler 回调处理
     */
    public static void autoSignin(Context context, JsonResultHandler resultHandler) {
        // Every replay passes isForeground false, so the success branches do not rewrite saved
        // credentials, and the patient and doctor requests carry reconnect 1. The saved user type
        // decides which stored fields are read.
        int nUserType = UserManager.getUserType(context);
        switch(nUserType) {
            case UserConstants.USER_TYPE_PATIENT_QQ:
                // The QQ replay needs the saved openId, access token and expiresIn all to be
                // non-empty; otherwise qqSignin falls back to an anonymous sign-in.
                UserManager.qqSignin(context, false, UserManager.getOpenId(context), UserManager.getAccessToken(context), 
                    UserManager.getExpiredsIn(context), resultHandler);
                break;
            case UserConstants.USER_TYPE_PATIENT_DEF:
                UserManager.patientSignin(context, false, UserManager.getUserAccount(context), 
                    UserManager.getPassword(context), resultHandler);
                break;
            case UserConstants.USER_TYPE_DOCTOR:
                UserManager.doctorSignin(context, false, UserManager.getUserAccount(context), 
                    UserManager.getPassword(context), resultHandler);
                break;
            // For an unknown or unset type no request is sent and resultHandler is never called,
            // so a caller waiting on the callback gets nothing.
            default: break;
        }
    }
    
    private static String getAccessToken(Context context) {
        SharedPreferences preference = getPreferences(context);
        // Returns null if the token was never stored. After onSignout the stored value is "", so
        // callers then get an empty string, not null.
        return preference.getString("accessToken", null);
    }
    
    public static String getDoctorId(Context context) {
        SharedPreferences preference = getPreferences(context);
        // Only onSignin writes this, and only for doctor accounts. onSignout does not clear it, so
        // the value survives a sign-out.
        return preference.getString("doctorId", null);
    }
    
    private static String getExpiredsIn(Context context) {
        SharedPreferences preference = getPreferences(context);
        // The accessor name differs from its key "expiresIn". setExpiredsIn writes the same key,
        // so rename both together.
        return preference.getString("expiresIn", null);
    }
    
    public static String getNickname(Context context) {
        SharedPreferences preference = getPreferences(context);
        // Falls back to the fixed label "个人中心" when no nickname has been saved, so callers always
        // get a non-null value unless null was stored explicitly.
        return preference.getString("nickname", "个人中心");
    }
    
    private static final String getOfflineAction(Context context) {
        // Both broadcast actions come from string resources, so the sender and any receivers
        // registered on the same resource share the action name.
        return context.getString(R.string.offline_broadcast);
    }
    
    private static final String getOnlineAction(Context context) {
        return context.getString(R.string.online_broadcast);
    }
    
    private static String getOpenId(Context context) {
        SharedPreferences preference = getPreferences(context);
        return preference.getString("openId", null);
    }
    
    public static String getPassword(Context context) {
        SharedPreferences preference = getPreferences(context);
        return preference.getString("userPassword", null);
    }
    
    public static String getPhone(Context context) {
        SharedPreferences preference = getPreferences(context);
        return preference.getString("phone", null);
    }
    
    /**
     * Every user field and every banner URL lives in the single private file "userData", and each
     * getter and setter reopens it through here.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("userData",Context.MODE_PRIVATE);
    }
    
    /**
     * @Description: 返回Tencent对象
     * @param context 应用程序上下文
     */
    public static Tencent getTencent(Context context) {
        // The first call creates the instance from the qq_app_id resource and the context given at
        // that moment. Later calls return that same instance and ignore their own context.
        if(mTencent == null) {
            String appID = context.getResources().getString(R.string.qq_app_id);
            mTencent = Tencent.createInstance(appID, context);
        }
        return mTencent;
    }
    
    public static String getUserAccount(Context context) {
        SharedPreferences preference = getPreferences(context);
        return preference.getString("userAccount", null);
    }

    public static String getUserId(Context context) {
        SharedPreferences preference = getPreferences(context);
        return preference.getString("userId", null);
    }
    
    public static int getUserType(Context context) {
        SharedPreferences preference = getPreferences(context);
        // USER_TYPE_UNKNOW is returned when no sign-in has ever stored a type; autoSignin's
        // default branch then does nothing.
        return preference.getInt("userType", UserConstants.USER_TYPE_UNKNOW);
    }
    
    public static boolean isSignin(Context context) {
        // The context parameter is unused; the result comes only from the static field.
        return mIsSignIn;
    }
    
    private static void onSignin(Context context, JSONObject json) {
        // The flag is set first so that isChange reports the transition. The id and nickname from
        // the response follow, and the online broadcast goes last so receivers read the updated
        // preferences.
        UserManager.setUserSignin(context, true);
        UserManager.setUserId(context, JsonUtils.getStr(json, "id"));
        UserManager.setNickname(context, JsonUtils.getStr(json, "nickname"));
        // This checks the stored type. A foreground doctor sign-in writes that type just before
        // calling here; a background replay uses the type saved by an earlier sign-in. If the
        // response has no "doctor" object, the old doctorId is kept.
        if(UserManager.getUserType(context) == UserConstants.USER_TYPE_DOCTOR) {
            JSONObject jsonDoctor = JsonUtils.getJson(json, "doctor");
            if(jsonDoctor != null) {
                String doctorID = JsonUtils.getStr(jsonDoctor, "id");
                UserManager.setDoctorId(context, doctorID);
            }
        }
        Log.w("sendOnlineBroadcast(context)的context为::::", context.toString());
        UserManager.sendOnlineBroadcast(context);
    }
    
    public static void onSignout(Context context) {
        // Only the id, password and access token are reset to "", along with the recent patient
        // and report in AppConfig. The user type, account, openId, expiresIn, nickname, phone and
        // doctor id stay, so a later autoSignin still picks a branch and passes the emptied
        // password or token into that method's emptiness check.
        UserManager.setUserSignin(context, false);
        UserManager.setUserId(context, "");
        UserManager.setPassword(context, "");
        UserManager.setAccessToken(context, "");
        AppConfig.setLastPatient(context, "", "", "");
        AppConfig.setLastReport(context, "", "", "", "");
        // Sent after the preferences are cleared, so receivers see the signed-out data.
        UserManager.sendOfflineBroadcast(context);
    }
    
    /**
     * @Description: 医生登录操作
     * @param context 应用程序上下文
     * @param strJobNum 工号
     * @param strPassword 登录密码
     * @param resultHandler 回调处理
     */
    public static void doctorSignin(final Context context, final boolean isForeground, final String strJobNum, 
        final String strPassword, final JsonResultHandler resultHandler) {
        // A missing job number or password turns this into an anonymous sign-in, and resultHandler
        // receives that anonymous result.
        if(CommonUtils.isEmptyString(strJobNum) || CommonUtils.isEmptyString(strPassword)) {
            anonymSignin(context, isForeground, resultHandler);
            return;
        }
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNIN);    // 请求类型
            jsonReq.put("request_entity", jsonEntity);
            jsonEntity.put("job_no", strJobNum);
            jsonEntity.put("password", strPassword);
            // Role 1 is the only field that sets this request apart from patientSignin's; both use
            // REQUEST_USER_SIGNIN, but the doctor sends job_no where the patient sends username.
            jsonEntity.put("role", 1);
            //重连标志 0:普通 1：重连
            if(isForeground) {
				jsonEntity.put("reconnect", 0);
			} else {
				jsonEntity.put("reconnect", 1);
			}
            // isForeground is passed on to CloudUtils unchanged here, unlike in qqSignin.
            CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    if(resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                	// Type, account and password are saved only for a foreground sign-in, and only
                	// after the server reports success. A failed attempt therefore leaves the
                	// previously saved credentials for autoSignin, and a background replay does
                	// not rewrite what it just read.
                	if(isForeground) {
                		 UserManager.setUserType(context, UserConstants.USER_TYPE_DOCTOR);
                         UserManager.setUserAccount(context, strJobNum);
                         UserManager.setPassword(context, strPassword);
					}
                    Log.w("onSignin(context, json)的json为::::", json.toString());
                    // onSignin runs before the caller's handler, so when the callback fires,
                    // isSignin already returns true and the ids are stored.
                    UserManager.onSignin(context, json);
                    if(resultHandler != null) {
                        Log.w("resultHandler.sendSuccessMessage(statusCode,json)的statusCode，json为::::", statusCode+","+json.toString());
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Description: 患者登录操作
     * @param context 应用程序上下文
     * @param strUserAccount 登录账号
     * @param strPassword 登录密码
     * @param resultHandler 回调处理
     */
    public static void patientSignin(final Context context, final boolean isForeground, final String strUserAccount, 
        final String strPassword, final JsonResultHandler resultHandler) {
        // The same fallback as in doctorSignin: an empty account or password sends an anonymous
        // request instead.
        if(CommonUtils.isEmptyString(strUserAccount) || CommonUtils.isEmptyString(strPassword)) {
            anonymSignin(context, isForeground, resultHandler);
            return;
        }
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNIN);    // 请求类型
            jsonReq.put("request_entity", jsonEntity);
            // Patients are identified by "username" with no role field; the saved user type
            // becomes USER_TYPE_PATIENT_DEF below.
            jsonEntity.put("username", strUserAccount);
            jsonEntity.put("password", strPassword);
            //重连标志 0:普通 1：重连
            if(isForeground) {
                jsonEntity.put("reconnect", 0);
            } else {
                jsonEntity.put("reconnect", 1);
            }
            CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    if(resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                	if(isForeground) {
                		// For a patient, the account saved here is what autoSignin later sends as
                		// the username.
                		UserManager.setUserType(context, UserConstants.USER_TYPE_PATIENT_DEF);
                        UserManager.setUserAccount(context, strUserAccount);
                        UserManager.setPassword(context, strPassword);
					}
                    Log.w("onSignin(context, json)的json为::::", json.toString());
                    UserManager.onSignin(context, json);
                    if(resultHandler != null) {
                        Log.w("resultHandler.sendSuccessMessage(statusCode,json)的statusCode，json为::::", statusCode+","+json.toString());
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Description: QQ登录操作
     * @param context 应用程序上下文
     * @param strId openId
     * @param strToken accessToken
     * @param strIn expiresIn
     * @param resultHandler 回调处理
     */
    public static void qqSignin(final Context context, final boolean isForeground, final String strId, final String strToken, 
        final String strIn, final JsonResultHandler resultHandler) {
        // All three values are required. expiresIn is not sent to the server, but it is checked
        // here and stored on success so that autoSignin can pass this same check.
        if(CommonUtils.isEmptyString(strId) || CommonUtils.isEmptyString(strToken)||CommonUtils.isEmptyString(strIn)) {
        	// 匿名登录
        	anonymSignin(context, isForeground, resultHandler);
            return;
        }
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            // The app id comes from the same resource that getTencent uses to create its instance.
            jsonEntity.put("appid", context.getResources().getString(R.string.qq_app_id));
            jsonEntity.put("openid", strId);
            jsonEntity.put("access_token", strToken);
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_QQ_SIGNIN);    // 请求类型
            jsonReq.put("request_entity", jsonEntity);
            // CloudUtils always receives false here, whatever isForeground is. In this method
            // isForeground only decides whether the response and tokens are saved.
            CloudUtils.sendRequests(context, false, jsonReq, new JsonResultHandler() {
                @Override
                public void onFailure(int statusCode, JSONObject json) {
                    if(resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
                @Override
                public void onSuccess(int statusCode, JSONObject json) {
                	if(isForeground) {
                		// The saved account and password are cleared so that only the QQ fields
                		// remain; the phone and nickname are copied from the response. The saved
                		// type then makes autoSignin take the QQ branch.
                		UserManager.setUserAccount(context, "");
                        UserManager.setPassword(context, "");
                        UserManager.setPhone(context, JsonUtils.getStr(json, "phone"));
                        UserManager.setNickname(context, JsonUtils.getStr(json, "nickname"));
                        UserManager.setUserType(context, UserConstants.USER_TYPE_PATIENT_QQ);
                        UserManager.setOpenId(context, strId);
                        UserManager.setAccessToken(context, strToken);
                        UserManager.setExpiredsIn(context, strIn);
					}  
                    // onSignin writes the nickname again from the same response, so it is set even
                    // in the background path.
                    UserManager.onSignin(context, json);
                    if(resultHandler != null) {
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Description: 发送离线广播
     * @param context 应用程序上下文
     */
    public static void sendOfflineBroadcast(Context context) {
        Intent intent = new Intent();
        String action = UserManager.getOfflineAction(context);
        intent.setAction(action);
        // Setting the package limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    /**
     * @Description: 发送上线广播
     * @param context 应用程序上下文
     */
    public static void sendOnlineBroadcast(Context context) {
        Intent intent = new Intent();
        String action = UserManager.getOnlineAction(context);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    private static void setAccessToken(Context context, String accessToken) {
        SharedPreferences preference = UserManager.getPreferences(context);
        // commit() writes to disk synchronously, and its boolean result is ignored. Each setter
        // opens its own editor, so a run of setters makes one write per field.
        preference.edit().putString("accessToken", accessToken).commit();
    }
    
    public static void setDoctorId(Context context, String doctorId) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("doctorId", doctorId).commit();
    }
    
    private static void setExpiredsIn(Context context, String expiredsIn) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("expiresIn", expiredsIn).commit();
    }
    
    public static void setNickname(Context context, String nickname) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("nickname", nickname).commit();
    }
    
    private static void setOpenId(Context context, String openId) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("openId", openId).commit();
    }
    
    public static void setPassword(Context context, String password) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("userPassword", password).commit();
    }
    
    public static void setPhone(Context context, String phone) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("phone", phone).commit();
    }
    
    private static void setUserAccount(Context context, String userAccount) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("userAccount", userAccount).commit();
    }
    
    public static void setUserId(Context context, String userId) {
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("userId", userId).commit();
    }
    
    public static void setUserSignin(Context context, boolean isSignin) {
        // For example, going from false to true sets mIsChange to true; a second call with true
        // leaves mIsSignIn true and resets mIsChange to false.
        boolean oldIsSignin = isSignin(context);
        if(oldIsSignin != isSignin) {
            mIsChange = true;
        } else {
            mIsChange = false;
        }
        mIsSignIn = isSignin;
    }
    
    public static boolean isChange() {
    	return mIsChange;
    }
    
    public static void setUserType(Context context, int userType) {
        SharedPreferences preference = getPreferences(context);
        preference.edit().putInt("userType", userType).commit();
    }
    
    /**
     * @Description: 用户登出操作
     * @param context 应用程序上下文
     */
    public static void userSignout(Context context) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNOUT);   // 请求类型
            // With a null handler the server's reply is never seen. The local sign-out below runs
            // right away, whatever the server answers.
            CloudUtils.sendRequests(context, false, jsonReq, null);
            int type = UserManager.getUserType(context);
	        // The QQ logout happens only if a Tencent instance was created in this process through
	        // getTencent.
	        if(UserConstants.USER_TYPE_PATIENT_QQ == type && mTencent != null) {
	            mTencent.logout(context);
	        }
            // If building or sending the request throws, control jumps to the catch and onSignout
            // is skipped, so the local state stays signed in.
            UserManager.onSignout(context);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void userSignup(final Context context, final String strNickname, final String strPhone, 
        final String strPassword, final JsonResultHandler resultHandler) {
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_SIGNUP);    // 请求类型
            jsonReq.put("request_entity", jsonEntity);
            jsonEntity.put("nickname", strNickname);
            jsonEntity.put("phone", strPhone);
            jsonEntity.put("password", strPassword);
            // Sign-up always runs as a foreground request, and, unlike the sign-in methods, it has
            // no check for empty input.
            CloudUtils.sendRequests(context, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    if(resultHandler != null) {
                        resultHandler.sendFailureMessage(statusCode, json);
                    }
                }
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // After a successful sign-up the phone becomes the saved account, and
                    // autoSignin replays a patient sign-in in the background with reconnect 1. Its
                    // result is not reported; resultHandler gets the sign-up response instead.
                    UserManager.setUserType(context, UserConstants.USER_TYPE_PATIENT_DEF);
                    UserManager.setUserAccount(context, strPhone);
                    UserManager.setPassword(context, strPassword);
                    UserManager.autoSignin(context, null);
                    if(resultHandler != null) {
                        resultHandler.sendSuccessMessage(statusCode, json);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 主页广告图片链接地址的存取
     */
    public static void setBanner(Context context, String url, int index){
    	// Only indexes 1 to 4 map to the keys "homebanner1" to "homebanner4"; index 3, for
    	// example, writes "homebanner3". Any other index is ignored without a write.
    	if (index == 1) {
			setBanner1(context, url);
		} else if (index == 2) {
			setBanner2(context, url);
		} else if (index == 3) {
			setBanner3(context, url);
		} else if (index == 4) {
			setBanner4(context, url);
		}
    }
    
    public static String getBanner(Context context, int index){
    	// Stays null for an index outside 1 to 4, and for a slot never written, because the
    	// getters default to null.
    	String bannerUrl = null;
    	if (index == 1) {
			bannerUrl = getBanner1(context);
		} else if (index == 2) {
			bannerUrl = getBanner2(context);
		} else if (index == 3) {
			bannerUrl = getBanner3(context);
		} else if (index == 4) {
			bannerUrl = getBanner4(context);
		}
    	return bannerUrl;
    }
    
    public static void setBanner1(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        // The banner keys share the "userData" file with the user fields, but onSignout does not
        // touch them.
        preference.edit().putString("homebanner1", url).commit();
    }
    
    public static void setBanner2(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("homebanner2", url).commit();
    }
    
    public static void setBanner3(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("homebanner3", url).commit();
    }
    
    public static void setBanner4(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("homebanner4", url).commit();
    }
    
    public static String getBanner1(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("homebanner1", null);
    }
    
    public static String getBanner2(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("homebanner2", null);
    }
    
    public static String getBanner3(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("homebanner3", null);
    }
    
    public static String getBanner4(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("homebanner4", null);
    }
    
    /**
     * 主页广告图片新链接地址的存取
     */
    public static void setNewBanner(Context context, String url, int index){
    	// The "newhomebanner" keys are separate from those used by setBanner, so both sets
    	// coexist. The same rule applies: index 1 to 4 is written, and anything else is ignored.
    	if (index == 1) {
			setNewBanner1(context, url);
		} else if (index == 2) {
			setNewBanner2(context, url);
		} else if (index == 3) {
			setNewBanner3(context, url);
		} else if (index == 4) {
			setNewBanner4(context, url);
		}
    }
    
    public static String getNewBanner(Context context, int index){
    	// Returns null for an index outside 1 to 4 or for a slot that was never written.
    	String bannerUrl = null;
    	if (index == 1) {
			bannerUrl = getNewBanner1(context);
		} else if (index == 2) {
			bannerUrl = getNewBanner2(context);
		} else if (index == 3) {
			bannerUrl = getNewBanner3(context);
		} else if (index == 4) {
			bannerUrl = getNewBanner4(context);
		}
    	return bannerUrl;
    }
    
    public static void setNewBanner1(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        // Each slot keeps its own key, so writing one slot leaves the other three and the
        // setBanner URLs untouched.
        preference.edit().putString("newhomebanner1", url).commit();
    }
    
    public static void setNewBanner2(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("newhomebanner2", url).commit();
    }
    
    public static void setNewBanner3(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("newhomebanner3", url).commit();
    }
    
    public static void setNewBanner4(Context context, String url){
        SharedPreferences preference = UserManager.getPreferences(context);
        preference.edit().putString("newhomebanner4", url).commit();
    }
    
    public static String getNewBanner1(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("newhomebanner1", null);
    }
    
    public static String getNewBanner2(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("newhomebanner2", null);
    }
    
    public static String getNewBanner3(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("newhomebanner3", null);
    }
    
    public static String getNewBanner4(Context context){
    	SharedPreferences preference = getPreferences(context);
    	return preference.getString("newhomebanner4", null);
    }
    
}
