/*
 * Holds app-wide state for the process. onCreate stores the running instance in a static field, so
 * getInstance returns null until Android has created the application. It then sets up three shared
 * collections and, when AppConfig enables maps, creates and initialises the map manager with the
 * release key. The nested listener receives the map SDK callbacks, logs errors and writes the key
 * status back onto that instance.
 */
package com.wellebex.medclientengine.app;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.wellebex.medclientengine.R;
import com.wellebex.medutilities.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalApplication extends Application {

	private final static String LOG_TAG = MedicalApplication.class.getSimpleName();
	private static MedicalApplication mInstance = null;

	/**
	 * Starts true and is overwritten on each onGetPermissionState callback.
	 */
	private boolean m_bKeyRight = true;
	private BMapManager mBMapManager = null;

	public JSONArray jsonArray;
	public JSONArray itemsArray;
	public ArrayList<Object> arryList;
	public boolean isTurn;

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;
		arryList = new ArrayList<Object>();
		jsonArray = new JSONArray();
		itemsArray = new JSONArray();
		isTurn=false;
		if (AppConfig.isMapEnabled(getApplicationContext())) {
			String strMapKey = getResources().getString(
					R.string.baidumap_key_release);
			mBMapManager = new BMapManager(getApplicationContext());
			// The manager stays assigned even when init returns false; only the maps-disabled path
			// leaves it null.
			if (!mBMapManager.init(strMapKey, new MyGeneralListener())) {
				LogUtils.logError(LOG_TAG, "地图： 初始化错误!");
			}
		}

	}

	public BMapManager getBaiduMapManager() {
		return mBMapManager;
	}

	public static MedicalApplication getInstance() {
		return mInstance;
	}

	public JSONArray getItemsArray(){
		return itemsArray;
	}

	public void putItemsArray(String item){
		itemsArray.put(item);
	}

	/**
	 * Replaces the array rather than emptying it, so a reference obtained earlier from
	 * getItemsArray keeps its old entries.
	 */
	public void cleanItemsArray(){
		itemsArray = new JSONArray();
	}

	/**
	 * Drops every entry of itemsArray whose string equals any string in itemsToRemove, so
	 * duplicates are all removed and the order of the rest is kept. Example: [a,b,a,c] with
	 * itemsToRemove [a] gives [b,c].
	 */
	public void removeItemsArray(JSONArray itemsToRemove) {
		JSONArray tempArray = new JSONArray();
		int j =0;
		try {
			for (int i = 0; i < itemsArray.length(); i++) {
				boolean isExit =false;
				String source = itemsArray.getString(i);
				for (int k = 0; k < itemsToRemove.length(); k ++){
					if (source.equals(itemsToRemove.getString(k))) {
						isExit = true;
					}
				}
				if(!isExit){
					tempArray.put(j, itemsArray.getString(i));
					j++;
				}
			}
			// Reached only after the loop completes, so a JSONException part-way through leaves
			// itemsArray as it was.
			itemsArray = new JSONArray();
			itemsArray = tempArray;
		} catch (JSONException e) {
		}
	}

	public JSONArray getJsonArray(){
		return jsonArray;
	}

	public void putJsonArray(JSONObject json){
		jsonArray.put(json);
	}

	public void cleanJsonArray(){
		jsonArray = new JSONArray();
	}

	/**
	 * Rebuilds jsonArray without the entry at index; for example, [x,y,z] with index 1 gives
	 * [x,z]. An index below 0 or past the end matches no position, so every entry is copied.
	 */
	public void removeJsonArray(int index){
		JSONArray tempArray = new JSONArray();
		int j =0;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				if(i != index){
					tempArray.put(j, jsonArray.get(i));
					j++;
				}
			}
			jsonArray = new JSONArray();
			jsonArray = tempArray;
		} catch (JSONException e) {
		}
	}

	public ArrayList<Object> getArrayList(){
		return arryList;
	}

	public void addJson(Object json){
		arryList.add(json);
	}

	/**
	 * ArrayList.get throws IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public Object getJson(int index){
		return arryList.get(index);
	}


	public boolean getIsTurn(){
		return isTurn;
	}

	public void setIsTurn(boolean turn){
		isTurn = turn;
	}
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Codes 2 and 3 each log their own message; any other value is ignored.
			if (iError == 2) {
				LogUtils.logError(LOG_TAG, "地图：您的网络出错啦！");
			} else if (iError == 3) {
				LogUtils.logError(LOG_TAG, "地图：输入正确的检索条件！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero code marks the key as bad and 0 marks it good, so the flag follows the
			// latest callback. The nested class is static, so it reaches the flag through
			// getInstance.
			if (iError != 0) {
				LogUtils.logError(LOG_TAG, "地图：授权Key出错,并检查您的网络连接是否正常！error: " + iError);
				MedicalApplication.getInstance().m_bKeyRight = false;
			} else {
				MedicalApplication.getInstance().m_bKeyRight = true;
			}
		}
	}
}
