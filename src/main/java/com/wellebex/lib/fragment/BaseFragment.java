/*
 * Keeps the hosting activity, cast to BaseActivity, in mParent on attach; the host must be a
 * BaseActivity or the cast throws.
 */
package com.wellebex.lib.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.wellebex.medclientuikit.activity.BaseActivity;

public class BaseFragment extends Fragment {

	protected BaseActivity mParent = null;

	@Override
	public final void onAttach(Activity activity) {
		mParent = (BaseActivity) getActivity();
		super.onAttach(activity);
	}

}
