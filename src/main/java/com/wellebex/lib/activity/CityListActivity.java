/*
 * Lets the user pick a city and returns it to the caller. fillData shows the cities from the
 * launch JSON when it has "items"; otherwise it requests the list from the server and shows the
 * reply. The adapter always reports at least one row, so an empty list shows a placeholder
 * instead. Tapping a real city sets RESULT_OK with the city's JSON under "city" on the launching
 * intent and finishes.
 */
package com.wellebex.lib.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.City;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class CityListActivity extends BaseActivity2{
    protected ListView mListView;

    @Override
    protected void fillData(JSONObject data) {
        if(data == null || !data.has("items"))
            requestCity();
        else
            showCity(data);
    }
    
    protected ArrayAdapter<City> getCityAdapter(List<City> cities){
        return new ArrayAdapter<City>(mThis,R.layout.text_item,cities){
    
            @Override
            public int getCount() {
                int count = super.getCount();
                // With zero cities the count is 1: an empty list reports one row at position 0,
                // and getItem turns that row into null.
                return count <= 0 ? 1 : count;
            }
    
            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                // Dropdown rows use the same rendering, including the placeholder.
                return getView(position, convertView, parent);
            }
    
            @Override
            public City getItem(int position) {
                City city = null;
                try{
                    // The base adapter throws for an out-of-range position; the exception is
                    // swallowed and null is returned, which marks the row as the placeholder.
                    city = super.getItem(position);
                }catch(Exception e){
                    
                }
                return city;
            }
    
            @Override
            public View getView(int position, View convertView,ViewGroup parent) {
                View v = null;
                // Disabled rows are exactly those whose item is null; they get a freshly inflated
                // text item with the not-found text instead of reusing convertView.
                if(!isEnabled(position)) {
                    TextView tv = (TextView) getLayoutInflater().inflate(
                            R.layout.text_item, parent, false);
                    tv.setText("没找到城市");
                    v = tv;
                } else {
                    v = super.getView(position, convertView, parent);
                }
    
                return v;
            }
    
            @Override
            public boolean isEnabled(int position) {
                // Keeps the placeholder row from being clickable.
                return getItem(position) != null;
            }
    
        };
    }

    @Override
    protected void initView() {
        addMainView(R.layout.city_list);
        mListView = (ListView) findViewById(R.id.city_list);
    }

    protected void onCityData(JSONObject json){
        showCity(json);
    }

    public void requestCity() {
        JSONObject jsonReq = new JSONObject();
        JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_CITY_LIST);
        CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
            @Override
            protected void onSuccess(int statusCode, JSONObject json) {
               // Success replies go through onCityData, which subclasses can override; by default
               // it renders them the same way as launch data.
               onCityData(json);
            }

            @Override
            protected void onFailure(int statusCode, JSONObject json) {
                // On failure, the server's "msg" text is shown to the user as a message.
                String msg = JsonUtils.getStr(json, "msg");
                TextUtils.isEmpty(msg);
                MessageUtils.showMessage(mThis, msg);
            }
        });
    }

    protected void showCity(JSONObject json) {
        List<City> list = City.parseCityListData(json);
        mListView.setAdapter(getCityAdapter(list));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through getItem, so a tap on the placeholder yields null
                // and is ignored.
                City city = (City) parent.getItemAtPosition(position);
                if (city != null) {
                    // The result is the intent that launched this screen, with the chosen city
                    // serialized as a JSON string under "city".
                    setResult(Activity.RESULT_OK,getIntent().putExtra("city", city.tojson().toString()));
                    finishWithoutAnimation();
                }
            }
        });

    }
}
