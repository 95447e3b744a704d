/*
 * Persists in-app payloads in a single SQLite table, payloads in database nsdkDB, where every
 * column except the autoincrement id is text. savePayload turns an InAppPayload into a row, and
 * getPayloads and getPayload turn rows back into payloads. updatePayload and deletePayload act on
 * every row with a given message id. The write methods open the database and close it again when
 * done.
 */
package in.co.cc.nsdk.fcm.inapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.co.cc.nsdk.fcm.payload.InAppPayload;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.List;

public class InAppSQliteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nsdkDB";
    private static final String TABLE_PAYLOAD = "payloads";
    private static final int DATABASE_VERSION = 1;
    private static String TAG = "SQliteopenHelper";

    //payload keys
    public static final String SEND_TYPE = "send_type";
    public static final String KEY_ID = "id";
    public static final String MESSAGE_ID = "message_id";
    public static final String DISPLAY_WHEN = "display_when";
    public static final String START_TIME = "start_time";
    public static final String START_DATE = "start_date";
    public static final String TRIGGER_WHEN = "trigger_when";
    public static final String TIME_TO_LIVE = "ttl";
    public static final String MESSAGE_FREQUENCY = "message_frequency";
    /**
     * Holds the payload's html url, which getPayloads puts back into htmlUrl for showDialog.
     */
    public static final String DISPLAY_HTML = "htm";
    /**
     * Expiry in epoch milliseconds written from a Long into a TEXT column; readers parse it with
     * Long.parseLong, so a null or non-numeric value makes them throw.
     */
    public static final String SESSION_TIME = "session_time";
    public static final String PAYLOAD_DATE = "payload_date";
    /**
     * Holds the string "false" on insert, not a boolean.
     */
    public static final String IS_SHOWN = "is_shown";
    private Context mContext = null;


    public InAppSQliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Defines the version 1 schema; every column after the id is TEXT, so numbers come back as
        // strings.
        String CREATE_TABLE_PAYLOAD = "CREATE TABLE " + TABLE_PAYLOAD + "(" + KEY_ID
                + " INTEGER PRIMARY KEY" + " AUTOINCREMENT," + SEND_TYPE + " TEXT,"
                + MESSAGE_ID + " TEXT," + DISPLAY_WHEN + " TEXT,"
                + START_TIME + " TEXT," + START_DATE + " TEXT,"
                + TIME_TO_LIVE + " TEXT,"
                + TRIGGER_WHEN + " TEXT,"
                + MESSAGE_FREQUENCY + " TEXT," + DISPLAY_HTML + " TEXT," + SESSION_TIME + " TEXT," + PAYLOAD_DATE + " TEXT," + IS_SHOWN + " TEXT" + ")";
        NLog.e(TAG + "::table query :" + CREATE_TABLE_PAYLOAD);
        db.execSQL(CREATE_TABLE_PAYLOAD);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the payload table when the version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYLOAD);
    }

    /**
     * Inserts one row without checking for duplicates, so the same message id can be saved twice.
     * Later update or delete calls then hit all such rows. insert returns -1 on failure, and that
     * result is only logged.
     */
    public void savePayload(InAppPayload payload) {
        NLog.e(TAG + " :: savePayload: Called");
        SQLiteDatabase sqdb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DISPLAY_WHEN, payload.getDisplayWhen());
        values.put(START_TIME, payload.getDisplayTime());
        values.put(MESSAGE_ID, payload.getMessageId());
        values.put(TIME_TO_LIVE, payload.getTtl());
        NLog.e(TAG + " ::trigger-savePayload: " + payload.getTriggerOn());
        values.put(TRIGGER_WHEN, payload.getTriggerOn());
        values.put(MESSAGE_FREQUENCY, payload.getMsgFrequency());
        values.put(SESSION_TIME, payload.getSessionTime());
        values.put(DISPLAY_HTML, payload.getHtmlUrl());
        values.put(PAYLOAD_DATE, payload.getPayloadDate());
        values.put(IS_SHOWN, payload.getIs_shown());
        Long result = sqdb.insert(TABLE_PAYLOAD, null, values);
        NLog.e(TAG + " :: saved payload :saved on " + result);
        sqdb.close();
    }

    /**
     * Applies values to every row whose message_id equals whereArgs[0]; whereArgs must hold
     * exactly one element for the single placeholder.
     */
    public void updatePayload(ContentValues values, String[] whereArgs) {
        NLog.e(TAG + " :: savePayload: Called");
        SQLiteDatabase sqdb = getWritableDatabase();
        int result = sqdb.update(TABLE_PAYLOAD, values, MESSAGE_ID + "=?", whereArgs);
        NLog.e(TAG + " :: Update payload :Updated " + result + "Records");
        sqdb.close();
    }

    /**
     * Returns only the first row the query yields, or null when the table is empty.
     */
    public InAppPayload getPayload() {
        NLog.e(TAG + " :: getPayload: Called");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_PAYLOAD, null, null,
                null, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        InAppPayload payload = new InAppPayload();
        payload.setKeyId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        payload.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
        payload.setDisplayWhen(cursor.getString(cursor.getColumnIndex(DISPLAY_WHEN)));
        payload.setDisplayTime(cursor.getString(cursor.getColumnIndex(START_TIME)));
        payload.setTtl(cursor.getString(cursor.getColumnIndex(TIME_TO_LIVE)));
        payload.setTriggerOn(cursor.getString(cursor.getColumnIndex(TRIGGER_WHEN)));
        payload.setMsgFrequency(cursor.getString(cursor.getColumnIndex(MESSAGE_FREQUENCY)));
        payload.setHtmlUrl(cursor.getString(cursor.getColumnIndex(DISPLAY_HTML)));
        payload.setSessionTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(SESSION_TIME))));
        payload.setPayloadDate(cursor.getString(cursor.getColumnIndex(PAYLOAD_DATE)));
        payload.setIs_shown(cursor.getString(cursor.getColumnIndex(IS_SHOWN)));

        return payload;
    }

    /**
     * Reads every row into a new list, which is empty for an empty table; each row is decoded the
     * same way as in getPayload.
     */
    public List<InAppPayload> getPayloads() {
        NLog.e(TAG + " :: getPayloads: called");
        List<InAppPayload> payloads = new ArrayList<InAppPayload>();
        String selectQuery = "SELECT  * FROM " + TABLE_PAYLOAD;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                InAppPayload payload = new InAppPayload();
                payload.setKeyId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                payload.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                payload.setDisplayWhen(cursor.getString(cursor.getColumnIndex(DISPLAY_WHEN)));
                payload.setDisplayTime(cursor.getString(cursor.getColumnIndex(START_TIME)));
                payload.setTtl(cursor.getString(cursor.getColumnIndex(TIME_TO_LIVE)));
                payload.setTriggerOn(cursor.getString(cursor.getColumnIndex(TRIGGER_WHEN)));
                payload.setMsgFrequency(cursor.getString(cursor.getColumnIndex(MESSAGE_FREQUENCY)));
                payload.setHtmlUrl(cursor.getString(cursor.getColumnIndex(DISPLAY_HTML)));
                payload.setSessionTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(SESSION_TIME))));
                payload.setPayloadDate(cursor.getString(cursor.getColumnIndex(PAYLOAD_DATE)));
                payload.setIs_shown(cursor.getString(cursor.getColumnIndex(IS_SHOWN)));
                payloads.add(payload);
            } while (cursor.moveToNext());
        }
        return payloads;
    }

    /**
     * Deletes all rows with the given message id and returns how many were removed; a failure is
     * printed and gives 0.
     */
    public int deletePayload(String msgId) {
        NLog.e(TAG + " :: deletePayload: called");
        int deleteResult = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return 0;
        }
        try {
            deleteResult = db.delete(TABLE_PAYLOAD, MESSAGE_ID + "=?",
                    new String[]{msgId});
        } catch (Throwable e2) {
            e2.printStackTrace();
            NLog.e("SdkSQLiteHelper :: unable to delete entry " + msgId);
        }
        return deleteResult;

    }
}
