/*
 * Shows a hospital's profile from the incoming JSON and links to map, floor and nearby-merchant
 * screens. renderContentView parses the data string, fills in the name and address, hides each
 * optional section whose field is empty, and starts an asynchronous logo download. Click listeners
 * capture the location, image and floor-plan objects from the data and pass them as JSON strings
 * to HospitalGuideActivity, HosptialFloorActivity and HospitalAroundActivity. The floor plan
 * reaches HospitalFloorsActivity only after a department-list request. A parse exception stops the
 * rest of the setup, so later listeners are never set.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HospitalIntroActivity extends BaseActivity {

	private LinearLayout lytBus = null;//公交路线布局
	private LinearLayout lytBusList = null;//公交路线列表布局
	private LinearLayout lytTel = null;//电话布局
	private LinearLayout lytTelList = null;//电话列表布局
	private LinearLayout lytUrl = null;//网址布局
	private LinearLayout lytEmail = null;//邮件布局
	private LinearLayout lytIntro = null;//介绍布局
	private ImageView imgHead = null;//头像图片
	private TextView txtName = null;//名称
	private TextView txtAddress = null;//地址
	private TextView txtUrl = null;//网址
	private TextView txtEmail = null;//邮箱
	private TextView txtIntro = null;//医院介绍
	private Button btnGuide = null;//地图导航
	private Button btnFloor = null;//楼层导航
	private Button btnAround = null;//周边商户
	/**
	 * Assigned near the end of parsing. The head-image listener is installed earlier but reads
	 * this field only at click time, so a tap opens the image screen only once parsing has set it
	 * to a non-null value.
	 */
	private JSONObject jsonImage = null;//图片

	@Override
	public void renderContentView(Bundle bundle, JSONObject jsonData) {

		addMainView(R.layout.activity_hospital_intro);

		lytBus = (LinearLayout) findViewById(R.id.hospital_intro_bus_layout);
		lytBusList = (LinearLayout) findViewById(R.id.hospital_intro_bus_list_layout);
		lytTel = (LinearLayout) findViewById(R.id.hospital_intro_tel_layout);
		lytTelList = (LinearLayout) findViewById(R.id.hospital_intro_tel_list_layout);
		lytUrl = (LinearLayout) findViewById(R.id.hospital_intro_url_layout);
		lytEmail = (LinearLayout) findViewById(R.id.hospital_intro_email_layout);
		lytIntro = (LinearLayout) findViewById(R.id.hospital_intro_intro_layout);
		imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
		txtAddress = (TextView) findViewById(R.id.hospital_intro_address_text);
		txtUrl = (TextView) findViewById(R.id.hospital_intro_url_text);			
		txtEmail = (TextView) findViewById(R.id.hospital_intro_email_text);
		txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
		btnGuide = (Button) findViewById(R.id.hospital_intro_guide_button);
		btnFloor = (Button) findViewById(R.id.hospital_intro_floor_button);
		btnAround = (Button) findViewById(R.id.hospital_intro_around_button);

		//图片点击
		imgHead.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
				if(jsonImage != null){
					openActivity(makeStyle(HosptialFloorActivity.class, mModuleType, "\u533b\u9662\u4ecb\u7ecd", "back", "\u8fd4\u56de", null, null), jsonImage.toString());
				}
            }
         });

		try {
			// If this parse fails, the catch below skips every later section, and the guide, floor
			// and around buttons get no listener.
			String strData = JsonUtils.getStr(jsonData, "data");//获取json中的data字段
			JSONObject data = new JSONObject(strData);//解析data对象

			String strName = JsonUtils.getStr(data, "name");//医院名称
			String strLevel = JsonUtils.getStr(data, "nature");//医院级别
			// The level is wrapped in bracket characters after the name; neither field is checked
			// for being missing.
			txtName.setText(strName + "\uff08" + strLevel + "\uff09" );

			JSONObject jsonLogo = JsonUtils.getJson(data, "logo");
			if(jsonLogo != null){
				String strUrl = JsonUtils.getStr(jsonLogo, "url");
				// The download is asynchronous. The result string is passed to
				// ImageUtils.decodeBitmapFromImageFile, and the logo is left unchanged if that
				// returns null; failures are ignored.
				CloudUtils.downloadImage(mThis, strUrl, new TextResultHandler() {					
					@Override
					protected void onSuccess(int statusCode, String result) {
						Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(result);
						if (bitmap != null)
							imgHead.setImageBitmap(bitmap);   
						Log.i("test", result);
					}

					@Override
					protected void onFailure(int statusCode, String result) {
					}
				}); 
			}

			String strAddress = JsonUtils.getStr(data, "address");//医院地址
			// Unlike the other sections, the address row is never hidden. An empty address just
			// leaves the text view as laid out.
			if(strAddress != null && strAddress.length() > 0){
				txtAddress.setText("\u5730\u5740\uff1a" + strAddress);
			}

			String strBus = JsonUtils.getStr(data, "traffic");//交通路线
			if(strBus != null && strBus.length() > 0){
				lytBus.setVisibility(View.VISIBLE);

				// A right margin of 26 spaces out added views; the phone section below builds the
				// same parameters once and reuses them for every number.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, 0, 26, 0);

				// The whole traffic text goes into one TextView, after a heading line and a
				// newline.
				TextView txtBus = new TextView(this);
				txtBus.setPadding(3, 5, 3, 5);
				txtBus.setTextSize(16);
				txtBus.setTextColor(getResources().getColor(R.color.dark_text));
				txtBus.setText("\u9014\u7ecf\u533b\u9662\u516c\u4ea4\u8def\u7ebf\uff1a\n" + strBus);
				lytBusList.addView(txtBus, llp);
			}else{
				lytBus.setVisibility(View.GONE);
			}

			String strTel = JsonUtils.getStr(data, "phone");//电话
			if(strTel != null && strTel.length() > 0){
				lytTel.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, 0, 26, 0);				

				// Numbers are comma-separated, with one linkified TextView each. "123,456" gives
				// two entries, while "123," gives one because split drops trailing empty strings.
				String [] strTels = strTel.split(",");
				for(int i = 0; i < strTels.length; i++){
					TextView txtTel = new TextView(this);
					txtTel.setTextSize(16);
					txtTel.setPadding(5, 5, 5, 5);
					txtTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);//设置文本中指定类型的文字变为可链接点击的
					txtTel.setText(strTels[i]);
					lytTelList.addView(txtTel, llp);
				}
			}else{
				lytTel.setVisibility(View.GONE);
			}

			String strUrl = JsonUtils.getStr(data, "url");//网址
			if(strUrl != null && strUrl.length() > 0){
				lytUrl.setVisibility(View.VISIBLE);
				txtUrl.setText(strUrl);
			}else{
				lytUrl.setVisibility(View.GONE);
			}

			String strEmail = JsonUtils.getStr(data, "email");//邮箱
			if(strEmail != null && strEmail.length() > 0){
				lytEmail.setVisibility(View.VISIBLE);
				txtEmail.setText(strEmail);
			}else{
				lytEmail.setVisibility(View.GONE);
			}

			String strIntro = JsonUtils.getStr(data, "description");//医院介绍
			if(strIntro != null && strIntro.length() > 0){
				lytIntro.setVisibility(View.VISIBLE);
				txtIntro.setText(strIntro);
			}else{
				lytIntro.setVisibility(View.GONE);
			}

			jsonImage = JsonUtils.getJson(data, "image");//医院图片
			final JSONObject jsonLocation = JsonUtils.getJson(data, "location");//位置信息
			// Without a location neither the guide button nor the around button gets a listener,
			// so tapping them does nothing.
			if(jsonLocation == null)//为空时提示并不设置导航按钮的点击事件
				MessageUtils.showMessage(mThis, "\u533b\u9662\u6ca1\u6709\u4f4d\u7f6e\u4fe1\u606f\uff01");
			else{
				btnGuide.setOnClickListener(new OnClickEffectiveListener() {

                    @Override
                    public void onClickEffective(View v) {  
						// Puts the hospital name under hosName, the key HospitalGuideActivity
						// reads for its marker. Each click writes it into the same captured
						// jsonLocation.
						JsonUtils.put(jsonLocation, "hosName", strName);
						openActivity(makeStyle(HospitalGuideActivity.class, mModuleType, "\u533b\u9662\u5730\u56fe\u5bfc\u822a", "back", "\u8fd4\u56de", null, null), jsonLocation.toString());
                    }
                 });
			}

			// Captured for the floor request below; it is null when the planegraph field is
			// absent.
			JSONObject jsonFloor = JsonUtils.getJson(data, "planegraph");
			// Set whether or not a location exists. Each tap sends a new department-list request
			// with operation_type 3.
			btnFloor.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
					try {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
						jsonReq.put("operation_type", 3);
						CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

							@Override
							protected void onFailure(int statusCode, JSONObject jsonObj) {
								MessageUtils.showMessage(mThis, JsonUtils.getStr(jsonObj, "msg"));
							}

							@Override
							protected void onSuccess(int statusCode, JSONObject jsonObj) {
								try {
									// Adds the floor plan to the server response before the floors
									// screen opens. When jsonFloor is null, org.json's put removes
									// the key instead of storing it.
									jsonObj.put("planegraph", jsonFloor);
								} catch (JSONException e) {
									e.printStackTrace();
								}//添加平面图
								// Unlike the other screens, this one gets the fixed module type 3
								// rather than mModuleType, plus a final extra title argument.
								openActivity(makeStyle(HospitalFloorsActivity.class, 3, "\u533b\u9662\u79d1\u5ba4\u5bfc\u822a", "back", "\u8fd4\u56de", null, "\u697c\u5c42\u5bfc\u822a"), jsonObj.toString());
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
             });

			if(jsonLocation == null)//为空时提示并不设置周边商户按钮的点击事件
				MessageUtils.showMessage(mThis, "\u533b\u9662\u6ca1\u6709\u4f4d\u7f6e\u4fe1\u606f\uff01");
			else{
				btnAround.setOnClickListener(new OnClickEffectiveListener() {

                    @Override
                    public void onClickEffective(View v) {
						// Passes the location object as it stands; if the guide button was tapped
						// earlier, it also carries hosName.
						openActivity(makeStyle(HospitalAroundActivity.class, mModuleType, "\u5468\u8fb9\u5546\u6237", "back", "\u8fd4\u56de", null, null), jsonLocation.toString());
                    }
                 });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
