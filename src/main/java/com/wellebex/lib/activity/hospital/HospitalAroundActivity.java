/*
 * Menu of nearby facility categories around a hospital, whose location comes in the "data" string
 * of the launch JSON. renderContentView parses that location into jsonLocation and builds a fixed
 * list of four AroundData entries. Each entry has a label and an icon, and AroundAdapter shows
 * them. A tap packs the category name and the stored location into JSON and opens
 * HospitalAroundListActivity, which reads the "name" and "location" keys.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HospitalAroundActivity extends BaseActivity
{
	private ListView listView = null;

	/**
	 * Stays null if the "data" string is missing or is not valid JSON.
	 */
	private JSONObject jsonLocation = null;
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		// 渲染界面
    	addMainView(R.layout.activity_hospital_around);
    	
    	listView = (ListView)findViewById(R.id.hospital_around_list_view);
    	
    	// A parse failure is only logged, and the category list is still shown.
    	try
    	{
        	String strData = JsonUtils.getStr(data, "data");
        	jsonLocation = new JSONObject(strData);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	// The list order here fixes each category's row position.
    	ArrayList<AroundData> listData = new ArrayList<AroundData>();
    	AroundData data1 = new AroundData();
    	data1.name = "停车场";
    	data1.image = R.drawable.hospital_around_1;
    	listData.add(data1);
    	
    	AroundData data2 = new AroundData();
    	data2.name = "酒店";
    	data2.image = R.drawable.hospital_around_2;
    	listData.add(data2);
    	
    	AroundData data3 = new AroundData();
    	data3.name = "银行";
    	data3.image = R.drawable.hospital_around_3;
    	listData.add(data3);
    	
    	AroundData data4 = new AroundData();
    	data4.name = "加油站";
    	data4.image = R.drawable.hospital_around_4;
    	listData.add(data4);
    	
    	listView.setAdapter(new AroundAdapter(mThis, listData));
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rapid repeated taps are ignored, so the next screen opens only once.
				if (ToolUtils.isFastDoubleClick()) 
		    	{
		    		return;
		    	}
				
				AroundAdapter adapter = (AroundAdapter)parent.getAdapter();
				AroundData arData = (AroundData)adapter.getItem(position);
				try
				{
					JSONObject jsonSearch = new JSONObject();
					
					jsonSearch.put("name", arData.name);
					// When jsonLocation is null, org.json removes the key, so the next screen
					// receives no location.
					jsonSearch.put("location", jsonLocation);
					String name = "";
					// The title is capped at 8 characters plus "...". A 10-character name keeps
					// its first 8 characters. The four built-in labels are all shorter, so they
					// pass through unchanged.
					if(arData.name.length() > 8){
						name = arData.name.substring(0, 8) + "...";
					}else{
						name = name + arData.name;
					}
					openActivity(makeStyle(HospitalAroundListActivity.class, mModuleType, 
							name, "back", "返回", null, null), jsonSearch.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
        	
        });
	}
	
	private class AroundAdapter extends CustomListAdapter<AroundData>
    {

		public AroundAdapter(Context context, List<AroundData> data)
        {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused as-is, and only the text and image are rebound below.
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.item_around, null);
            
            TextView txtName = (TextView) convertView.findViewById(R.id.item_around_name_text);
            
            ImageView imgType = (ImageView) convertView.findViewById(R.id.item_around_type_image);
            
            AroundData arData= (AroundData)getItem(position);
            
            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            txtName.setText("" + arData.name);
            
            imgType.setImageResource(arData.image);
            
            return convertView;
        }
    }
}
