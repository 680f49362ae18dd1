/*
 * Serves as the base screen for the UI kit: it installs a fixed layout with a header strip and a
 * main container, then reads a JSON style string from the launching Intent's "json" extra to set
 * the module type, title and header buttons, and finally hands the extras Bundle and the parsed
 * JSON to the subclass's renderContentView. makeStyle produces that same style format, and the
 * openActivity methods consume it: they resolve its "start" class name and pass the style, plus
 * optional "data", on to the next screen. It also packs a major and a minor module type into one
 * int and slides screens on open and close. It can also lay one-time overlay images over the
 * screen, remembering per screen class and image which ones were dismissed.
 */
package com.wellebex.medclientuikit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.med.annotation.inject.SharedPreferencesConfig;
import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.utils.ThemeUtils;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 *  基础Activity
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final String LOG_TAG = BaseActivity.class.getSimpleName();

	/**
	 * 模块类型标识，由模块大类(ModuleMajorType)和模块子类(ModuleMinorType)组成
	 */
	protected int mModuleType;	// 模块类型标识
	
	/**
	 * Holds the title as read from the style, before URL decoding, or as last passed to setTitle.
	 */
	protected String mTitle; //界面标题
	
	//遮罩图片资源ID
	private int maskResourceId = 0;
	
	/**
	 * These views are looked up in onCreate and stay null until then, so the helpers that use them
	 * must not run earlier; mHeader is detached from mSuper when the Intent has no extras.
	 */
	protected LinearLayout 		mHeader = null;
	protected LinearLayout 		mMain = null;
	protected RelativeLayout 	mSuper = null;
	
	/**
	 * Lets anonymous listeners refer to the activity; addMask uses it as the Context for the
	 * overlay image.
	 */
	protected BaseActivity mThis = this;
	
	/**
	 * Tracks whether the header was last shown or hidden through setStyle, showHeader or
	 * hideHeader; it does not read the view's actual visibility.
	 */
	protected boolean			showHeader = false;
		
	protected void addMainView(int resource) {		
		addMainView(resource, 0, 0, 0, 0);
	}
	
	protected void addMainView(int resource, int nMarginLeft, int nMarginTop, 
							   int nMarginRight, int nMarginBottom) {
		// The view is inflated without a parent, so it has no layout params until they are set
		// below; the margins are applied in pixels as passed.
		View v = View.inflate(this, resource, null);
		mMain.addView(v);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(nMarginLeft, nMarginTop, nMarginRight, nMarginBottom);
		v.setLayoutParams(lp);
	}	
	
	protected void addMainView(View v, int nMarginLeft, int nMarginTop, 
			   				   int nMarginRight, int nMarginBottom) {
		mMain.addView(v);
    }
	
	protected void clickLeftButton(View v) {
		// Reports RESULT_OK to a caller that used openActivityForResult, then closes through the
		// animated finish; subclasses override this to change what the left header button does.
		setResult(Activity.RESULT_OK);
        finish();
	}
	
	/**
	 * Does nothing here; the right header button set up by setStyle or setRightButton calls it, so
	 * subclasses override it to act on taps.
	 */
	protected void clickRightButton(View v) {
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide animation replaces the default exit transition; the
		// header button and back-key paths both finish through here.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	public void finishWithoutAnimation() {
		// Calls the superclass directly, so the slide transition in finish is skipped.
		super.finish();
	}

	public int getModuleMajorType() {		
		// The major type sits in the low 16 bits: makeModuleType(3, 2) gives 131075, and 131075 &
		// 0xFFFF gives 3.
		return mModuleType & 0xFFFF;
	}
	
	public int getModuleMinorType() {
		// The minor type sits above bit 16: 131075 >> 16 gives 2; the shift is signed, so a
		// negative packed value yields a negative minor type.
		return mModuleType >> 16;
	}
	
	public int getModuleType() {
		return mModuleType;
	}
	
	protected void hideHeader() {
		if (mHeader != null) {
			showHeader = false;
			mHeader.setVisibility(View.GONE);
		}				
	}
	
	public int makeModuleType(int majorType, int minorType) {
		// Packs minorType into the high half and majorType into the low half, e.g. (2 << 16) + 3 =
		// 131075; majorType must stay within 0..65535 or it spills into the minor part.
		return (minorType << 16) + majorType;
	}
	
	public String makeStyle(Class<?> cls, int type, String title, 
							String leftIcon, String leftText, 
							String rightIcon, String rightText) {
		// Same as the full form, with no title icon.
		return makeStyle(cls, type, title, null, leftIcon, leftText, 
				rightIcon, rightText);
	}
	
	public String makeStyle(Class<?> cls, int type, String title, 
			String tileIcon, String leftIcon, String leftText, 
			String rightIcon, String rightText) {
		// Builds the style JSON that openActivity reads: "start" holds the target class name, left
		// out when cls is null, and CommonUtils.makeHeaderStyle adds the header fields. Returns
		// null if building the JSON throws.
		String strStyle = null;
		
		try {
			JSONObject json = new JSONObject();
			
			if (cls != null) {
				json.put("start", cls.getName());
			}
			
			CommonUtils.makeHeaderStyle(type, title, tileIcon, 
					leftIcon, leftText, rightIcon, rightText, json);
			
			strStyle = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strStyle;
	}
	
	public void onClick(View v) {
		
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before the three lookups below, and all of this must come
		// before setStyle and renderContentView, which use mHeader and mMain.
		setContentView(R.layout.activity_base);
		mSuper = (RelativeLayout) findViewById(R.id.layout_super);
		mHeader = (LinearLayout) findViewById(R.id.layout_header);
		mMain = (LinearLayout) findViewById(R.id.layout_main);
	
		// Every screen built on this class is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		JSONObject json = null;
		
		// 只有Extra Bundle非空时才解析Json数据
		Bundle bundle = getIntent().getExtras();
		
		if (bundle == null) {
			// With no extras the header is removed from the layout, and renderContentView receives
			// a null Bundle and null JSON.
			mSuper.removeView(mHeader);
		} else {			
			try {			
				// json is assigned only once parsing succeeds, so a missing or malformed "json"
				// extra is caught below and leaves json null; setStyle is then skipped and the
				// header keeps its layout defaults.
				String strStyle = bundle.getString("json");								
				json = new JSONObject(strStyle);
				setStyle(json);
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		
		// Subclasses build their content after the header is styled; config is the parsed style
		// JSON, including any "data" field that openActivity added.
		renderContentView(bundle, json);

		mMain.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				//方法同 mHeader.setOnClickListener
                try {
                    // Tapping empty main or header area hides the soft keyboard; when no view has
                    // focus, getCurrentFocus returns null and the resulting exception is caught
                    // and printed.
                    InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    //点击时隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		// Only the first back-key event is handled here; repeats and other keys go to the
		// superclass. The event is consumed even when isFastDoubleClick rejects it, so a quick
		// second press does not finish twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!ToolUtils.isFastDoubleClick()) {
				setResult(Activity.RESULT_OK);
                finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	/**
	 * 跳转到某个界面
	 * @param strStyle 传递消息
	 * @param strData 传递数据
	 */
	public void openActivity(String strStyle, String strData,boolean isSensor) {
		openActivity(strStyle, strData, null,isSensor);
	}	
	
	/**
	 * 跳转到某个界面，带参数
	 * @param strStyle 传递消息
	 * @param strData 传递数据
	 * @param intentExtras 传递的参数
	 */
	public void openActivity(String strStyle, String strData,HashMap<String,String> intentExtras,boolean isSensor) {
		// Resolves the "start" class named in the style and launches it, passing the style in the
		// "json" extra with "data" added when strData is non-empty; unlike the three-argument
		// form, it applies no slide transition. Bad JSON or an unknown class name is printed, and
		// no activity starts.
		try {
			JSONObject json = new JSONObject(strStyle);
			String strStart = JsonUtils.getStr(json, "start");
			Class<?> c = Class.forName(strStart);
			
			if (c != null) {
				Intent intent = new Intent(this, c);
				
				if (strData != null && strData.length() > 0) {					
					json.put("data", strData);
                }

				intent.putExtra("json", json.toString());
				
				//附加参数
				if(intentExtras != null){
					Iterator<Map.Entry<String, String>> it = intentExtras.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry =  it.next();
						String key = entry.getKey();
						String value = entry.getValue();
						// Entries with a null key or value are logged and skipped; the rest become
						// String extras.
						if(key == null || value ==null){
							LogUtils.logError(LOG_TAG, "openActivity: invalid intentExtras!");
						}else{
							intent.putExtra(key, value);
						}
					}
				}

				super.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openActivity(String strStyle, String strData) {
		openActivity(strStyle, strData, null);
	}	
	
	/**
	 * 跳转到某个界面，带参数
	 * @param strStyle 传递消息
	 * @param strData 传递数据
	 * @param intentExtras 传递的参数
	 */
	public void openActivity(String strStyle, String strData,HashMap<String,String> intentExtras) {
		// Same launch steps as the isSensor variant, then applies the slide-in transition after
		// startActivity.
		try {
			JSONObject json = new JSONObject(strStyle);
			String strStart = JsonUtils.getStr(json, "start");
			Class<?> c = Class.forName(strStart);
			
			if (c != null) {
				Intent intent = new Intent(this, c);
				
				if (strData != null && strData.length() > 0) {					
					json.put("data", strData);
                }

				intent.putExtra("json", json.toString());
				
				//附加参数
				if(intentExtras != null){
					Iterator<Map.Entry<String, String>> it = intentExtras.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry =  it.next();
						String key = entry.getKey();
						String value = entry.getValue();
						if(key == null || value ==null){
							LogUtils.logError(LOG_TAG, "openActivity: invalid intentExtras!");
						}else{
							intent.putExtra(key, value);
						}
					}
				}
 
				super.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	public void openActivityForResult(int requestCode,String strStyle, String strData) {
		// Launches like openActivity but through startActivityForResult, so the result arrives in
		// onActivityResult with requestCode; no extra parameters are copied.
		try {
			JSONObject json = new JSONObject(strStyle);
			String strStart = JsonUtils.getStr(json, "start");
			Class<?> c = Class.forName(strStart);
			
			if (c != null) {
				Intent intent = new Intent(this, c);
				
				if (strData != null && strData.length() > 0) {					
					json.put("data", strData);
                }

				intent.putExtra("json", json.toString());
 
				startActivityForResult(intent,requestCode);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	protected void setLeftButton(String strIcon, String strText) {
		// Looks the button up inside mHeader, so it is found only after setStyle has inflated the
		// header widget; otherwise btn is null and nothing happens.
		Button btn = (Button)mHeader.findViewById(R.id.header_left_button);
		
		if (btn != null) {
			// An icon name takes priority over text; with neither, the button is hidden. No click
			// listener is attached here.
			if (strIcon != null && strIcon.length() > 0) {
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(ThemeUtils.get(strIcon));
			} else if (strText != null && strText.length() > 0){
				btn.setVisibility(View.VISIBLE);
				btn.setText(strText);	
			} else {
				btn.setVisibility(View.GONE);
			}
		}
	}
	
	public void setMainView(View main){
		// Clears everything previously added to the main container before adding the new view.
		mMain.removeAllViews();
		addMainView(main, 0, 0, 0, 0);
	}
	
	protected void setRightButton(String strIcon, String strText) {
		Button button = (Button)mHeader.findViewById(R.id.header_right_button);
		
		if (button != null) {
			// Same icon-over-text rule as setLeftButton, but each visible case also routes taps to
			// clickRightButton.
			if (strIcon != null && strIcon.length() > 0) {
				button.setVisibility(View.VISIBLE);
				button.setBackgroundResource(ThemeUtils.get(strIcon));
				button.setOnClickListener(new OnClickEffectiveListener(){
					@Override
					public void onClickEffective(View v) {
						BaseActivity.this.clickRightButton(v);
					}
				});
			} else if (strText != null && strText.length() > 0) {
				button.setVisibility(View.VISIBLE);
				button.setText(strText);	
				button.setOnClickListener(new OnClickEffectiveListener(){
					@Override
					public void onClickEffective(View v) {
						BaseActivity.this.clickRightButton(v);
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}
	
	public void setStyle(JSONObject json) {
		try {
			// mModuleType is set from "type" before the header section is examined.
			mModuleType = JsonUtils.getInt(json, "type");
			JSONObject config = JsonUtils.getJson(json, "config");
			if (config == null) {
				// Without a "config" section the header is hidden.
				mHeader.setVisibility(View.GONE);
			} else {
				JSONObject header = JsonUtils.getJson(config, "header");
				
				if (header == null) {
					showHeader = false;
					mHeader.setVisibility(View.GONE);
				} else {
					showHeader = true;
					mHeader.setVisibility(View.VISIBLE);
					// The header widget is inflated into mHeader only here, and only after that do
					// the header_* lookups below, and those in setTitle, setLeftButton and
					// setRightButton, find their views.
					getLayoutInflater().inflate(R.layout.widget_header, mHeader);
				
					String title = JsonUtils.getStr(header, "title");
					
					if (title != null) {
						TextView txtView = (TextView) mHeader.findViewById(R.id.header_title_text);
						// The displayed title is URL-decoded as UTF-8 while mTitle keeps the raw
						// string, e.g. "a%20b" shows as "a b".
						txtView.setText(URLDecoder.decode(title, "UTF-8"));
						
						mTitle = title;
					}
					
					JSONObject titleBtn = JsonUtils.getJson(header, "titleBtn");
					Button titleButton = (Button) mHeader.findViewById(R.id.header_title_button);
					if(titleBtn == null) {
						titleButton.setVisibility(View.GONE);
					}else{
						titleButton.setVisibility(View.VISIBLE);	
						String icon = JsonUtils.getStr(titleBtn, "icon");
						// The title button is shown whenever "titleBtn" exists, but it only gets a
						// background when its icon name is non-empty.
						if(!CommonUtils.isEmptyString(icon)){
							titleButton.setBackgroundResource(ThemeUtils.get(icon));
						}
					}
					
					JSONObject leftBtn = JsonUtils.getJson(header, "leftBtn");					
					Button leftButton = (Button)mHeader.findViewById(R.id.header_left_button);
					
					if (leftBtn == null) {
						leftButton.setVisibility(View.GONE);
					} else {
						leftButton.setVisibility(View.VISIBLE);							
						String strIcon = JsonUtils.getStr(leftBtn, "icon");
						String strText  = JsonUtils.getStr(leftBtn, "text");
						
						// A non-empty icon wins; otherwise the text is used, even if it is null.
						if (strIcon != null && strIcon.length() > 0) {
							leftButton.setBackgroundResource(ThemeUtils.get(strIcon));
						} else {
							leftButton.setText(strText);
						}
						
						// Left taps go through clickLeftButton, which by default returns RESULT_OK
						// and finishes.
						leftButton.setOnClickListener(new OnClickEffectiveListener(){
							
							@Override
							public void onClickEffective(View v) {
								// 点击返回
								BaseActivity.this.clickLeftButton(v);
							}
						});
					}
					
					JSONObject rightBtn = JsonUtils.getJson(header, "rightBtn");
					Button rightButton = (Button)mHeader.findViewById(R.id.header_right_button);
					
					if (rightBtn == null) {
						rightButton.setVisibility(View.GONE);
					} else {
						rightButton.setVisibility(View.VISIBLE);							
						String strIcon = JsonUtils.getStr(rightBtn, "icon");
						String strText  = JsonUtils.getStr(rightBtn, "text");
						
						if (strIcon != null && strIcon.length() > 0) {
							rightButton.setBackgroundResource(ThemeUtils.get(strIcon));
						} else {
							rightButton.setText(strText);
						}
						
						// Right taps reach clickRightButton, which does nothing unless overridden.
						rightButton.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {
								BaseActivity.this.clickRightButton(v);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from URL decoding, stops styling at that point and
			// leaves the header partly set up.
			e.printStackTrace();
		}
	}
	
	protected void setTitle(String title) {
		TextView txtView = (TextView) mHeader.findViewById(R.id.header_title_text);
		
		// The null check covers screens whose header widget was never inflated.
		if (txtView != null) {
			// A null title hides the text view; mTitle is updated whether or not the view exists.
			if (title == null) {
				txtView.setVisibility(View.GONE);
			} else {
				txtView.setVisibility(View.VISIBLE);
				txtView.setText(title);
			}
		}
		mTitle = title;
	}
	
	protected void showHeader() {
		if (mHeader != null) {
			showHeader = true;
			mHeader.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * 为Activity增加遮罩
	 * 
	 * @param resId
	 */
	public void addMask(int resId) {
		addMask(resId, null);
	}
	
	public void addMask(final int imageId, final View.OnClickListener listener) { // 参数必须声明为final类型
		// PS: 由于Android限制不可以在非UI线程中更新控件，所以运行本函数只能在UI线程中，除非使用handler。。。
		final View view = getWindow().getDecorView().findViewById(R.id.layout_super);
		
		// The overlay is shown only when layout_super is a RelativeLayout and the preference for
		// this screen class and imageId says it has not been dismissed before.
		if (view != null
				&& !SharedPreferencesConfig.getShowMaskYetOrNot(this,
						getClass().getName(), imageId) && view instanceof RelativeLayout) {
			final RelativeLayout relativeLayout = (RelativeLayout) view;
			
			final ImageView maskImage = new ImageView(mThis);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			maskImage.setLayoutParams(params);
			// FIT_XY stretches the image over the whole layout; added last, it is drawn above the
			// other children and receives the taps.
			maskImage.setScaleType(ImageView.ScaleType.FIT_XY);
			maskImage.setImageResource(imageId);
			maskImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing the overlay, recording it as seen under the class name and imageId,
					// and then calling the listener is the order addNextMasks relies on to show
					// the next image.
					relativeLayout.removeView(maskImage);	
					
					SharedPreferencesConfig.setShowMaskYetOrNot(BaseActivity.this.getApplicationContext(),
							BaseActivity.this.getClass().getName(), imageId);						
					
					if (listener != null) {
						listener.onClick(v);
					}
				}

			});
			relativeLayout.addView(maskImage);
		}
	} 

	/**
	 * 同时增加多张遮罩图片，一个接着一个顺序出现
	 * @param imageIds是int[]类型的数据
	 */
	public void addMask(int[] imageIds) {
		// Chains the images from index 0; imageIds must hold at least one entry.
		addNextMasks(0, imageIds, null);
	}
	
	public void addMask(int[] imageIds, View.OnClickListener listener) {
		addNextMasks(0, imageIds, listener);
	}
	
	/**
	 * 同时增加多张遮罩图片，递归调用
	 * @param i 准备弹出第i个图片（下标最小从0开始）
	 * @param imageIds 接受多个图片，存入数组
	 */
	public void addNextMasks(final int i, final int[] imageIds, final View.OnClickListener listener) {
		
		// Each mask's tap shows the next: with three ids, tapping mask 0 calls addNextMasks(1),
		// tapping mask 1 calls addNextMasks(2), and tapping mask 2 takes the last-index branch and
		// then calls listener. A mask already recorded as seen is not shown, so no tap on it
		// continues the chain.
		addMask(imageIds[i], new View.OnClickListener() { // 上一个遮罩的监听器
			
			@Override
			public void onClick(View v) {
				if (i == imageIds.length - 1) {
					addMask(imageIds[i]);
					
					if (listener != null) {
						listener.onClick(v);
					}
				} else {
					addNextMasks(i + 1, imageIds, listener); // i+1临近递归出口！
				}
			}
		});
	}
	
	
	/**
	 * Called near the end of onCreate, after the header is styled and before the tap listeners are
	 * set; savedInstanceState here is the Intent's extras Bundle, and it may be null, as may
	 * config.
	 */
	abstract public void renderContentView(Bundle savedInstanceState, JSONObject config);
}
