/*
 * Shows a department's doctors as a three-column image grid. fillData reads the hospital id and
 * department, hides the hospital spinner and puts a GridView backed by ListGridAdapter in place of
 * the layout's list view; initView must already have found both views. Tapping a doctor requests
 * that doctor's details and opens DoctorBriefActivity with the response plus hid. The right title
 * button requests the department's details and opens DepartmentDetailActivity. showHospital does
 * the same for a hospital and opens HospitalIntroActivity.
 */
package com.wellebex.lib.activity.gh;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.HospitalsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.BaseUtil;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.List;

import org.json.JSONObject;

/**
 * 显示医生列表
 * 
 * 
 */
public class ShowDoctorActivity extends BaseActivity2 {

	private DepartmentData depData;

	private String hospId;

	boolean isShowHosName = true;

	private ListView mListView;

	private Spinner mSpinner;

	@Override
	protected void fillData(JSONObject data) {
		hospId = JsonUtils.getStr(data, "hid");
		JSONObject dep = JsonUtils.getJson(data, "dep");
		depData = new DepartmentData(dep);
		// A missing isShowHosName key defaults to false.
		isShowHosName = JsonUtils.getBoolean(data, "isShowHosName", false);
		List<DoctorData> docs = DoctorData.parseDoctorListData(data);

		// The message appears only for an empty, non-null list; the list is passed to the adapter
		// either way.
		if (docs != null && docs.size() == 0)
			MessageUtils.showMessage(mThis, "该科室没有医生数据！");

		mSpinner.setVisibility(View.GONE);

		// Replace the list view with a three-column grid of doctors
		ViewGroup p = (ViewGroup) mListView.getParent();
		GridView g = new GridView(mThis);
		// The grid takes over the list's layout params so it fills the same space; addView appends
		// it as the parent's last child.
		g.setLayoutParams(mListView.getLayoutParams());
		p.removeView(mListView);
		p.addView(g);
		g.setAdapter(new ListGridAdapter(docs));
		g.setNumColumns(3);
		g.setVerticalSpacing(15);
		g.setCacheColorHint(Color.TRANSPARENT);
		g.setSelector(new ColorDrawable());

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The doctor is captured final because the response handler uses its name for the
				// next screen's title.
				final DoctorData doc = (DoctorData) parent.getItemAtPosition(position);
				try {

					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", RequestConstants.REQUEST_DR_DETAIL);
					jsonReq.put("request_entity", doc.toJson());

					CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
						}

						protected void onSuccess(int statusCode, JSONObject json) {
							JsonUtils.put(json, "hid", hospId);
							// The doctor's name, with a suffix, becomes the title, and this
							// screen's module type is passed on to the brief screen.
							openActivity(makeStyle(DoctorBriefActivity.class, ShowDoctorActivity.this.mModuleType, doc.getName() + "医生", "back", "返回", null, null), json.toString());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Errors while building the request are shown to the user as the exception
					// text.
					MessageUtils.showMessage(mThis, e.toString());
				}
			}
		});
	}

	/**
	 * Grid adapter with a single view type; each view caches its image and label in tags keyed by
	 * their ids, so binding does not search the view tree again.
	 */
	private final class ListGridAdapter extends TypedAdapter<DoctorData> {

		public ListGridAdapter(List<DoctorData> data) {
			super(data);
		}

		protected int getType(int position) {
			return 0;
		}

		protected int getTypeCount() {
			return 1;
		}

		protected View getTypedView(int position, int type, ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_image_item, parent, false);
			View image = v.findViewById(R.id.knowledge_image);
			v.setTag(R.id.knowledge_image, image);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
			// Adds a 5dp gap between the doctor's image and the label below it.
			lp.bottomMargin = (int) PixValue.dip.valueOf(5);
			v.setTag(R.id.knowledge_textview, v.findViewById(R.id.knowledge_textview));
			return v;
		}

		@SuppressLint("NewApi")
		protected void getTypedViewValue(ViewGroup parent, View v, int position, int type) {
			DoctorData doc = getItem(position);
			FlagImageView img = (FlagImageView) v.getTag(R.id.knowledge_image);
			TextView label = (TextView) v.getTag(R.id.knowledge_textview);
			if (doc != null) {

				if (!TextUtils.isEmpty(doc.getTitle())) {
					// Shows the name, then the title on a second line, smaller and translucent.
					// For a two-letter name, the spans start at index 2 (the newline) and run to
					// the end.
					String src = new StringBuilder(String.valueOf(doc.getName())).append('\n').append(doc.getTitle()).toString();
					SpannableString ss = new SpannableString(src);
					int start = src.indexOf('\n');
					int end = src.length();
					ss.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0x66000000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setText(ss);
				} else
					label.setText(doc.getName());

				// The image flag is set for any nonzero expert value.
				img.setFlag(doc.getExpert() != 0);
				ImageUtils.loadImage(mThis, doc.getImage(), 5, img);
			} else {
				// A null item clears the label, the image and the background so a recycled view
				// shows nothing stale.
				label.setText(null);
				img.setImageBitmap(null);
				// setBackground needs a newer API level than some targets, which is why the method
				// carries SuppressLint("NewApi").
				img.setBackground(null);
			}
			// The view's measured height is applied as its minimum height.
			v.setMinimumHeight(BaseUtil.measure(v)[1]);
		}
	}

	@Override
	protected void initView() {
		addMainView(R.layout.doctors);

		mListView = (ListView) findViewById(R.id.cate_list);
		mSpinner = (Spinner) findViewById(R.id.hospital);

	}

	@Override
	protected void onRightClicked() {
		// Nothing happens unless both the department and its id are present.
		if (depData != null) {
			if (depData.getID() != null) {
				JSONObject jsonReq = new JSONObject();
				JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_DEP_DETAIL);
				JSONObject json = depData.toJson();
				// The hospital id is added to the department JSON before it is sent as the request
				// entity.
				JsonUtils.put(json, "hid", hospId);
				JsonUtils.put(jsonReq, "request_entity", json);

				CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
					}

					protected void onSuccess(int statusCode, JSONObject json) {
						openActivity(makeStyle(DepartmentDetailActivity.class, 0, depData.getName(), "back", "返回", null, null), json.toString());
					}
				});
			}
		}
	}

	/**
	 * Requests a hospital's details and, on success, opens the hospital intro screen with the
	 * response; failures show the server's msg.
	 */
	protected void showHospital(HospitalsData hosData) {

		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITALS_DETAIL);
			jsonReq.put("request_entity", hosData.toJson());

			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				protected void onSuccess(int statusCode, JSONObject json) {

					mThis.openActivity(mThis.makeStyle(HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院介绍", "back", "返回", null, null), json.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
