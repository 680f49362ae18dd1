/*
 * Gives activities a shared screen: a header bar and a main area, set up from a "json" string
 * extra on the launching intent. onCreate lays out the base views and applies that JSON to the
 * header through setStyle. It then runs injection and passes the bundle and parsed JSON to the
 * subclass's renderContentView. Other activities are opened by JSON whose "start" field holds a
 * class name, and that JSON travels on as their own "json" extra. The module type packs two 16-bit
 * numbers into one int. One-off overlay images ("masks") are shown once per activity class and
 * image, as tracked by SharedPreferencesConfig.
 */
package com.wellebex.med.annotation.inject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public abstract class BaseActivity extends AnnotationActivity {

	private static final String LOG_TAG = BaseActivity.class.getSimpleName();

	/**
	 * Used as the Context when a mask ImageView is built.
	 */
	protected BaseActivity mThis = this;

	/**
	 * mSuper, mHeader and mMain come from the activity_base layout and are set in onCreate before
	 * any other method here uses them.
	 */
	protected RelativeLayout mSuper = null;
	protected LinearLayout mHeader = null;
	protected LinearLayout mMain = null;

	/**
	 * Set to true when the header is shown and false when it is hidden, by setStyle, showHeader
	 * and hideHeader.
	 */
	protected boolean showHeader = false;
	/**
	 * Holds the title as last set: the raw, still URL-encoded value from setStyle, or the string
	 * given to setTitle.
	 */
	protected String mStrTitle;
	/**
	 * Packed value, minor type in the upper 16 bits and major type in the lower 16 bits; see
	 * makeModuleType.
	 */
	protected int mModuleType;

	@Override
	protected boolean isAfterViewOnDraw() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_base);

		this.mSuper = (RelativeLayout) findViewById(R.id.layout_super);
		this.mHeader = (LinearLayout) findViewById(R.id.layout_header);
		this.mMain = (LinearLayout) findViewById(R.id.layout_main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		JSONObject json = null;
		// With no extras the header view is taken out of the layout. If the "json" extra is
		// missing or unparsable, the exception is printed and json stays null for
		// renderContentView.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			mSuper.removeView(mHeader);
		} else {
			try {
				String strStyle = bundle.getString("json");
				json = new JSONObject(strStyle);
				setStyle(json);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// keyboard hide
		mMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputMethodManager =
							(InputMethodManager)BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							BaseActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// keyboard hide
		mHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputMethodManager =
							(InputMethodManager)BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							BaseActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Runs once the base layout exists and before renderContentView, so both see the inflated
		// views.
		InjectorFactory.injectAfterSetContentView(this);
		this.renderContentView(bundle, json);
	}
	
	public abstract void renderContentView(Bundle bundle, JSONObject json);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with no repeat is always consumed, and returns true even when
		// isFastDoubleClick suppresses the close. Every other key goes to the default handling.
		boolean rc = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (ToolUtils.isFastDoubleClick() == false) {
				this.setResult(RESULT_OK);
				closeActivity();
			}
		} else {
			rc = super.onKeyDown(keyCode, event);
		}

		return rc;
	}

	/*
	 * create view
	 */
	protected void addMainView(int resource) {
		this.addMainView(resource, 0, 0, 0, 0);
	}

	/**
	 * The view is inflated without a parent, so its own root layout params are dropped and
	 * replaced by MATCH_PARENT on both axes. Margins are in pixels.
	 */
	protected void addMainView(int resource, int nMarginLeft, int nMarginTop, int nMarginRight, int nMarginBottom) {
		View view = View.inflate(this, resource, null);
		mMain.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(nMarginLeft, nMarginTop, nMarginRight, nMarginBottom);
		view.setLayoutParams(lp);
	}

	/*
	 * View set
	 */
	public void setStyle(JSONObject json) {
		try {
			// The whole setup sits in one try block, so a failure at any step, such as an unknown
			// icon name or a bad URL encoding, leaves the header partly set up.
			mModuleType = JsonUtils.getInt(json, "type");

			JSONObject jConfig = JsonUtils.getJson(json, "config");
			if (jConfig == null) {
				// A missing "config" hides the header but leaves showHeader unchanged.
				mHeader.setVisibility(View.GONE);
			} else {
				JSONObject jHeader = JsonUtils.getJson(jConfig, "header");
				if (jHeader == null) {
					showHeader = false;
					mHeader.setVisibility(View.GONE);
				} else {
					showHeader = true;
					mHeader.setVisibility(View.VISIBLE);
					// The header widgets exist only after this inflate, which is why setTitle and
					// setLeftButton null-check the views they look up.
					this.getLayoutInflater().inflate(R.layout.widget_header, mHeader);
					
					String str = JsonUtils.getStr(jHeader, "title");
					if (str != null) {
						TextView textView = (TextView) mHeader.findViewById(R.id.header_title_text);
						// The decoded text is displayed but mStrTitle keeps the raw value: "a%20b"
						// shows as "a b" and is stored as "a%20b".
						textView.setText(URLDecoder.decode(str, "UTF-8"));
						mStrTitle = str;
					}

					JSONObject jTile = JsonUtils.getJson(jHeader, "titleBtn");
					Button imageButton = (Button) mHeader.findViewById(R.id.header_title_button);
					if (jTile == null) {
						imageButton.setVisibility(View.GONE);
					} else {
						imageButton.setVisibility(View.VISIBLE);
						String strIcon = JsonUtils.getStr(jTile, "icon");
						if (!CommonUtils.isEmptyString(strIcon)) {
							imageButton.setBackgroundResource(ThemeUtils.get(strIcon));
						}
					}
					
					JSONObject jLeft = JsonUtils.getJson(jHeader, "leftBtn");
					Button leftButton = (Button) mHeader.findViewById(R.id.header_left_button);
					if (jLeft == null) {
						leftButton.setVisibility(View.GONE);
					} else {
						leftButton.setVisibility(View.VISIBLE);
						
						String imgString = JsonUtils.getStr(jLeft, "icon");
						String txtString = JsonUtils.getStr(jLeft,"text");
						// An icon takes precedence over text. With neither, the button stays
						// visible and is given a null text.
						if (imgString != null && imgString.length() > 0) {
							leftButton.setBackgroundResource(ThemeUtils.get(imgString));
						} else {
							leftButton.setText(txtString);
						}
						
						// Clicks go to the overridable clickLeftButton. The title button, by
						// contrast, gets no listener here.
						leftButton.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {
								BaseActivity.this.clickLeftButton(v);
							}
						});
					}

					JSONObject jRight = JsonUtils.getJson(jHeader, "rightBtn");
					Button rightButton = (Button) mHeader.findViewById(R.id.header_right_button);
					if (jRight == null) {
						rightButton.setVisibility(View.GONE);
					} else {
						rightButton.setVisibility(View.VISIBLE);
						String strIcon = JsonUtils.getStr(jRight, "icon");
						String strText = JsonUtils.getStr(jRight, "text");
						if (strIcon != null && strIcon.length() > 0) {
							rightButton.setBackgroundResource(ThemeUtils.get(strIcon));
						} else {
							rightButton.setText(strText);
						}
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
			e.printStackTrace();
		}
	}

	public String makeStyle(Class<?> clazz, int type, String title, String strImgLeft, String strTxtLeft, String strImgRight, String strTxtRight) {
		return makeStyle(clazz, type, title, null, strImgLeft, strTxtLeft, strImgRight, strTxtRight);
	}

	public String makeStyle(Class<?> clazz, int type, String title, String strImgTitle, String strImgLeft, String strTxtLeft,
			String strImgRight, String strTxtRight) {
		// Builds the string that openActivity and openActivityForResult expect: "start" is the
		// target class name and the header fields are filled in by makeHeaderStyle. It returns
		// null if building fails, or if clazz is null there is no "start" to launch from.
		String strStyle = null;
		try {
			JSONObject json = new JSONObject();
			if (clazz != null) {
				json.put("start", clazz.getName());
			}
			CommonUtils.makeHeaderStyle(type, title, strImgTitle, strImgLeft, strTxtLeft, strImgRight, strTxtRight, json);
			strStyle = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strStyle;
	}

	protected void showHeader() {
		if (mHeader != null) {
			showHeader = true;
			mHeader.setVisibility(View.VISIBLE);
		}
	}

	protected void hideHeader() {
		if (mHeader != null) {
			showHeader = false;
			mHeader.setVisibility(View.GONE);
		}
	}

	/*
	 * OnClick Listener
	 */
	protected void clickLeftButton(View view) {
		// Default left-button action, matching the back key: report RESULT_OK and close.
		this.setResult(RESULT_OK);
		closeActivity();
	}

	/**
	 * Does nothing by default; subclasses override it to react to the right header button.
	 */
	protected void clickRightButton(View view) {
	}
	
	/*
	 * Header set
	 */
	protected void setTitle(String str) {
		// A null title hides the text view, but mStrTitle is updated whether or not the view
		// exists.
		TextView txtView = (TextView) mHeader.findViewById(R.id.header_title_text);
		if (txtView != null) {
			if (str == null) {
				txtView.setVisibility(View.GONE);
			} else {
				txtView.setVisibility(View.VISIBLE);
				txtView.setText(str);
			}
		}
		mStrTitle = str;
	}

	protected void setLeftButton(String strImg, String strTxt) {
		Button leftButton = (Button) mHeader.findViewById(R.id.header_left_button);
		if (leftButton != null) {
			// The icon wins over the text, and the button is hidden only when both are null or
			// empty. The click listener is left as it is.
			if (strImg != null && strImg.length() > 0) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setBackgroundResource(ThemeUtils.get(strImg));
			} else if (strTxt != null && strTxt.length() > 0) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText(strTxt);
			} else {
				leftButton.setVisibility(View.GONE);
			}
		}
	}

	protected void setRightButton(String strImg, String strTxt) {
		Button rightButton = (Button) mHeader.findViewById(R.id.header_right_button);
		if (rightButton != null) {
			if (strImg != null && strImg.length() > 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(ThemeUtils.get(strImg));
			} else if (strTxt != null && strTxt.length() > 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(strTxt);
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * Activity Transition
	 */
	public void openActivity(String strJson, String strData, HashMap<String, String> intentExtras) {
		try {
			// Invalid JSON, a missing "start" or an unknown class name throws here. The exception
			// is printed and no activity is started.
			JSONObject json = new JSONObject(strJson);
			String strStart = JsonUtils.getStr(json, "start");
			Class<?> clazz = Class.forName(strStart);
			if (clazz != null) {
				Intent intent = new Intent(this, clazz);
				// A non-empty strData is added to the JSON as "data", and the whole JSON becomes
				// the target's "json" extra, which BaseActivity.onCreate reads there.
				if (strData != null && strData.length() > 0) {
					json.put("data", strData);
				}
				intent.putExtra("json", json.toString());
				// extra data
				if (null != intentExtras) {
					for (Iterator<Map.Entry<String, String>> iterator = intentExtras.entrySet().iterator(); iterator.hasNext();) {
						Map.Entry<String, String> entry = iterator.next();
						String key = entry.getKey();
						String value = entry.getValue();
						// Entries with a null key or value are logged and skipped, and the rest
						// are still added.
						if (key == null || value == null) {
							LogUtils.logError(LOG_TAG, "openActivity: invalid intentExtras!");
							continue;
						}
						intent.putExtra(key, value);
					}
				}

				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void openActivity(String strJson, String strData) {
		openActivity(strJson, strData, null);
	}

	/**
	 * Same launch path as openActivity but without extra entries; the result comes back under
	 * requestCode.
	 */
	public void openActivityForResult(int requestCode, String strJson, String strData) {
		try {
			JSONObject json = new JSONObject(strJson);
			String strStart = JsonUtils.getStr(json, "start");
			Class<?> clazz = Class.forName(strStart);
			if (clazz != null) {
				Intent intent = new Intent(this, clazz);
				if (strData != null && strData.length() > 0) {
					json.put("data", strData);
				}
				intent.putExtra("json", json.toString());
				startActivityForResult(intent, requestCode);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void closeActivity() {
		// The transition override follows finish so that the closing uses these animations instead
		// of the default ones.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	/*
	 * Module Type
	 */
	public int makeModuleType(int nMajorType, int nMinorType) {
		// Example: major 3 and minor 2 give (2 << 16) + 3 = 131075, and the getters return 3 and
		// 2. A major outside 0..65535 carries into the minor half.
		return (nMinorType << 16) + nMajorType;
	}

	public int getModuleType() {
		return mModuleType;
	}
	
	public int getModuleMajorType() {
		return mModuleType & 0xffff;
	}

	public int getModuleMinorType() {
		// This is an arithmetic shift, so a negative packed value gives a negative minor.
		return mModuleType >> 16;
	}
	
	/*
	 * Mask
	 */
	public void addMask(int resId){
		this.addMask(resId, null );
	}
	
	public void addMask(final int resId ,final View.OnClickListener onClickListener){

		View superView = this.getWindow().getDecorView().findViewById(R.id.layout_super);
		// The mask is added only once the base layout is on the window and only if this activity
		// class has no shown-flag stored for resId. Otherwise nothing is added and onClickListener
		// is never called.
		if(superView != null && SharedPreferencesConfig.getShowMaskYetOrNot(this, this.getClass().getName(), resId) == false && superView instanceof RelativeLayout){
			final RelativeLayout layout =  (RelativeLayout) superView;
			final ImageView maskImage = new ImageView(mThis);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT );
			maskImage.setLayoutParams(params);
			maskImage.setScaleType(ImageView.ScaleType.FIT_XY);
			maskImage.setImageResource(resId);
			maskImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layout.removeView( maskImage );
					// The shown-flag is stored before the caller's listener runs, so this mask
					// does not appear again for this activity class.
					SharedPreferencesConfig.setShowMaskYetOrNot(getApplicationContext(), BaseActivity.this.getClass().getName(), resId);
					if(onClickListener != null){
						onClickListener.onClick(v);
					}
				}		
			});
			// Added last to the RelativeLayout, so the full-size image covers everything else
			// until it is tapped.
			layout.addView(maskImage);
		}	}
	/**
	 * 循环显示遮罩内容，顺序为传入的参数resIds顺序
	 * @param resIds
	 */
	public void addMask(final int[] resIds) {
		addNextMasks(0, resIds, null);
	}
	/**
	 * 循环显示遮罩内容，顺序为传入的参数resIds顺序
	 * @param resIds
	 * @param onClickListener
	 */
	public void addMask(final int[] resIds ,final View.OnClickListener onClickListener){
		addNextMasks(0,resIds,onClickListener);
	}
	
	/**
	 * Shows resIds[i], and a tap on it moves on to index i + 1 until the last index, where the
	 * final listener is called. resIds must hold at least one id, since an empty array makes
	 * resIds[0] throw. A mask that was already shown adds no view, so the chain stops at that
	 * index.
	 */
	public void addNextMasks(final int i,final int[] resIds,final View.OnClickListener onClickListener){
		addMask(resIds[i], new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(i == resIds.length - 1){
					addMask(resIds[i]);
					if(onClickListener != null){
						onClickListener.onClick(v);
					}
				}else{
					addNextMasks(i+1, resIds,onClickListener);
				}
			}
		});
	} 
}
