/*
 * Keeps a persistent queue of network requests in SQLite, and also creates the schema for a
 * telecom lookup table. A single shared helper instance builds both tables on first open. It
 * rebuilds them from scratch on any version change, which drops all queued rows. Insert flattens a
 * CommonRequest into columns, with header and param maps stored as JSON text; reads rebuild the
 * object from the current cursor row. Callers take the next request from getTopRequest, then
 * either delete it on success or call incrementRetryIndex. That call hides the row from
 * getTopRequest until whiteListAllRequests clears the flag. Database-opening failures and query
 * errors are logged and turned into null, false or 0 instead of being thrown.
 */
package in.co.cc.nsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every data method goes through the safe open wrappers below, so callers must handle null, false
 * or 0 results instead of catching exceptions.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Table and column names for the telecom table; in this class the table is only created and
     * dropped, never read or written.
     */
    public static class TELECOM_LIST {
        public static final String TABLE_NAME = "TELECOM_LIST";

        public static final String TELECOM_ID = "telco_id";
        public static final String TELECOM_MNC = "telco_mnc";
        public static final String TELECOM_MCC = "telco_mcc";
        public static final String TELECOM_COUNTRY = "telco_country";
        public static final String TELECOM_OPERATOR = "telco_operator";
        public static final String TELECOM_SHORT_CODE = "telco_short_code";
        public static final String TELECOM_KEYWORD = "telco_keyword";
    }

    /**
     * Column names for the request queue; request_id is the primary key, so at most one row exists
     * per id.
     */
    public static class REQUEST_QUEUE {

        public static final String TABLE_NAME = "REQUEST_QUEUE";

        public static final String REQUEST_ID = "request_id";
        public static final String REQUEST_URL = "request_url";
        public static final String REQUEST_TYPE = "request_type";
        public static final String REQUEST_HEADERS = "request_headers";
        public static final String REQUEST_PARAMS = "request_params";
        public static final String REQUEST_JSON = "request_json";
        public static final String REQUEST_TIME = "request_time";
        public static final String REQUEST_PRIORITY = "request_priority";
        public static final String FAILED_THIS_SESSION = "failed_this_session";
        public static final String REQUEST_TRIES = "request_tries";
    }

    /**
     * Changing this value makes SQLiteOpenHelper call onUpgrade, which drops both tables and
     * discards every queued request.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "nordedexDb";
    /**
     * Process-wide instance shared by all callers; it is created lazily by getInstance.
     */
    private static MySQLiteHelper sInstance = null;

    /**
     * Rebuilt on each createAllTables call; clearing it first stops statements from piling up when
     * tables are recreated after a drop.
     */
    private List<String> mCreateTableStatements = new ArrayList<>();

    /**
     * Synchronized so concurrent first calls cannot build two helpers; it stores the application
     * context so the helper does not keep a short-lived caller context alive.
     */
    public static synchronized MySQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MySQLiteHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each CREATE statement runs on its own, so if one table fails to be created (for example,
     * because it already exists), the failure is logged and the other table is still attempted.
     */
    private void createAllTables(SQLiteDatabase sqLiteDatabase) {
        mCreateTableStatements.clear();
        String createTRequest = "CREATE TABLE " +
                REQUEST_QUEUE.TABLE_NAME +
                " ( " +
                REQUEST_QUEUE.REQUEST_ID + " TEXT" + " PRIMARY KEY" +
                ", " +
                REQUEST_QUEUE.REQUEST_URL + " TEXT " +
                ", " +
                REQUEST_QUEUE.REQUEST_TYPE + "  INTEGER " +
                ", " +
                REQUEST_QUEUE.REQUEST_HEADERS + " TEXT " +
                ", " +
                REQUEST_QUEUE.REQUEST_PARAMS + " TEXT " +
                ", " +
                REQUEST_QUEUE.REQUEST_JSON + " TEXT " +
                ", " +
                REQUEST_QUEUE.REQUEST_TIME + " TEXT " +
                ", " +
                REQUEST_QUEUE.REQUEST_PRIORITY + " INTEGER " +
                ", " +
                REQUEST_QUEUE.FAILED_THIS_SESSION + " TINYINT(1) " +
                ", " +
                REQUEST_QUEUE.REQUEST_TRIES + " INTEGER " +
                ")";
        mCreateTableStatements.add(createTRequest);

        String createTTelecom = "CREATE TABLE " +
                TELECOM_LIST.TABLE_NAME +
                " ( " +
                TELECOM_LIST.TELECOM_ID + " TEXT" + " PRIMARY KEY" +
                ", " +
                TELECOM_LIST.TELECOM_MNC + " INTEGER " +
                ", " +
                TELECOM_LIST.TELECOM_MCC + "  INTEGER " +
                ", " +
                TELECOM_LIST.TELECOM_COUNTRY + " TEXT " +
                ", " +
                TELECOM_LIST.TELECOM_OPERATOR + " TEXT " +
                ", " +
                TELECOM_LIST.TELECOM_SHORT_CODE + " TEXT " +
                ", " +
                TELECOM_LIST.TELECOM_KEYWORD + " TEXT " +
                ")";
        mCreateTableStatements.add(createTTelecom);

        for (String statement : mCreateTableStatements) {
            try {
                sqLiteDatabase.execSQL(statement);
            } catch (SQLException e) {
                e.printStackTrace();
                NLog.e("Unable to create table: " + statement);
            }
        }
    }

    /**
     * Drops then recreates through onCreate; a failed DROP is logged and the loop goes on, so the
     * later CREATE for that table will fail and be logged too.
     */
    private void dropAllTableAndCreateTables(SQLiteDatabase sqLiteDatabase) {

        String[] allTableNames = {
                REQUEST_QUEUE.TABLE_NAME,
                TELECOM_LIST.TABLE_NAME
        };

        for (String tableName : allTableNames) {
            try {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (SQLException e) {
                e.printStackTrace();
                NLog.e("Unable to drop table: " + tableName);
            }
        }
        onCreate(sqLiteDatabase);
    }

    /**
     * Any Throwable raised while opening, such as a disk or corruption error, turns into null, so
     * every caller must null-check the result before use.
     */
    private SQLiteDatabase getReadableDataBaseSafe() {
        SQLiteDatabase sqliteDb = null;
        try {
            sqliteDb = getReadableDatabase();
            return sqliteDb;
        } catch (Throwable exception) {
            exception.printStackTrace();
            NLog.e("Unable to open readable database");
        }

        return null;
    }

    /**
     * Same contract as the readable wrapper: null on any failure while opening for writing.
     */
    private SQLiteDatabase getWritableDataBaseSafe() {
        SQLiteDatabase sqliteDb = null;
        try {
            sqliteDb = getWritableDatabase();
            return sqliteDb;
        } catch (Throwable exception) {
            exception.printStackTrace();
            NLog.e("Unable to open writable database");
        }

        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAllTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int prevVersion, int newVersion) {
        dropAllTableAndCreateTables(sqLiteDatabase);
    }

    /**
     * Public entry point that clears both tables at runtime; it needs a writable database and does
     * nothing but log if one cannot be opened.
     */
    public void dropAllTableAndCreateTables() {
        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) {
            NLog.e("Unable to drop tables");
            return;
        }
        dropAllTableAndCreateTables(db);
    }

    /**
     * Returns the stored try count for the id, or 0 when the database is unavailable, no row
     * matches, or the query throws; a missing id therefore reads as zero tries.
     */
    private int getTotalRetries(String id) {
        try {
            SQLiteDatabase sqliteDb = getReadableDataBaseSafe();
            if (sqliteDb == null) {
                return 0;
            }

            Cursor cursor = sqliteDb.query(REQUEST_QUEUE.TABLE_NAME,
                    new String[]{REQUEST_QUEUE.REQUEST_TRIES},
                    REQUEST_QUEUE.REQUEST_ID + "=?",
                    new String[]{id},
                    null, null, null);

            if (cursor == null) {
                return 0;
            }

            if (cursor.getCount() < 1) {
                cursor.close();
                return 0;
            }

            if (cursor.moveToFirst()) {
                int totalRetries = cursor.getInt(cursor
                        .getColumnIndex(REQUEST_QUEUE.REQUEST_TRIES));
                cursor.close();
                return totalRetries;
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("unable to get TotalRetries ");
        }
        return 0;
    }

    /**
     * Reads only the row the cursor is already positioned on; callers must move the cursor first
     * and close it themselves. Headers and params are parsed back from JSON text only when
     * non-empty, so NULL columns leave those fields unset.
     */
    private CommonRequest extractCommonRequestFromCursor(Cursor cursor) {

        if (cursor == null)
            return null;

        CommonRequest request = new CommonRequest();
        request.setId(cursor.getString(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_ID)));
        request.setUrl(cursor.getString(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_URL)));
        request.setRequestType(cursor.getInt(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_TYPE)));

        String headers = cursor.getString(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_HEADERS));
        if (!TextUtils.isEmpty(headers)) {
            request.setHeaders(GeneralUtil.jsonToMap(headers));
        }

        String params = cursor.getString(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_PARAMS));
        if (!TextUtils.isEmpty(params)) {
            request.setParam(GeneralUtil.jsonToMap(params));
        }

        String json = cursor.getString(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_JSON));
        if (!TextUtils.isEmpty(json)) {
            request.setJsonData(json);
        }

        request.setTimeStamp(cursor.getLong(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_TIME)));
        request.setPriority(cursor.getInt(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_PRIORITY)));
        request.setRetries(cursor.getInt(cursor.getColumnIndex(REQUEST_QUEUE.REQUEST_TRIES)));
        // The flag is stored as 0 or 1 by the insert and update methods, so only the value 1 maps
        // to true.
        request.setIsFailedThisSession(cursor.getInt(cursor.getColumnIndex(REQUEST_QUEUE.FAILED_THIS_SESSION)) == 1);
        return request;
    }

    /**
     * Rejects a null request or one with an empty id or url, returning false before touching the
     * database. Empty header or param maps and JSON objects with no keys are not written, so those
     * columns stay NULL.
     */
    public boolean insertCommonRequest(final CommonRequest request) {
        if (request == null || TextUtils.isEmpty(request.getId())
                || TextUtils.isEmpty(request.getUrl())) {
            NLog.e("Common request null or id null or url null");
            return false;
        }

        SQLiteDatabase sqliteDb = getWritableDataBaseSafe();
        if (sqliteDb == null) {
            NLog.e("Unable to open database");
            return false;
        }

        ContentValues values = new ContentValues();

        values.put(REQUEST_QUEUE.REQUEST_ID, request.getId());
        values.put(REQUEST_QUEUE.REQUEST_TYPE, request.getRequestType());
        values.put(REQUEST_QUEUE.REQUEST_URL, request.getUrl());

        Map<String, String> headers = request.getHeaders();
        if (headers != null && headers.size() > 0) {
            values.put(REQUEST_QUEUE.REQUEST_HEADERS, GeneralUtil.mapToJson(headers));
        }

        Map<String, String> params = request.getParam();
        if (params != null && params.size() > 0) {
            values.put(REQUEST_QUEUE.REQUEST_PARAMS, GeneralUtil.mapToJson(params));
        }

        JSONObject json = request.getJsonData();
        if (json != null && json.names() != null && json.names().length() > 0) {
            values.put(REQUEST_QUEUE.REQUEST_JSON, json.toString());
        }

        // A timestamp of 0 means unset; it is filled with the current time in milliseconds and
        // written back onto the caller's object as well as into the row.
        if (request.getTimeStamp() == 0) {
            request.setTimeStamp(Calendar.getInstance().getTimeInMillis());
        }
        values.put(REQUEST_QUEUE.REQUEST_TIME, request.getTimeStamp());

        values.put(REQUEST_QUEUE.REQUEST_PRIORITY, request.getPriority());
        values.put(REQUEST_QUEUE.REQUEST_TRIES, request.getRetries());
        values.put(REQUEST_QUEUE.FAILED_THIS_SESSION, (request.isFailedThisSession()) ? 1 : 0);

        try {
            // insertOrThrow raises on a constraint failure, such as reusing an existing
            // request_id; this is caught and the method returns false, leaving the existing row in
            // place.
            sqliteDb.insertOrThrow(REQUEST_QUEUE.TABLE_NAME, null, values);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("unable to insert " + values);
        }

        return false;
    }

    /**
     * Picks one row not marked as failed this session, ordered by priority ascending and then time
     * ascending, with a limit of "1". For example, given rows (priority 2, time 100), (priority 1,
     * time 300) and a failed row (priority 1, time 200), it returns the priority 1, time 300 row.
     */
    public CommonRequest getTopRequest() {
        try {
            SQLiteDatabase sqliteDb = getReadableDataBaseSafe();
            if (sqliteDb == null) {
                return null;
            }

            Cursor cursor = sqliteDb.query(REQUEST_QUEUE.TABLE_NAME, null,
                    REQUEST_QUEUE.FAILED_THIS_SESSION + "=?",
                    new String[]{0 + ""},
                    null, null, REQUEST_QUEUE.REQUEST_PRIORITY +
                            " ASC " +
                            "," +
                            REQUEST_QUEUE.REQUEST_TIME +
                            " ASC", 1 + "");

            if (cursor == null) {
                return null;
            }

            // No eligible rows, because the table is empty or every row is flagged as failed,
            // gives null, the same result as an error.
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }

            if (cursor.moveToFirst()) {
                CommonRequest request = extractCommonRequestFromCursor(cursor);
                cursor.close();
                return request;
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("unable to get top request ");
        }
        return null;
    }

    /**
     * Unlike getTopRequest, this applies no filter, so rows flagged as failed this session are
     * included; the ordering is the same.
     */
    public ArrayList<CommonRequest> getAllRequest() {
        try {
            SQLiteDatabase sqliteDb = getReadableDataBaseSafe();
            if (sqliteDb == null) {
                return null;
            }

            Cursor cursor = sqliteDb.query(REQUEST_QUEUE.TABLE_NAME, null,
                    null, null, null, null, REQUEST_QUEUE.REQUEST_PRIORITY +
                            " ASC " +
                            "," +
                            REQUEST_QUEUE.REQUEST_TIME +
                            " ASC");

            if (cursor == null) {
                return null;
            }

            // An empty table returns null rather than an empty list, so callers must treat null as
            // "nothing queued" as well as "error".
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }

            if (cursor.moveToFirst()) {
                ArrayList<CommonRequest> commonRequests = new ArrayList<>(cursor.getCount());
                do {
                    CommonRequest request = extractCommonRequestFromCursor(cursor);
                    commonRequests.add(request);
                } while (cursor.moveToNext());

                cursor.close();
                return commonRequests;
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("unable to get top request ");
        }
        return null;
    }

    /**
     * Removes every row but keeps the table; it returns the number of rows deleted, or 0 on
     * failure.
     */
    public int deleteRequestTable() {
        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) {
            return 0;
        }

        try {
            int deletedRows = db.delete(REQUEST_QUEUE.TABLE_NAME, null, null);
            return deletedRows;
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("unable to delete entries ");
        }

        return 0;
    }

    /**
     * Since request_id is the primary key, the result is 1 when the row existed and 0 when it did
     * not or the delete failed.
     */
    public int deleteEntry(String id) {
        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) {
            return 0;
        }

        try {
            int deletedRows = db.delete(REQUEST_QUEUE.TABLE_NAME, REQUEST_QUEUE.REQUEST_ID + "=?",
                    new String[]{id});
            return deletedRows;
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("unable to delete entry " + id);
        }

        return 0;
    }

    /**
     * Marks the row as failed this session, so getTopRequest skips it, and sets the tries to the
     * stored count plus one. For example, stored tries 2 becomes 3. The read and the write are
     * separate database calls. It returns the number of rows updated, which is 0 for an unknown
     * id.
     */
    public int incrementRetryIndex(final String id) {
        ContentValues values = new ContentValues();
        values.put(REQUEST_QUEUE.FAILED_THIS_SESSION, 1);
        values.put(REQUEST_QUEUE.REQUEST_TRIES, getTotalRetries(id) + 1);

        SQLiteDatabase sqliteDb = getWritableDataBaseSafe();
        if (sqliteDb == null) {
            return 0;
        }

        try {
            int updatedRow = sqliteDb.update(REQUEST_QUEUE.TABLE_NAME,
                    values,
                    REQUEST_QUEUE.REQUEST_ID + "=?",
                    new String[]{id});

            return updatedRow;
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to update " + values);
        }
        return 0;
    }

    /**
     * Clears the failed flag on every row, making all queued requests eligible for getTopRequest
     * again; it returns the number of rows changed, or 0 when the database cannot be opened or the
     * update fails.
     */
    public int whiteListAllRequests() {
        try {
            ContentValues values = new ContentValues();
            values.put(REQUEST_QUEUE.FAILED_THIS_SESSION, 0);

            SQLiteDatabase sqliteDb = getWritableDataBaseSafe();
            if (sqliteDb == null) {
                return 0;
            }

            int updatedRow = sqliteDb.update(REQUEST_QUEUE.TABLE_NAME,
                    values, null, null);

            return updatedRow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
