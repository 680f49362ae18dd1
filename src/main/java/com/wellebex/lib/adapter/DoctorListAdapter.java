/*
 * Shows doctors in a list and starts a registration flow when one is tapped. getTypedView inflates
 * each row once and stores its views in a ViewHolder tag. getTypedViewValue then fills that row
 * for the doctor at the position. A tap sends the doctor's JSON as a schedule request through
 * CloudUtils. On success it opens RegistrationActivity with the response plus the doctor; on
 * failure it shows the server's message. The adapter makes itself its host's item click listener
 * each time an observer registers.
 */
package com.wellebex.lib.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.RegistrationActivity;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public final class DoctorListAdapter extends TypedAdapter<DoctorData> implements AdapterView.OnItemClickListener {

	public DoctorListAdapter(List<DoctorData> data) {
		super(data);
	}

	@Override
	protected int getType(int position) {
		return 0;
	}

	@Override
	protected int getTypeCount() {
		return 1;
	}

	@Override
	protected View getTypedView(int position, int type, ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item, parent, false);
		ViewHolder h = new ViewHolder();
		h.label2 = (TextView) v.findViewById(R.id.cate_doc_name);
		h.label3 = (TextView) v.findViewById(R.id.cate_doc_skill);
		h.label4 = (TextView) v.findViewById(R.id.cate_doc_sc_content);
		h.image1 = (ImageView) v.findViewById(R.id.avatar);
		// The default avatar background stays visible under any image loaded later.
		h.image1.setBackgroundResource(R.drawable.ic_avatar_default);
		v.setTag(h);
		return v;
	}

	@Override
	protected void getTypedViewValue(ViewGroup parent, View typedView,
			int position, int type) {
		ViewHolder h = (ViewHolder) typedView.getTag();
		DoctorData doc = getItem(position);
		String detail = doc.getGoogAt();
		// When the value is empty the text is cleared, so a recycled row does not keep the previous
		// doctor's text.
		if (!TextUtils.isEmpty(detail)) {
			h.label4.setText(doc.getGoogAt());
		} else {
			h.label4.setText("");
		}
		h.label2.setText(doc.getName());
		String title = doc.getTitle();
		if (!TextUtils.isEmpty(title)) {
			h.label3.setText(title);
		} else {
			h.label3.setText("");
		}
		// The avatar view in list_item must be a FlagImageView or this cast throws; the expert
		// badge shows for any nonzero expert value.
		FlagImageView img = ((FlagImageView) h.image1);
		img.setFlag(doc.getExpert() != 0);
		ImageUtils.loadImage(parent.getContext(), doc.getImage(),
				5, img);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the clicked AdapterView, so that view must hold DoctorData at this
		// position.
		final DoctorData drData = (DoctorData) parent
				.getItemAtPosition(position);
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "request_type",
				RequestConstants.REQUEST_DR_SHCEDULE);
		JsonUtils.put(jsonReq, "request_entity", drData.toJson());
		// mHost's context must be a BaseActivity; it is captured once and used by both callbacks.
		final BaseActivity context = (BaseActivity) mHost.getContext();
		CloudUtils.sendRequests(context, true, jsonReq,
				new JsonResultHandler() {
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(context,
								JsonUtils.getStr(json, "msg"));
					}

					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						// The response JSON gets a "doc" entry holding the tapped doctor before it
						// is passed as a string to the new activity.
						context.openActivity(
								context.makeStyle(RegistrationActivity.class,
										4, "预约挂号",
										"back", "返回", null, null), JsonUtils
										.put(json, "doc", drData.toJson()).toString());
					}
				});
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		if (mHost != null) {
			mHost.setOnItemClickListener(this);
		}
	}
}
