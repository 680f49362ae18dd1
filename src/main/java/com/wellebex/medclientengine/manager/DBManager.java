/*
 * Keeps push messages in a local SQLite table, with counting, listing, adding, updating and
 * deleting. Callers go through the single instance from getInstance. Each public method is
 * synchronized on that instance, opens the database through a new helper on the application
 * context, does its work and closes the database before returning, so no connection is held
 * between calls. Rows are matched by the push_id column. toContentValues is the one place that
 * maps PushData fields to columns, and both inserts and updates use it.
 */
package com.wellebex.medclientengine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellebex.medclientengine.object.PushData;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the push messages, one row per push keyed by its push_id; status 1 marks a
 * message as read.
 */
public class DBManager {

	private static final String DB_NAME = "push_message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_PUSH = "push_message";

	private static DBManager mInstance = null;

	private DBManager() {
	}

	public static DBManager getInstance() {
		if (mInstance == null) {
			synchronized (DBManager.class) {
				if (mInstance == null) {
					mInstance = new DBManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Column names are the ones PushData(Cursor) reads.
	 */
	private static class PushDBHelper extends SQLiteOpenHelper {

		PushDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_PUSH + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "push_id TEXT, "
					+ "title TEXT, "
					+ "time INTEGER, "
					+ "content TEXT, "
					+ "image TEXT, "
					+ "status INTEGER, "
					+ "httpsUrl TEXT, "
					+ "taskType INTEGER, "
					+ "showTime TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is no migration: raising DB_VERSION drops the table with all its rows and
			// rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSH);
			onCreate(db);
		}
	}

	private SQLiteDatabase openDatabase(Context context) {
		return new PushDBHelper(context.getApplicationContext()).getWritableDatabase();
	}

	/**
	 * Number of stored messages not yet read.
	 */
	public synchronized int getMsgPushNoReadCount(Context context) {
		SQLiteDatabase db = openDatabase(context);
		Cursor cursor = null;
		try {
			// rawQuery binds its arguments as text, but the status column's INTEGER affinity makes
			// '1' compare as the number 1, so rows written with status 0 are counted and rows with
			// status 1 are not.
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_PUSH + " WHERE status != ?",
					new String[] { "1" });
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * All stored messages, newest first; an empty list when there are none.
	 */
	public synchronized ArrayList<PushData> queryMsgPushData(Context context) {
		ArrayList<PushData> list = new ArrayList<PushData>();
		SQLiteDatabase db = openDatabase(context);
		Cursor cursor = null;
		try {
			// Ties on time come back in reverse insertion order: two messages with time 500,
			// inserted as _id 3 and then _id 4, are listed as 4, then 3.
			cursor = db.query(TABLE_PUSH, null, null, null, null, null, "time DESC, _id DESC");
			while (cursor.moveToNext()) {
				list.add(new PushData(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	/**
	 * Stores the given messages; a message whose push_id is already stored is skipped.
	 */
	public synchronized void addPush(Context context, List<PushData> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = openDatabase(context);
		try {
			db.beginTransaction();
			try {
				for (PushData data : list) {
					// A message with a null id is always inserted and is never treated as a
					// duplicate. The check runs inside the open transaction, so it also sees rows
					// inserted earlier in this loop: a list holding push_id "a" twice stores it
					// once.
					if (data.getId() != null && isPushStored(db, data.getId())) {
						continue;
					}
					db.insert(TABLE_PUSH, null, toContentValues(data));
				}
				// If anything throws before this point, endTransaction rolls back every insert
				// made by this call.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Writes the message's current fields (for example its read status) over the stored row with
	 * the same push_id.
	 */
	public synchronized void updatePush(Context context, PushData data) {
		if (data == null || data.getId() == null) {
			return;
		}
		SQLiteDatabase db = openDatabase(context);
		try {
			// Every column is rewritten, so fields left unset on data overwrite the stored values;
			// when no row has that push_id, nothing changes.
			db.update(TABLE_PUSH, toContentValues(data), "push_id = ?", new String[] { data.getId() });
		} finally {
			db.close();
		}
	}

	public synchronized void deletePush(Context context, PushData data) {
		if (data == null || data.getId() == null) {
			return;
		}
		SQLiteDatabase db = openDatabase(context);
		try {
			db.delete(TABLE_PUSH, "push_id = ?", new String[] { data.getId() });
		} finally {
			db.close();
		}
	}

	private boolean isPushStored(SQLiteDatabase db, String pushId) {
		Cursor cursor = db.query(TABLE_PUSH, new String[] { "_id" }, "push_id = ?", new String[] { pushId },
				null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	private ContentValues toContentValues(PushData data) {
		ContentValues values = new ContentValues();
		values.put("push_id", data.getId());
		values.put("title", data.getTitle());
		values.put("time", data.getTime());
		values.put("content", data.getContent());
		values.put("image", data.getImage());
		values.put("status", data.isRead() ? 1 : 0);
		values.put("httpsUrl", data.getUrl());
		values.put("taskType", data.getMsgType());
		values.put("showTime", data.getShowTime());
		return values;
	}
}
