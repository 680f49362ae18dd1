/*
 * Shows a hospital's departments in a grid under a header with the hospital's name, nature,
 * description and logo, all fetched from the server. fillData parses the department list and
 * hospital id, binds the grid and then calls requestHospital, whose success handler fills the
 * header views and starts a logo download. fillData relies on the views that initView looks up.
 * Tapping a department calls request, which adds the stored hospital id to the department JSON. In
 * the registration module it opens a register screen chosen by the "doctor_mode" config value;
 * otherwise it fetches the department's doctors and opens ShowDoctorActivity with them.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.ui.widget.GridViewNoScroll;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class DepartmentListActivity22 extends BaseActivity2 {
	GridView mGridView;
	private ImageView imgHead;
	private TextView txtName;
	private TextView txtIntro;
	
	private ScrollView fullScrollView;
	
	/**
	 * Set from "hid" in fillData before any grid item exists, so each department tap can add it to
	 * its request.
	 */
	private String hospId;
	/**
	 * Last successful hospital response; onClick passes it to the intro screen as a string, or
	 * null if no response has arrived yet.
	 */
	private JSONObject hospitalJsonData;

	@Override
	protected void fillData(JSONObject data) {
		List<DepartmentData> departments = DepartmentData.parseDepartmentListData(data);
		hospId = JsonUtils.getStr(data, "hid");
		
		mGridView.setAdapter(new GridAdapter(mGridView, departments) {
		           
	            // 设置科室名称和单双列背景
	            @Override
	            protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
	            	TextView v = (TextView) typedView;
	            	
	            	DepartmentData item = (DepartmentData) getItem(position);
	                v.setText(item != null ? item.getName() : null);
				
	                // Enabled even positions get the blue selector, and odd or disabled ones get
	                // the right-hand background: position 0 is blue, 1 is right, 2 is blue again.
	                v.setBackgroundResource(isEnabled(position) && (position % 2) ==0 ? R.drawable.selector_module_bg_blue : R.drawable.selector_module_bg_right);
	            }
	        });
		
		// Sent on every fillData call, so the header is refreshed whenever the department list is.
		requestHospital();

		// Scrolls back to the top after the grid is filled, so the screen opens on the hospital
		// header.
		fullScrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	private void requestHospital() {
		try {
			JSONObject jsonReq = new JSONObject();
			
			jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITAL);
							
			CloudUtils.sendRequests(DepartmentListActivity22.this, true, jsonReq, new JsonResultHandler() {
				protected void onFailure(int statusCode, JSONObject json){	
					MessageUtils.showMessage(DepartmentListActivity22.this, JsonUtils.getStr(json, "msg"));
				}
				
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						hospitalJsonData = json;
						String strName = JsonUtils.getStr(json, "name");
						String strLevel = JsonUtils.getStr(json, "nature");
						
						// Joins name and nature with full-width parentheses; for example, name "A"
						// and nature "B" display as "A（B）".
						txtName.setText(strName + "（" + strLevel + "）");
		
						String strIntro = JsonUtils.getStr(json, "description");
						
						// An empty or missing description leaves the intro text from the layout
						// untouched.
						if (strIntro != null && strIntro.length()>0) {
							txtIntro.setText(strIntro);
						}
						
						JSONObject jsonLogo = JsonUtils.getJson(json, "logo");
						if (jsonLogo != null) {
							String strUrl = JsonUtils.getStr(jsonLogo, "url");
							
							// The handler receives a string that is decoded as an image file; a
							// failed download is ignored.
							CloudUtils.downloadImage(mThis, strUrl, new TextResultHandler(){
								protected void onSuccess(int statusCode, String content) {
									Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(content);
									
									// If decoding fails, the current image is kept.
									if (bitmap != null) {
										imgHead.setImageBitmap(bitmap);
									}
									
									Log.i("test", content);
								}
								
								@Override
								protected void onFailure(int statusCode, String content) {
								}
							});				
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
	public void onClick(View v) {
		if (v.getId() == R.id.hospital_intro_head_layout) {
			openActivity(
					makeStyle(HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院介绍", "back", "返回",
							null, null), hospitalJsonData != null ? hospitalJsonData.toString() : null);
		}
	}

	@Override
	protected void initView() {	
		addMainView(R.layout.register);
		
		fullScrollView = (ScrollView) findViewById(R.id.full_scrollview);
		
		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
		txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
		imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
		
		// The shared register layout also holds these sections, and this screen hides them.
		findViewById(R.id.hospital_intro_head_layout).setVisibility(View.GONE);
		findViewById(R.id.hospitao_js).setVisibility(View.GONE);
		findViewById(R.id.hospitao_ks).setVisibility(View.GONE);
		
		mGridView = (GridViewNoScroll)this.findViewById(R.id.cate_grid);
        //为GridView设置监听器
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		DepartmentData depData = (DepartmentData)parent.getItemAtPosition(position);
        		request(depData);
        	}
        });
	}
	
	private void request(final DepartmentData depData) {
		// Department JSON plus "hid"; both branches use it, and the doctor-list branch also
		// attaches it to the response.
		final JSONObject tmp = depData.toJson();

		JsonUtils.put(tmp, "hid", hospId);
		
		if (ModuleConstants.MODULE_TYPE_REG==mModuleType) {
			int nMode = AppConfig.versionParamInteger(this, "doctor_mode");
			
			// Modes 1 and 3 open DepartmentRegisterActivity2 and mode 2 opens
			// DepartmentRegisterActivity3. Any other value opens nothing.
			if (1==nMode || 3==nMode) {
				openActivity(makeStyle(DepartmentRegisterActivity2.class, mModuleType, mTitle, "back", "返回",
						null, null), tmp.toString()); // 科室挂号界面
			}
			else if (2==nMode) {
				openActivity(makeStyle(DepartmentRegisterActivity3.class, mModuleType, mTitle, "back", "返回",
						null, null), tmp.toString()); // 科室挂号界面
			}
		}
		else {
			JSONObject jsonReq = new JSONObject();
			
			try {
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_DR_LIST);
				jsonReq.put("request_entity", tmp);
						
			} catch (Exception e) {
				// A failure to put into the JSON becomes an unchecked exception instead of sending
				// a partial request.
				throw new RuntimeException(e);
			}
	
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				protected void onFailure(int statusCode, JSONObject json){	
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
				
				protected void onSuccess(int statusCode, JSONObject json) {
					// Adds the tapped department under "dep", so the doctor screen gets both the
					// doctor list and the department.
					JsonUtils.put(json, "dep", tmp);
	
					openActivity(makeStyle(ShowDoctorActivity.class, mModuleType, mTitle, "back", "返回",
							null, "科室介绍"), json.toString());
				}
			});
		}
	}
}
