/*
 * Shows the user's pregnancy description from the server in a WebView, along with a reminder
 * switch, and opens AntenatalActivity to enter dates. loadHtml fetches the record into newData.
 * That field is shared: the start button passes its text on, and schRemindClick reads the stored
 * dates from it. Coming back from AntenatalActivity with result 1 reloads the record. Each switch
 * change posts the stored dates with the new remind value, behind the same phone-verification
 * check as the date screen.
 */
package com.wellebex.lib.activity.gravida;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.ModifyPhoneActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class AntenatalStartActivity extends BaseActivity implements SwitchView.SwitchViewDelegate
{
	private WebView webview;
	private Button startBtn;
	private SwitchView schRemind;
	/**
	 * Holds the last successful GET response and stays null until one arrives; the start button
	 * and the switch handler both read it.
	 */
	private JSONObject newData;
	
	@Override  
    public void renderContentView(Bundle savedInstanceState, JSONObject rightMenuObj)
	{
		addMainView(R.layout.activity_antenatal_start);

		webview = (WebView) findViewById(R.id.antenatal_webview);
		loadHtml();
		
		startBtn = (Button) findViewById(R.id.antenatal_button);
		schRemind = (SwitchView) findViewById(R.id.antenatal_remind_switch);
		schRemind.setToggleText("开", "关");
		schRemind.setDelegate(this);

		startBtn.setOnClickListener(new OnClickEffectiveListener()
		{
			@Override
			public void onClickEffective(View v)
			{
				// The whole fetched record, as JSON text, is handed to the next screen as its data
				// argument.
				goStart(newData.toString());
			}
		});
	}
	
	public void goStart(String data)
	{
		// Opens the date screen with request code 0, a back button and a right button labelled for
		// finishing.
		mThis.openActivityForResult(0, mThis.makeStyle(AntenatalActivity.class, ModuleConstants.MODULE_TYPE_GRAVIDA, "健康孕妈", "back", "返回", null, "完成"), data);
	}
	
	public void loadHtml()
	{
	    try
		{		    	
		    JSONObject jsonReq = new JSONObject();
			// The GET request carries only its type; no entity is added.
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PREGNANCY_GET);
			
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler()
		    {
				@Override
				protected void onFailure(int statusCode, JSONObject msgObj)
				{
					// If the fetch fails, this screen closes, just as it does when building the
					// request throws below.
					AntenatalStartActivity.this.finish();
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject msgObj)
				{
					// Caching the response lets later switch changes and the start button reuse
					// its lmp, expect and remind fields.
					newData = msgObj;
					String html = JsonUtils.getStr(newData, "description");
					int remind = JsonUtils.getInt(newData, "remind");
					schRemind.setToggleValue(remind);
					// A null base URL is passed and the HTML is decoded as UTF-8.
					webview.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
				}
		    });
	    }
	    catch (Exception e)
		{
	    	finish();
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {  
		// Only result 1, which AntenatalActivity sets after a save, triggers a reload; any other
		// result leaves the page as it is.
		if (1 == resultCode)
	    {
	    	loadHtml();
	    } 
		
		super.onActivityResult(requestCode, resultCode, data); 
    }

	public void schRemindClick()
	{
		try
		{
	        JSONObject jsonReq = new JSONObject();
	        JSONObject jsonEntity = new JSONObject();

	        final String strDate1 = JsonUtils.getStr(newData, "lmp");
	        final String strDate2 = JsonUtils.getStr(newData, "expect");
	        // remind comes from the switch's current position, while both dates come from the
	        // cached record, so toggling never changes the dates.
	        final int remind = schRemind.getToggleValue();
	        
	        jsonEntity.put("lmp", strDate1);
	        jsonEntity.put("expect", strDate2);
	        jsonEntity.put("remind", remind);
	        
	        jsonReq.put("request_type", RequestConstants.REQUEST_MY_PREGNANCY_POST);
	        jsonReq.put("request_entity", jsonEntity);
			
	        // If no phone is stored for this user type, the toggle is not posted; the dialog only
	        // opens phone verification with request code 4.
	        if (UserConstants.USER_TYPE_PATIENT_QQ == UserManager.getUserType(mThis) && UserManager.getPhone(mThis) == null)
	        {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        	builder.setTitle("验证手机号");  
	        	builder.setMessage("您的手机号未验证，请先验证！");
	        	builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	        	{  
	        	    @Override  
	        	    public void onClick(DialogInterface dialog, int which) 
	        	    {
	        	    	openActivityForResult(4, makeStyle(ModifyPhoneActivity.class, mModuleType, "验证手机", "back", "返回", null, null), null);
	        	    }  
	        	});
	        	builder.create().show();
	        }  
	        else
	        {
				CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler()
		        {
					@Override
					protected void onSuccess(int statusCode, JSONObject msgObj)
					{
						// Updating the cached remind value means a later start passes the new
						// value to AntenatalActivity, which sends it back unchanged when it saves.
						JsonUtils.put(newData, "remind", schRemind.getToggleValue());
					}
					
					@Override  
		    	    public void sendFailureMessage(int statusCode, JSONObject msgObj)  
		    	    {
		    	    	MessageUtils.showMessage(AntenatalStartActivity.this.mThis, JsonUtils.getStr(msgObj, "msg"));
		    	    }
		        });
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Every switch change posts at once; nothing is batched.
		schRemindClick();
	}
}
