/*
 * Fills a hospital navigation screen from the JSON it receives. The "data" entry is itself a JSON
 * string, so it is parsed once, and its fields fill the header text views and the logo image.
 * Three rows then open other screens. The map and nearby-merchants rows forward the "location"
 * object. The floor row first sends a department-list request and forwards the reply with the
 * "planegraph" object added to it. All of this after the view lookups sits in one try block, so a
 * parse failure early on leaves the later views and listeners unset.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalNavigationActivity extends BaseActivity {
	
	private JSONObject jsonImage;
	
	private ImageView imgHead;  //图片
	private TextView txtName;    //医院名字+医院等级
	private TextView txtAddress; //地址
	private TextView txtBus;     //公交
	private TextView txtTel;     //电话
	
	private RelativeLayout mapRel;
	private RelativeLayout floorRel;
	private RelativeLayout aroundRel;
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		
		addMainView(R.layout.activity_hospital_navigation);
		
		imgHead = (ImageView)findViewById(R.id.hospital_intro_head_image);
		txtName = (TextView)findViewById(R.id.hospital_intro_name_text);
		txtAddress = (TextView)findViewById(R.id.hospital_intro_address_text);
		txtBus = (TextView)findViewById(R.id.hospital_intro_bus_text);
		txtTel = (TextView)findViewById(R.id.hospital_intro_tel_text);
		
		mapRel = (RelativeLayout)findViewById(R.id.map_navigation_rel);
		floorRel = (RelativeLayout)findViewById(R.id.floor_navigation_rel);
		aroundRel = (RelativeLayout)findViewById(R.id.around_navigation_rel);
		
		try {
			// "data" holds a JSON string rather than a nested object, which is why it needs a
			// second parse; an invalid string throws here and jumps to the outer catch, skipping
			// every step below.
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonData = new JSONObject(strData);
			
			String strName = JsonUtils.getStr(jsonData, "name");
			String strLevel = JsonUtils.getStr(jsonData, "nature");
			
			// Name and level are joined with full-width parentheses, e.g. name "A" and nature "B"
			// display as "A（B）".
			txtName.setText(strName + "（" + strLevel + "）");
			
			// 下载图片
			JSONObject logo = JsonUtils.getJson(jsonData, "logo");
			// With no "logo" object no download starts and the head image keeps whatever the
			// layout gives it.
			if(logo != null)
			{
				String logoUrl = JsonUtils.getStr(logo, "url");
				CloudUtils.downloadImage(mThis, logoUrl, new TextResultHandler() {
					
					@Override
					protected void onSuccess(int statusCode, String text) {
						
						// The success text is used as the path of the downloaded image file; if
						// decoding returns null the current image is left in place.
						Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
						if(bitmap != null)
						{
							imgHead.setImageBitmap(bitmap);
						}
						Log.i("test", text);
					}
					
					@Override
					protected void onFailure(int statusCode, String text) {
						
					}
				});
			}
			
			String strAddress = JsonUtils.getStr(jsonData, "address");
			// Unlike the bus and phone rows, the address view stays visible when the value is
			// empty and keeps its layout text.
			if(strAddress != null && strAddress.length() > 0)
			{
				txtAddress.setText("地址:" + strAddress);
			}
			
			String strBus = JsonUtils.getStr(jsonData, "traffic");
			// Empty bus and phone values hide their rows with GONE, so the rows take no space in
			// the layout.
			if(strBus != null && strBus.length() > 0)
			{
				txtBus.setText("线路:" + strBus);
				txtBus.setVisibility(View.VISIBLE);
			}else{
				txtBus.setVisibility(View.GONE);
			}
			
			String strTel = JsonUtils.getStr(jsonData, "phone");
			if(strTel != null && strTel.length() > 0)
			{
				txtTel.setText("电话:" + strTel);
				txtTel.setVisibility(View.VISIBLE);
			}else{
				txtTel.setVisibility(View.GONE);
			}
			
			jsonImage = JsonUtils.getJson(jsonData, "image");
			
			// Final so both the map and nearby click listeners can capture it; the two rows share
			// this one object.
			final JSONObject jsonLocation = JsonUtils.getJson(jsonData, "location");
			
			// 医院地图
			if(jsonLocation == null)
			{
				// With no location, the map row gets no listener and tapping it does nothing; the
				// same message is shown again for the nearby row below, so it appears twice.
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			}else{
				mapRel.setOnClickListener(new OnClickEffectiveListener() {
					
					@Override
					public void onClickEffective(View v) {
						// On every tap "hosName" is put into the captured location object before
						// it is serialized as the guide screen's data.
						JsonUtils.put(jsonLocation, "hosName", strName);
						openActivity(makeStyle(HospitalGuideActivity.class, mModuleType, "医院地图导航", "back", "返回", null, null), jsonLocation.toString());
					}
				});
			}
			
			// 医院楼层分布
			final JSONObject jsonFloor = JsonUtils.getJson(jsonData, "planegraph");
			// This row is wired whether or not "planegraph" exists, and its click always goes
			// through a server round trip before anything opens.
			floorRel.setOnClickListener(new OnClickEffectiveListener() {
				
				@Override
				public void onClickEffective(View v) {
					
					try {
						JSONObject jsonReq = new JSONObject();
						
						jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
						jsonReq.put("operation_type", 3);
						
						CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
							
							
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								
								try {
									// Merges the floor plan into the server reply so
									// HospitalFloorsActivity gets both in one JSON string; if the
									// put throws, it is only logged and the screen still opens.
									json.put("planegraph", jsonFloor);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Unlike the other two rows, this call passes a fixed module type
								// 3 and a right-side label instead of mModuleType.
								mThis.openActivity(mThis.makeStyle(HospitalFloorsActivity.class, 3, "医院科室导航", "back", "返回", null, "楼层导航"), json.toString());
							}
							
							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								// On failure only the reply's "msg" text is shown and no screen
								// opens.
								MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
							}
						});
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
			// 周边商户
			if(jsonLocation == null)
			{
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			}else{
				aroundRel.setOnClickListener(new OnClickEffectiveListener() {
					
					@Override
					public void onClickEffective(View v) {
						// The location object is forwarded as is, including "hosName" if the map
						// row was tapped earlier.
						openActivity(makeStyle(HospitalAroundActivity.class, mModuleType, "周边商户", "back", "返回", null, null), jsonLocation.toString());
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
