/*
 * Reads the AddMainView annotation on the activity's class and passes its values to
 * BaseActivity.addMainView. A single value adds that view unless it is -1. Longer arrays pass the
 * first value as the view and up to four following values as extra arguments, with missing ones
 * sent as 0. Unannotated classes and empty arrays do nothing.
 */
package com.wellebex.med.annotation.inject;

import android.app.Activity;

import com.wellebex.med.annotation.AddMainView;

public class AddMainViewInjector {
	public static void inject(Activity instance) {
		BaseActivity base = null;
		if (instance instanceof BaseActivity) {
			base = (BaseActivity) instance;
		}
		Class c = instance.getClass();
		AddMainView addMainView = (AddMainView) c.getAnnotation(AddMainView.class);
		if (addMainView != null) {
			final int SIZE = 4;
			final int[] value = addMainView.value();
			if (value.length == 1) {// 默认添加
				if (value[0] != -1) {
					base.addMainView(value[0]);
					return;
				} else {
					return;
				}
			} else if (value.length > 1) {// 第一个值为要添加的view，其后为四个附加参数
				// Extra values past four are ignored; missing ones default to 0.
				int[] margins = new int[SIZE];
				for (int i = 0; i < value.length - 1 && i < SIZE; i++) {
					margins[i] = value[i + 1];
				}
				base.addMainView(value[0], margins[0], margins[1], margins[2], margins[3]);
				return;
			}
		}
	}
}
