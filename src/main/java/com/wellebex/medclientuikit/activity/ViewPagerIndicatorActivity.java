/*
 * Shows a swipeable set of tabs whose titles and fragment classes come from a table that a
 * subclass fills through initViewPagerMap. renderContentView inflates the pager layout, attaches
 * an adapter and a TabPageIndicator, and parses the "data" field of the style JSON into mJsonData.
 * The adapter creates each page's fragment by class name through reflection and hands it mJsonData
 * as a "data" string argument. Child views can stop the pager from taking their touch gestures
 * through disallowIntercept.
 */
package com.wellebex.medclientuikit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.listener.ITouchInterceptor;
import com.wellebex.medutilities.JsonUtils;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带有ViewPagerIndicator显示模块的Activity
 */
public class ViewPagerIndicatorActivity extends BaseActivity implements ITouchInterceptor{
	private final static String JSON_KEY_TAB_TITLE = "TabTitle";
	private final static String JSON_KEY_FRAGMENT_CLASSNAME = "FragmentClassName";
	
	private ViewPager mPager;
	/**
	 * Each element is an object with "TabTitle" and "FragmentClassName"; positions follow tab
	 * order, and getCount returns its length.
	 */
	private JSONArray mViewPagerMap = new JSONArray(); // Tab显示的页面与其对应的Fragment的映射表
	private JSONObject mJsonData = new JSONObject(); // 此界面的Json传递数据，主要用来传递到Fragment中去
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject config) {
		
		addMainView(R.layout.viewpager_indicator);	
		
		// The adapter reads mViewPagerMap and mJsonData when the pager asks for pages, so each
		// fragment gets the values current at the moment it is created.
		FragmentPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(adapter); //ViewPager 设置 Adapter
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.tab_indicator);
        indicator.setViewPager(mPager);
        
        //获取此界面的传递下来的Json参数
        String strData = JsonUtils.getStr(config, "data");
        try {
			// A null or invalid "data" value leaves mJsonData as an empty JSONObject.
			if (strData != null) {
				mJsonData = new JSONObject(strData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * 初始化ViewPager的内容,给出所有Tab的内容和其对应的Fragment，放入mViewPagerMap中
	 * @param strings Tab内容数组
	 *  	示例 new String[][] {
	 * 			{、第_1_个Tab的名字、、、第_1_个Fragment的全名、},
	 *  		{、第_2_个Tab的名字、、、第_2_个Fragment的全名、},
	 *  		...
	 *  		{、第_n_个Tab的名字、、、第_n_个Fragment的全名、}
	 *	}
	 */
	protected void initViewPagerMap(String[][] strings) {
		if (strings != null) {			
			try {
				// Each row needs at least two entries, title then fully qualified Fragment class
				// name; a shorter row throws ArrayIndexOutOfBoundsException, which is not caught
				// here. Entries are written by index, so a second call overwrites positions from 0
				// and leaves older entries past the new length.
				for(int i=0; i<strings.length; i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(JSON_KEY_TAB_TITLE, strings[i][0]);
					jsonObject.put(JSON_KEY_FRAGMENT_CLASSNAME, strings[i][1]);
					mViewPagerMap.put(i, jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ViewPagerAdapter extends FragmentPagerAdapter {
    	
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            
        }

        @Override
        public Fragment getItem(int position) {

        	Fragment fragment = null;
			try {
				JSONObject jsonObject = (JSONObject) mViewPagerMap.opt(position);
				if (jsonObject != null) {
					String className = JsonUtils.getStr(jsonObject, JSON_KEY_FRAGMENT_CLASSNAME);
					if (className != null) {
						// The Fragment class needs a public no-argument constructor for
						// newInstance.
						fragment = (Fragment) Class.forName(className).newInstance();
					}
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
            
			Bundle bundle = new Bundle();
			// Every page gets the same "data" string, the whole object parsed in
			// renderContentView.
			bundle.putString("data", mJsonData.toString());
			fragment.setArguments(bundle);
			return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	String title = null;
        	// The modulo wraps any position back into the table, e.g. position 5 with 3 tabs gives
        	// tab 2.
        	JSONObject jsonObject = (JSONObject) mViewPagerMap.opt(position % mViewPagerMap.length());
        	if (jsonObject != null) {
        		title = JsonUtils.getStr(jsonObject, JSON_KEY_TAB_TITLE);
            }
            return title;
        }

        @Override
        public int getCount() {
            return mViewPagerMap.length();
        }
    }

	@Override
    public void disallowIntercept(boolean bDisallow) {
        // Forwards to the pager so a child view handling horizontal gestures can keep them from
        // switching tabs.
        mPager.requestDisallowInterceptTouchEvent(bDisallow);
    }
}
