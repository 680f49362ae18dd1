/*
 * Shows the fixed under-construction layout; it reads no arguments and has no logic beyond
 * inflating that layout.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.lib.R;

/**
 * 功能建设中的占位页：一张图和“敬请期待”的提示，不带参数。
 */
public class UnderConstructionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_under_construction, container, false);
	}
}
