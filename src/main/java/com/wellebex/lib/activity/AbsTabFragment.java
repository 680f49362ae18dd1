/*
 * Hosts a ViewPager under a TabPageIndicator title strip and fills the pager from a ContentFactory
 * that subclasses build from a JSON object. onCreateView inflates the layout, finds both views and
 * applies the default red tab style, then calls the onFinishInflate hook. setup and the tab-style
 * setters all use the views found there, so they must run after onCreateView. setup wraps the
 * factory in a PagerAdapter and binds the indicator to the pager.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medutilities.PixValue;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONObject;

public abstract class AbsTabFragment extends BaseFragment{
    private ViewPager mPager;
    protected TabPageIndicator mTitleBar;
    private boolean mFillTab;
        
    /**
     * Supplies the page count, titles and views; setup reads getCount only once, so a later change
     * in the count is not seen by the adapter.
     */
    public static interface ContentFactory{
        int getCount();
        String getTitle(int position);
        View getView(int position);
    }
    
    /**
     * Returns 0 until setup has installed an adapter.
     */
    public int getTabCount(){
        PagerAdapter adapter = mPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // onCreateView is final, so this inflate-then-find order always runs; subclasses hook in
        // through onFinishInflate instead.
        View v = inflater.inflate(R.layout.tab_page, container, false);
        mPager = (ViewPager) v.findViewById(R.id.doc_content);
        mTitleBar = (TabPageIndicator)v.findViewById(R.id.title_bar);
        mTitleBar.setTabStyle(R.color.red, R.color.red, 
                R.color.red, R.color.tab_title_bg, 18);
        onFinishInflate();
        
        return v;
    }
    
    protected void onFinishInflate(){
        
    }
    
    public void resetTab(String head) {
        mTitleBar.resetTab(head);
	}

    public void setFillTab(boolean value){
        // XOR is true only when value differs from the current flag, so repeated calls with the
        // same value change nothing. mFillTab starts false, so setFillTab(false) on a fresh
        // fragment keeps the default style from onCreateView.
        if(mFillTab ^ value){
            mFillTab = value;
            if(value){
                mTitleBar.setTabStyle(R.drawable.selector_mid_button,
                        -1,R.drawable.selector_mid_button,
                        R.color.tab_title_bg, 18);
            }else{
                mTitleBar.setTabStyle(R.drawable.selector_left_button,
                        -1,R.drawable.selector_right_button,
                        R.color.tab_title_bg, 18);
                // The 15 dip is converted to pixels for the side padding of the left/right button
                // style; the fill branch sets no padding.
                int padding = (int) PixValue.dip.valueOf(15);
                mTitleBar.setPadding(padding, 0, padding, 0);
            }
        }
	}

    public void setTabBackground(int resid){
        // resid may be a drawable resource or a color value; if loading it as a resource throws,
        // the same int is applied as a color.
        try{
            mTitleBar.setBackgroundResource(resid);
        }catch(Exception e){
            mTitleBar.setBackgroundColor(resid);
        }
    }

    public void setTabHeightAndMargin(int height, int ml, int mt, int mr, int mb) {
        // This casts the indicator's existing layout params, so its parent must supply
        // MarginLayoutParams; all four margins and the height are replaced together.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTitleBar
                .getLayoutParams();
        mlp.leftMargin = ml;
        mlp.topMargin = mt;
        mlp.rightMargin = mr;
        mlp.bottomMargin = mb;
        mlp.height = height;
        mTitleBar.setLayoutParams(mlp);
    }

    public void setTabTextStyle(int textColor,int textSize){
        mTitleBar.setTabStyle(-11, -1, -1, textColor, textSize);
    }
    
    public void setup(JSONObject json){
        // With a null factory nothing is installed, and getTabCount keeps returning whatever the
        // previous adapter reported, or 0.
        final ContentFactory factory = getContentFactory(json);
        if(factory != null){
            final int count = factory.getCount();
            mPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(ViewGroup container, int position,
                        Object object) {
                    container.removeView((View)object);
                }

                @Override
                public int getCount() {
                    return count;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return factory.getTitle(position);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The factory is asked for a view each time the pager instantiates a page, and
                    // destroyItem removes that view. The same position may therefore be requested
                    // again later.
                    View v = factory.getView(position);
                    container.addView(v);
                    return v;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // The page view itself serves as the key object, so an identity check matches
                    // it.
                    return view == object;
                }
            });
            // The indicator is bound after the adapter is set, so it can build its tabs from
            // getPageTitle.
            mTitleBar.setViewPager(mPager);
        }
    }

    protected abstract ContentFactory getContentFactory(JSONObject json);
}
