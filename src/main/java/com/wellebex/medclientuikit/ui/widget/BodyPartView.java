/*
 * Turns taps on a body image into symptom-list requests. A GestureDetector receives every touch,
 * and on a confirmed single tap the polygons of the parts given to setDataList are mapped from
 * image to view coordinates and tested against the tap. The first part whose polygon holds the
 * point sends a cloud request with that part's JSON. On success, the listener from setListener
 * gets the part name and the response. The list is read on each confirmed tap, so it should be set
 * before taps arrive.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.BodyPartData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BodyPartView extends ImageViewTouchBase {

	private GestureDetector mGestureDetector;
	private Paint mPaint = new Paint();
	private IBodyPartClickListener mListener;
	private ArrayList<BodyPartData> mDataList = null;
	private BaseActivity mActivity = null;

	public BodyPartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
		// The context has to be a BaseActivity, since it is cast here and later handed to
		// CloudUtils.sendRequests.
		mActivity = (BaseActivity) context;
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		mGestureDetector = new GestureDetector(context, new MyGestureListener());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	public void setListener(IBodyPartClickListener listener) {
		mListener = listener;
	}

	public void setDataList(ArrayList<BodyPartData> dataList) {
		mDataList = dataList;
	}

	/**
	 * 坐标系变换：点在图片中的坐标-->在视图中的坐标
	 * @param point
	 */
	private PointF CoordTransImage2Widget(PointF point) {
		// cx and cy center the bitmap, scaled by mBaseZoom, in the view; e.g. a 200-pixel-wide
		// bitmap at zoom 2 in a 500-pixel-wide view gives cx = (500 - 400) / 2 = 50, so image x 10
		// maps to view x 70.
		float cx = (mThisWidth - mBitmapDisplayed.getWidth() * mBaseZoom) / 2.0f;
		float cy = (mThisHeight - mBitmapDisplayed.getHeight() * mBaseZoom) / 2.0f;

		PointF newPoint = new PointF();
		newPoint.x = point.x * mBaseZoom + cx;
		newPoint.y = point.y * mBaseZoom + cy;

		return newPoint;
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			for (int i = 0; i < mDataList.size(); i++) {
				final BodyPartData bpData = mDataList.get(i);
				ArrayList<PointF> polygon = new ArrayList<PointF>();
				for (int j = 0; j < bpData.listPoints.size(); j++) {
					polygon.add(CoordTransImage2Widget(bpData.listPoints.get(j)));
				}

				if (CommonUtils.isPointInPolygon(new PointF(x, y), polygon)) {
					try {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SYMPTOM_LIST);
						jsonReq.put("request_entity", bpData.toJson());
						CloudUtils.sendRequests(mActivity, true, jsonReq, new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								if (mListener != null) {
									mListener.onBodyPartClicked(bpData.name, json);
								}
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stopping at the first hit means overlapping parts send one request per tap,
					// for whichever part comes earliest in the list.
					return false;
				}
			}

			return super.onSingleTapConfirmed(event);
		}
	}

	public interface IBodyPartClickListener {
		/**
		 * 点击
		 * @param name
		 */
		void onBodyPartClicked(final String name, final JSONObject jsonData);
	}
}
