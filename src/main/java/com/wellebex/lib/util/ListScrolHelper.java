/*
 * Defers list selection and smooth scrolling by posting reusable Runnables to the list view:
 * selection runs on the view's next message pass, while the scroll waits 50 ms and then animates
 * over 300 ms. Each helper owns one instance of each action, so a second call before the first
 * runs overwrites the host and value, and every queued run uses the latest ones.
 */
package com.wellebex.lib.util;

import android.widget.AbsListView;
import android.widget.AdapterView;

public class ListScrolHelper {

	public static final class SelectionAction implements Runnable {
		AdapterView<?> host;
		int selected;

		public void doAction(AdapterView<?> host, int select) {
			this.selected = select;
			this.host = host;
			host.post(this);
		}

		@Override
		public void run() {
			host.setSelection(selected);
		}
	}

	public static class OffsetAction implements Runnable {
		int offset;
		AbsListView host;

		public void doAction(AbsListView host, int offset) {
			this.offset = offset;
			this.host = host;
			host.postDelayed(OffsetAction.this, 50);
		}

		@Override
		public void run() {
			host.smoothScrollBy(offset, 300);
		}
	}

	private OffsetAction mOffsetAction = new OffsetAction();
	private SelectionAction mSelectionAction = new SelectionAction();

	public void setSelection(AdapterView<?> host, int pos) {
		mSelectionAction.doAction(host, pos);
	}

	public void smoothOffset(AbsListView mHost, int offset) {
		mOffsetAction.doAction(mHost, offset);
	}
}
