/*
 * Maps a title-bar button's icon name to its image resource id, for a caller that puts the result
 * on the button.
 */
package com.wellebex.medclientuikit.utils;

import com.wellebex.medclientuikit.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 标题栏按钮图标：图标名 → 图片资源
 */
public class ThemeUtils {
	/**
	 * Filled only by the static block below and never changed afterwards.
	 */
	private static final Map<String, Integer> sIcons = new HashMap<String, Integer>();

	static {
		sIcons.put("back", R.drawable.header_back);
		sIcons.put("navdrawer", R.drawable.header_navdrawer);
		sIcons.put("add", R.drawable.header_add);
		sIcons.put("config", R.drawable.header_config);
		sIcons.put("list", R.drawable.header_list);
		sIcons.put("favorite", R.drawable.header_favorite);
		sIcons.put("unfavorite", R.drawable.header_unfavorite);
	}

	/**
	 * @param iconName 图标名
	 * @return 图片资源id，未知的图标名返回0(清除背景)
	 */
	public static int get(String iconName) {
		// A null name skips the lookup; both a null name and an unknown name leave resId null.
		Integer resId = (iconName != null) ? sIcons.get(iconName) : null;
		// Returning resId directly would throw a NullPointerException when it unboxes null, so
		// null becomes 0 here.
		return (resId != null) ? resId : 0;
	}
}
