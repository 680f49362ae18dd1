/*
 * Lets the user set a last-period date and an expected date that are kept 280 days apart, and
 * saves both with a remind value. renderContentView first fills both dates from today, then
 * replaces each one with any value found in the JSON text under "data". onClick opens a date
 * picker for the tapped row. Each picker's listener sets its own date and works out the other one
 * from it. clickRightButton formats both Calendars and either asks for phone verification or posts
 * them, and on success finishes with result 1.
 */
package com.wellebex.lib.activity.gravida;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.ModifyPhoneActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AntenatalActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout lytDate1;
	private RelativeLayout lytDate2;
	private TextView txtDate1;
	private TextView txtDate2;
	
	/**
	 * The same pattern is used to show dates, to parse incoming strings and to build the request,
	 * so all three stay in the same yyyy-MM-dd form.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);	
	/**
	 * date1 is the last period and date2 is the expected date; the listeners change them in place
	 * and clickRightButton reads them.
	 */
	private Calendar date1;
	private Calendar date2;
	/**
	 * remind is only read from the incoming data and sent back unchanged; it stays 0 when no data
	 * is given.
	 */
	private int remind;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject rightMenuObj)
	{
		addMainView(R.layout.activity_antenatal);

		lytDate1 = (RelativeLayout) findViewById(R.id.antenatal_date1_layout);
		lytDate2 = (RelativeLayout) findViewById(R.id.antenatal_date2_layout);
		txtDate1 = (TextView) findViewById(R.id.antenatal_date1_text);
		txtDate2 = (TextView) findViewById(R.id.antenatal_date2_text);

		lytDate1.setOnClickListener(this);
		lytDate2.setOnClickListener(this);

		// The expected date lies 280 days after the last menstrual period
		date1 = Calendar.getInstance(Locale.CHINA);
		txtDate1.setText(formatter.format(date1.getTime()));
		// Cloning gives date2 its own object, so adding 280 days to it leaves date1 unchanged.
		date2 = (Calendar) date1.clone();
		// DAY_OF_YEAR addition carries into later months and years, e.g. 2024-01-01 plus 280 days
		// gives 2024-10-07.
		date2.add(Calendar.DAY_OF_YEAR, 280);
		txtDate2.setText(formatter.format(date2.getTime()));

		try
		{
			String strData = JsonUtils.getStr(rightMenuObj, "data");
			// A null or empty "data" string leaves both dates at today and today plus 280.
			if (strData != null && strData.length() > 0)
			{
				JSONObject jsonData = new JSONObject(strData);
				String strDate1 = JsonUtils.getStr(jsonData, "lmp");
				String strDate2 = JsonUtils.getStr(jsonData, "expect");
				remind = JsonUtils.getInt(jsonData, "remind");

				// Each date is replaced on its own, so data with only "lmp" keeps the expected
				// date at today plus 280 rather than lmp plus 280.
				if (strDate1 != null && strDate1.length() > 0)
				{
					txtDate1.setText(strDate1);
					date1.setTime(formatter.parse(strDate1));
				}
				if (strDate2 != null && strDate2.length() > 0)
				{
					txtDate2.setText(strDate2);
					date2.setTime(formatter.parse(strDate2));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by identity against the two row layouts; any other view does nothing.
		if (v == lytDate1)
		{
			// Calendar.MONTH is zero-based, as the dialog expects, so the fields can be passed
			// straight in.
			new DatePickerDialog(this, dateListener1, date1.get(Calendar.YEAR), date1.get(Calendar.MONTH), 
					date1.get(Calendar.DAY_OF_MONTH)).show();
		}
		else if (v == lytDate2)
		{
			new DatePickerDialog(this, dateListener2, date2.get(Calendar.YEAR), date2.get(Calendar.MONTH), 
					date2.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
	
	private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() 
	{
        @Override  
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            date1.set(year, monthOfYear, dayOfMonth);  
            txtDate1.setText(formatter.format(date1.getTime()));
            
            // Picking a last-period date always resets the expected date to that day plus 280,
            // which overwrites any expected date picked by hand.
            date2.set(year, monthOfYear, dayOfMonth);  
            date2.add(Calendar.DAY_OF_YEAR, 280);
            txtDate2.setText(formatter.format(date2.getTime()));
        }
    };  

	private DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() 
	{
        @Override  
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            date2.set(year, monthOfYear, dayOfMonth);  
            txtDate2.setText(formatter.format(date2.getTime()));
            
            date1.set(year, monthOfYear, dayOfMonth);  
            // This is the reverse of the other listener, e.g. an expected date of 2024-10-07 gives
            // a last period of 2024-01-01.
            date1.add(Calendar.DAY_OF_YEAR, -280);
            txtDate1.setText(formatter.format(date1.getTime()));
        }
    };

    @Override
	public void clickRightButton(View v)
	{
    	try
		{
	        JSONObject jsonReq = new JSONObject();
	        JSONObject jsonEntity = new JSONObject();
	        
	        // The strings are built from the Calendars, not from the text views, so what is sent
	        // is always in the formatter's pattern.
	        String strDate1 = formatter.format(date1.getTime());	        
	        String strDate2 = formatter.format(date2.getTime());

	        jsonEntity.put("lmp", strDate1);
	        jsonEntity.put("expect", strDate2);
	        jsonEntity.put("remind", remind);
	        
	        jsonReq.put("request_type", RequestConstants.REQUEST_MY_PREGNANCY_POST);
	        jsonReq.put("request_entity", jsonEntity);
			
	        // For the user type in this constant, if no phone is stored, nothing is sent. The
	        // dialog only opens ModifyPhoneActivity with request code 4, and the user has to tap
	        // the button again afterwards.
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
						Intent data = new Intent();
						// Result code 1 with an empty intent tells the caller that the record was
						// saved; AntenatalStartActivity reloads its page when it gets 1.
						AntenatalActivity.this.setResult(1, data);
						AntenatalActivity.this.finish();
					}
					
					@Override  
		    	    public void sendFailureMessage(int statusCode, JSONObject msgObj)  
		    	    {
		    	    	// The server's "msg" field is shown as the error text.
		    	    	MessageUtils.showMessage(AntenatalActivity.this.mThis, JsonUtils.getStr(msgObj, "msg"));
		    	    }
		        });
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
