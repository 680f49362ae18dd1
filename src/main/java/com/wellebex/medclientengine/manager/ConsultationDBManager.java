package com.wellebex.medclientengine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Local store of the consultations: the messages of each room, and the list of the user's own
 * rooms with the last message of each.
 */
public class ConsultationDBManager {

	private static final String DB_NAME = "consultation.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_MESSAGE = "consultation_message";
	private static final String TABLE_MY_ROOM = "my_consultation";

	private static ConsultationDBManager mInstance = null;

	private ConsultationDBManager() {
	}

	/**
	 * Every public method is synchronized on this one instance, so only one of them touches the
	 * database at a time. No connection is held between calls.
	 */
	public static ConsultationDBManager getInstance() {
		if (mInstance == null) {
			synchronized (ConsultationDBManager.class) {
				if (mInstance == null) {
					mInstance = new ConsultationDBManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Column names are the ones ConsultationDetailData(Cursor) and MyConsultationListData(Cursor)
	 * read.
	 */
	private static class ConsultationDBHelper extends SQLiteOpenHelper {

		ConsultationDBHelper(Context context) {
			// Raising DB_VERSION runs onUpgrade, which drops both tables and so loses every stored
			// message and room.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Messages have no unique key; addData keeps duplicates out through isStored, not the
			// schema.
			db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "room_id TEXT, "
					+ "user_id TEXT, "
					+ "user_name TEXT, "
					+ "user_avatar_url TEXT, "
					+ "sent_time TEXT, "
					+ "content TEXT, "
					+ "is_doctor INTEGER, "
					+ "read_status INTEGER)");
			// room_id is UNIQUE, so a second insert of the same room fails;
			// addRoomToMyConsultationListIfNeeded checks before inserting.
			db.execSQL("CREATE TABLE " + TABLE_MY_ROOM + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "room_id TEXT UNIQUE, "
					+ "patient_id TEXT, "
					+ "user_id TEXT, "
					+ "user_name TEXT, "
					+ "user_avatar_url TEXT, "
					+ "last_time TEXT, "
					+ "last_content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_ROOM);
			onCreate(db);
		}
	}

	private SQLiteDatabase openDatabase(Context context) {
		// The application context keeps the helper from holding an Activity. A new helper is made
		// on every call, and each caller closes the database itself.
		return new ConsultationDBHelper(context.getApplicationContext()).getWritableDatabase();
	}

	/**
	 * The user's rooms, the one with the latest message first; an empty list when there are none.
	 */
	public synchronized ArrayList<MyConsultationListData> queryMyConsultationList(Context context) {
		ArrayList<MyConsultationListData> list = new ArrayList<MyConsultationListData>();
		SQLiteDatabase db = openDatabase(context);
		Cursor cursor = null;
		try {
			// last_time is TEXT and compares as text. Rooms with a NULL last_time sort last under
			// DESC, and rooms with equal times come in insertion order.
			cursor = db.query(TABLE_MY_ROOM, null, null, null, null, null, "last_time DESC, _id ASC");
			while (cursor.moveToNext()) {
				list.add(new MyConsultationListData(cursor));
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
	 * Adds the room (keys room_id, patient_id, user_id, user_name, user_avatar_url, and optionally
	 * last_time, last_content) unless a room with that room_id is already listed.
	 */
	public synchronized void addRoomToMyConsultationListIfNeeded(Context context, JSONObject room) {
		String roomId = JsonUtils.getStr(room, "room_id");
		// A room without room_id could never be matched again, so it is not stored.
		if (roomId == null) {
			return;
		}
		SQLiteDatabase db = openDatabase(context);
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_MY_ROOM, new String[] { "_id" }, "room_id = ?", new String[] { roomId },
					null, null, null);
			// The check and the insert run under this method's lock, so two calls for the same
			// room add only one row.
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("room_id", roomId);
				values.put("patient_id", JsonUtils.getStr(room, "patient_id"));
				values.put("user_id", JsonUtils.getStr(room, "user_id"));
				values.put("user_name", JsonUtils.getStr(room, "user_name"));
				values.put("user_avatar_url", JsonUtils.getStr(room, "user_avatar_url"));
				values.put("last_time", JsonUtils.getStr(room, "last_time"));
				values.put("last_content", JsonUtils.getStr(room, "last_content"));
				db.insert(TABLE_MY_ROOM, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * The stored messages of one room, oldest first; an empty list when there are none.
	 */
	public synchronized ArrayList<ConsultationDetailData> queryData(Context context, String roomId) {
		ArrayList<ConsultationDetailData> list = new ArrayList<ConsultationDetailData>();
		// Returns before opening the database: room_id = ? never matches a null room.
		if (roomId == null) {
			return list;
		}
		SQLiteDatabase db = openDatabase(context);
		Cursor cursor = null;
		try {
			// id grows with each insert, and addData inserts in the order given, so this is the
			// order the messages were added in.
			cursor = db.query(TABLE_MESSAGE, null, "room_id = ?", new String[] { roomId }, null, null, "id ASC");
			while (cursor.moveToNext()) {
				list.add(new ConsultationDetailData(cursor));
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
	 * Stores the messages in the given order; each one also becomes the last message of its room
	 * in the user's room list, when the room is listed there. A message already stored (same room,
	 * sender, time and text) is skipped: a pull brings it again until its acknowledgement is in.
	 */
	public synchronized void addData(Context context, List<ConsultationDetailData> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = openDatabase(context);
		try {
			// One transaction for the whole list: on an exception, setTransactionSuccessful is
			// skipped and none of the inserts or room updates are kept.
			db.beginTransaction();
			try {
				for (ConsultationDetailData data : list) {
					// Runs inside the transaction, so it also sees rows inserted earlier in this
					// same list. A duplicate within the list is therefore stored once.
					if (isStored(db, data)) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("room_id", data.getRoomID());
					values.put("user_id", data.getUserID());
					values.put("user_name", data.getUserName());
					values.put("user_avatar_url", data.getUserAvatarUrl());
					values.put("sent_time", data.getCreatedTime());
					values.put("content", data.getContent());
					values.put("is_doctor", data.isDoctor() ? 1 : 0);
					values.put("read_status", data.isRead() ? 1 : 0);
					db.insert(TABLE_MESSAGE, null, values);

					// update changes no row when the room is not listed, so messages never create
					// a room. The room ends up with the last message of the list, not necessarily
					// the one with the latest time.
					if (data.getRoomID() != null) {
						ContentValues lastValues = new ContentValues();
						lastValues.put("last_time", data.getCreatedTime());
						lastValues.put("last_content", data.getContent());
						db.update(TABLE_MY_ROOM, lastValues, "room_id = ?", new String[] { data.getRoomID() });
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	private boolean isStored(SQLiteDatabase db, ConsultationDetailData data) {
		SQLiteStatement count = db.compileStatement("SELECT COUNT(*) FROM " + TABLE_MESSAGE
				+ " WHERE room_id IS ? AND user_id IS ? AND sent_time IS ? AND content IS ?");
		try {
			Object[] args = { data.getRoomID(), data.getUserID(), data.getCreatedTime(), data.getContent() };
			for (int i = 0; i < args.length; i++) {
				// Bind indexes start at 1. Each value is bound by its type, and null binds NULL,
				// which the IS comparison matches.
				DatabaseUtils.bindObjectToProgram(count, i + 1, args[i]);
			}
			return count.simpleQueryForLong() > 0;
		} finally {
			count.close();
		}
	}
}
