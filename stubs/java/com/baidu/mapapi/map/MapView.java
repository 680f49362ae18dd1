package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the map view, inflated from layouts.
 * It renders no map: it keeps its centre, zoom level and overlays and draws a plain placeholder
 * (a flat background, a cross at the centre, a line with the centre and zoom level and one line
 * per overlay). The built-in zoom controls are a "+" and a "-" button.
 */
public class MapView extends FrameLayout {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;
	private static final String KEY_ZOOM = "baidu_map_zoom";
	private static final String KEY_LATITUDE = "baidu_map_latitude_e6";
	private static final String KEY_LONGITUDE = "baidu_map_longitude_e6";

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final LinearLayout mZoomControls;
	private float mZoom = 12;
	private GeoPoint mCenter = null;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4D8);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));

		mZoomControls = new LinearLayout(context);
		mZoomControls.setOrientation(LinearLayout.HORIZONTAL);
		Button zoomIn = new Button(context);
		zoomIn.setText("+");
		zoomIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoom(mZoom + 1);
			}
		});
		Button zoomOut = new Button(context);
		zoomOut.setText("-");
		zoomOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoom(mZoom - 1);
			}
		});
		mZoomControls.addView(zoomOut);
		mZoomControls.addView(zoomIn);
		mZoomControls.setVisibility(View.GONE);
		addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
		mZoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/**
	 * The same live list every time: what is added here is drawn on the next refresh.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Nothing runs between draws of the placeholder, so there is nothing to pause.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	/**
	 * Saves the centre and zoom level into the activity's state.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(KEY_ZOOM, mZoom);
		if (mCenter != null) {
			outState.putInt(KEY_LATITUDE, mCenter.getLatitudeE6());
			outState.putInt(KEY_LONGITUDE, mCenter.getLongitudeE6());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(KEY_ZOOM)) {
			setZoom(savedInstanceState.getFloat(KEY_ZOOM));
		}
		if (savedInstanceState.containsKey(KEY_LATITUDE)) {
			setCenter(new GeoPoint(savedInstanceState.getInt(KEY_LATITUDE),
					savedInstanceState.getInt(KEY_LONGITUDE)));
		}
	}

	float setZoom(float level) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return mZoom;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float arm = mPaint.getTextSize();
		mPaint.setColor(0xFFCC3333);
		mPaint.setStrokeWidth(arm / 6);
		canvas.drawLine(cx - arm, cy, cx + arm, cy, mPaint);
		canvas.drawLine(cx, cy - arm, cx, cy + arm, mPaint);

		mPaint.setColor(Color.DKGRAY);
		float x = arm / 2;
		float y = arm * 1.5f;
		String head = "地图 级别" + Math.round(mZoom);
		if (mCenter != null) {
			head += " 中心 " + mCenter.getLatitudeE6() / 1E6 + "," + mCenter.getLongitudeE6() / 1E6;
		}
		canvas.drawText(head, x, y, mPaint);
		for (Overlay overlay : mOverlays) {
			y += arm * 1.4f;
			canvas.drawText(overlay.describe(), x, y, mPaint);
		}
	}
}
