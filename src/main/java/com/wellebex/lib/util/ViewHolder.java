/*
 * Groups public fields for four text views and two image views of a list row; it has no logic.
 */
package com.wellebex.lib.util;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView label1;
	public TextView label2;
	public ImageView image1;
	public ImageView image2;
	public TextView label3;
	public TextView label4;
}
