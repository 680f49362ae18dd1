/*
 * Inflates a header, made of a title and an expand label, and a content TextView into a vertical
 * layout, reads the optional title attribute, and starts expanded with the label hidden.
 * shrinkContent limits the content to two ellipsized lines and expandContent lifts the limit. Each
 * one also swaps the label text and records the state that isExpand reports. The board never
 * toggles itself: a caller listens on the header through setOnExpandListener, chooses which of the
 * two methods to call, and decides with showExpand whether the label appears.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;

/**
 * 带标题的文字展示板，内容可收起和展开。
 * 布局中使用时，标题由属性 displayTitle 给出。
 */
public class DisplayBoard extends LinearLayout {
	// 收起时显示的行数
	private static final int SHRINK_LINES = 2;

	private View lytHeader = null;
	private TextView txtTitle = null;
	private TextView txtExpand = null;
	private TextView txtContent = null;
	private boolean mExpand = true;

	public DisplayBoard(Context context) {
		this(context, null);
	}

	public DisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's views directly, which the
		// findViewById calls below rely on.
		inflater.inflate(R.layout.widget_display_board, this);

		lytHeader = findViewById(R.id.widget_display_board_header);
		txtTitle = (TextView) findViewById(R.id.widget_display_board_title);
		txtExpand = (TextView) findViewById(R.id.widget_display_board_expand);
		txtContent = (TextView) findViewById(R.id.widget_display_board_content);

		// Stays null when the board is built from code, and setDisplayTitle then hides the title
		// view.
		String title = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisplayBoard);
			try {
				title = a.getString(R.styleable.DisplayBoard_displayTitle);
			} finally {
				a.recycle();
			}
		}
		setDisplayTitle(title);

		// 默认展开，且不显示展开按钮
		showExpand(false);
		expandContent();
	}

	public void setDisplayTitle(String title) {
		txtTitle.setText(title);
		// An empty or null title hides the view instead of leaving a blank line.
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setDisplayContent(String content) {
		// Null content is shown as empty text.
		txtContent.setText(content == null ? "" : content);
	}

	public void showExpand(boolean show) {
		txtExpand.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void shrinkContent() {
		txtContent.setMaxLines(SHRINK_LINES);
		txtContent.setEllipsize(TextUtils.TruncateAt.END);
		txtExpand.setText(R.string.widget_display_board_expand);
		mExpand = false;
	}

	public void expandContent() {
		txtContent.setEllipsize(null);
		txtContent.setMaxLines(Integer.MAX_VALUE);
		txtExpand.setText(R.string.widget_display_board_shrink);
		mExpand = true;
	}

	public boolean isExpand() {
		return mExpand;
	}

	/**
	 * 点击标题行（含展开按钮）时回调
	 */
	public void setOnExpandListener(View.OnClickListener listener) {
		// The listener sits on the whole header, not on the label alone, so it fires even when the
		// label is hidden.
		lytHeader.setOnClickListener(listener);
	}
}
