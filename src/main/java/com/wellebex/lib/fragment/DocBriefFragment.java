/*
 * Builds a one-tab page from a doctor's JSON. getContentFactory wraps the JSON in DoctorData and
 * returns a factory whose single title gives one tab. That tab shows the doctor's detail text in a
 * padded, line-spaced TextView. For any other tab index the factory returns a placeholder ListView
 * from getPage. onFinishInflate sets the title bar's tab style.
 */
package com.wellebex.lib.fragment;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.AbsTabFragment;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medutilities.PixValue;

import org.json.JSONObject;

public class DocBriefFragment extends AbsTabFragment {

	@Override
	protected ContentFactory getContentFactory(JSONObject json) {
		final DoctorData doc = new DoctorData(json);
		return new ContentFactory() {

			// One title, so getCount reports exactly one tab.
			private String[] title = { "医生简介" };

			@Override
			public int getCount() {
				return title.length;
			}

			@Override
			public String getTitle(int tab) {
				return title[tab];
			}

			@Override
			public View getView(int tab) {
				View v = null;
				switch (tab) {
				// Any tab index other than 0 gets the list from getPage.
				default: {
					v = getPage(tab);
				}
					break;
				case 0:
					TextView tv = new TextView(getActivity());
					// Lets links inside the detail text respond to taps.
					tv.setMovementMethod(new LinkMovementMethod());
					tv.setLineSpacing(0f, 1.5f);
					// 5dp converted to pixels, used as the padding on all four sides.
					int p = (int) PixValue.dip.valueOf(5f);
					tv.setPadding(p, p, p, p);
					tv.setTextSize(17f);
					tv.setText(doc.getDetail());
					v = tv;
					break;
				}
				return v;
			}

		};
	}

	private ListView getPage(int tab) {
		final ListView lv = new ListView(getActivity());
		lv.setAdapter(new TypedAdapter<String>() {

			@Override
			public int getCount() {
				// Fixed at 15 rows regardless of any data; the holder fields are filled but
				// getTypedViewValue binds nothing to them.
				return 15;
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
				View v = LayoutInflater.from(getActivity()).inflate(
						R.layout.doc_article_item, parent, false);
				ViewHolder h = new ViewHolder();
				h.label1 = (TextView) v.findViewById(R.id.label1);
				h.label2 = (TextView) v.findViewById(R.id.label2);
				h.label3 = (TextView) v.findViewById(R.id.label3);
				h.label4 = (TextView) v.findViewById(R.id.label4);
				v.setTag(h);
				return v;
			}

			@Override
			protected void getTypedViewValue(ViewGroup parent, View typedView,
					int position, int type) {
			}

		});
		return lv;
	}


	@Override
	protected void onFinishInflate() {
		mTitleBar.setTabStyle(-1, -1, -1, R.color.tab_title_bg, 18);
	}
}
