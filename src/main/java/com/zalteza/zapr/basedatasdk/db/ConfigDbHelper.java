/*
 * Keeps typed configuration values in one SQLite table keyed by text, where each row holds the
 * value as text, the name of its DataType and a modified_at timestamp. The typed put methods turn
 * values into strings and all go through upsertValue. The getters read one row via readRecord and
 * parse it, falling back to a caller default, while getAllValues and the content provider rebuild
 * typed values from the stored type name. One shared instance comes from getInstance; the methods
 * that open the database are synchronized on it and close it when they finish normally.
 * upsertRecords updates the rows that exist and inserts the rest.
 */
package com.zalteza.zapr.basedatasdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import app.inappbrowser.ZaprLogger;

import java.util.ArrayList;
import java.util.List;

public class ConfigDbHelper extends SQLiteOpenHelper {
    /**
     * Public because the content provider also queries this table directly.
     */
    public static final String TABLE_NAME = "z_config_settings_table";
    private static final String DB_NAME = "z_config_db";
    /**
     * Filled by the column default whenever a row is inserted or replaced; the update paths here
     * never set it, so an updated value keeps its earlier timestamp.
     */
    private static final String TABLE_COLUMN_CONFIG_MODIFIED_AT = "modified_at";
    public static final String TABLE_COLUMN_CONFIG_KEY = "key";
    public static final String TABLE_COLUMN_CONFIG_DATA_TYPE = "data_type";
    public static final String TABLE_COLUMN_CONFIG_VALUE = "value";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards every stored value.
     */
    private static final int DB_VERSION = 1;

    private static ConfigDbHelper instance;

    /**
     * Creates the shared helper lazily on the first call and passes that first context to
     * SQLiteOpenHelper; contexts given on later calls are ignored.
     */
    public static ConfigDbHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (ConfigDbHelper.class) {
                instance = new ConfigDbHelper(context);
            }
        }
        return instance;
    }

    /**
     * These names are what the data_type column holds; isValidDataType, valueOf and the type
     * switches in both files match them exactly, in upper case.
     */
    public enum DataType {
        INT, STRING, FLOAT, LONG, DOUBLE, BOOLEAN
    }

    /**
     * Holds one row as text. getAllValues reads a row back only when its dataType equals a
     * DataType name, and upsertRecords writes this field exactly as given.
     */
    public static class ConfigDataRecord {

        public String key;
        public String value;
        public String dataType;
        public String modifiedAt;

        @Override
        public String toString() {
            return "ConfigDataRecord{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    ", datatype='" + dataType + '\'' +
                    ", timestamp='" + modifiedAt + '\'' +
                    '}';
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ConfigDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Recreate table with latest version.
     */
    private void recreateTable(SQLiteDatabase db) {
        // Dropping first is why onUpgrade loses all data. The key is both PRIMARY KEY and UNIQUE
        // ON CONFLICT REPLACE, so a plain insert with an existing key replaces that row instead of
        // failing, and the new row gets a fresh modified_at.
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                    TABLE_COLUMN_CONFIG_KEY + " TEXT PRIMARY KEY, " +
                    TABLE_COLUMN_CONFIG_DATA_TYPE + " TEXT, " +
                    TABLE_COLUMN_CONFIG_VALUE + " TEXT, " +
                    TABLE_COLUMN_CONFIG_MODIFIED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "UNIQUE (" + TABLE_COLUMN_CONFIG_KEY + ") ON CONFLICT REPLACE " +
                    ")");
        } catch (SQLException sqlex) {
            ZaprLogger.printException(sqlex);
        }
    }

    /**
     * Read all data for given key.
     */
    private synchronized ConfigDataRecord readRecord(String key) {
        // Matches the key exactly and uses only the first row, of which uniqueness allows at most
        // one. It returns null when no row exists or the read fails, and the getters turn that
        // null into their default.
        ConfigDataRecord r = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String orderBy = null;
            String where = TABLE_COLUMN_CONFIG_KEY + "=?";
            String[] whereArgs = new String[]{
                    key
            };
            cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, orderBy);
            if (null != cursor) {
                if (cursor.moveToFirst()) {

                    r = new ConfigDataRecord();
                    r.key = key;
                    r.value = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE));
                    r.dataType = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_DATA_TYPE));
                    r.modifiedAt = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_MODIFIED_AT));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return r;
    }

    /**
     * The comparison is case-sensitive, so "INT" is valid while "int", an empty string and null
     * are not.
     */
    public static boolean isValidDataType(String dataTypeName) {
        if (!TextUtils.isEmpty(dataTypeName)) {
            DataType[] values = DataType.values();
            for (DataType type : values) {
                if (type.name().equals(dataTypeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks for the key first, then either inserts, returning the new rowid or -1 on failure, or
     * updates, returning the count of changed rows. An empty key or any exception gives -1. For
     * example, a first putInt("n", 5) returns the new row id and a second call returns 1.
     */
    private synchronized long upsertValue(DataType dataType, String key, String value) {
        long rowId = -1L;
        if (!TextUtils.isEmpty(key)) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // check if a value with provided key already exists
                String queryOrderBy = null;
                String selection = TABLE_COLUMN_CONFIG_KEY + "=?";
                String where = selection;
                String[] whereArgs = new String[]{
                        key
                };
                String projections[] = new String[]{TABLE_COLUMN_CONFIG_KEY};
                Cursor c = db.query(TABLE_NAME, projections, where, whereArgs, null, null, queryOrderBy);
                boolean isUpdate = false;
                if (null != c) {
                    if (c.moveToFirst()) {
                        String dbKey = c.getString(c.getColumnIndex(TABLE_COLUMN_CONFIG_KEY));
                        // The query already matched the key exactly, so this comparison only
                        // confirms that a row was found.
                        isUpdate = key.equalsIgnoreCase(dbKey);
                    }
                    c.close();
                }
                ContentValues values = new ContentValues();
                values.put(TABLE_COLUMN_CONFIG_DATA_TYPE, dataType.name());
                values.put(TABLE_COLUMN_CONFIG_KEY, key);
                values.put(TABLE_COLUMN_CONFIG_VALUE, value);
                if (!isUpdate) {
                    rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    rowId = db.update(TABLE_NAME, values, where, whereArgs);
                }
                db.close();
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
        return rowId;
    }

    /**
     * Removes every row but keeps the table and its schema.
     */
    public synchronized void clearAll() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
            db.close();
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
    }

    public synchronized void deleteAllDynamicFrequency() {
        ZaprLogger.info("ConfigDbHelper", " deleteAllDynamicFrequency -- start ");
        try {
            SQLiteDatabase db = getWritableDatabase();
            // In LIKE, each '_' matches any single character, and SQLite compares ASCII letters
            // without regard to case. So this removes keys containing "dynamic_freq_" and also
            // variants such as "DynamicXfreqY".
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_COLUMN_CONFIG_KEY + " LIKE  '%dynamic_freq_%';");
            db.close();
        } catch (Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("ConfigDbHelper", " error in deleteAllDynamicFrequency ");
        }
    }

    public synchronized void deleteDynamicFrequency(String key) {
        ZaprLogger.info("ConfigDbHelper", " deleteDynamicFrequency -- start ");
        try {
            SQLiteDatabase db = getWritableDatabase();
            // key is the body of an IN (...) list, so it is expected to be already quoted and comma-separated;
            // the individual keys are taken out of it and bound as arguments
            List<String> keys = parseKeyList(key);
            // An empty or blank list deletes nothing, and with two keys the placeholder text is
            // "?, ?". A malformed list throws inside parseKeyList, is logged below, and leaves
            // every row untouched.
            if (!keys.isEmpty()) {
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < keys.size(); i++) {
                    placeholders.append(i == 0 ? "?" : ", ?");
                }
                db.delete(TABLE_NAME, TABLE_COLUMN_CONFIG_KEY + " IN (" + placeholders.toString() + ")",
                        keys.toArray(new String[0]));
            }
            db.close();
        } catch (Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error("ConfigDbHelper", " error in deleteDynamicFrequency ");
        }
    }

    /**
     * Splits a comma-separated list in which each entry is either single-quoted, with '' standing
     * for one quote, or bare and trimmed; "'a', 'it''s', b" gives a, it's and b. A bare empty
     * entry becomes an empty string, so "a,,b" gives a, "" and b, and a trailing comma adds
     * nothing. An unclosed quote, or anything other than a comma after a closing quote, throws
     * IllegalArgumentException.
     */
    private static List<String> parseKeyList(String keyList) {
        List<String> keys = new ArrayList<>();
        if (TextUtils.isEmpty(keyList)) {
            return keys;
        }
        int n = keyList.length();
        int i = 0;
        while (i < n) {
            while (i < n && Character.isWhitespace(keyList.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            StringBuilder sb = new StringBuilder();
            if (keyList.charAt(i) == '\'') {
                i++;
                boolean closed = false;
                while (i < n) {
                    char ch = keyList.charAt(i++);
                    if (ch == '\'') {
                        // Inside a quoted key, two quotes in a row stand for one literal quote,
                        // and a lone quote closes the key.
                        if (i < n && keyList.charAt(i) == '\'') {
                            sb.append('\'');
                            i++;
                        } else {
                            closed = true;
                            break;
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                if (!closed) {
                    throw new IllegalArgumentException("Unterminated key in list");
                }
                while (i < n && Character.isWhitespace(keyList.charAt(i))) {
                    i++;
                }
                if (i < n && keyList.charAt(i) != ',') {
                    throw new IllegalArgumentException("Malformed key list");
                }
            } else {
                int comma = keyList.indexOf(',', i);
                int end = comma < 0 ? n : comma;
                sb.append(keyList.substring(i, end).trim());
                i = end;
            }
            keys.add(sb.toString());
            // Steps past the comma that ended this entry, or past the end of the input.
            i++;
        }
        return keys;
    }

    /**
     * Returns true when at least one row had this key, and false for an empty key without touching
     * the database. The provider's delete calls it once per key.
     */
    public synchronized boolean deleteValue(String key) {
        boolean deleted = false;
        if (!TextUtils.isEmpty(key)) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                String where = TABLE_COLUMN_CONFIG_KEY + "=?";
                String[] whereArgs = new String[]{
                        String.valueOf(key)
                };
                deleted = (db.delete(TABLE_NAME, where, whereArgs) > 0);
                db.close();
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
        return deleted;
    }

    /**
     * Returns an empty Bundle, never null, when the table is empty. Rows whose type name matches
     * no DataType are skipped. A value that fails to parse, such as "x" stored as INT, throws, and
     * the bundle gathered up to that row is returned.
     */
    public synchronized Bundle getAllValues() {
        Bundle bundle = new Bundle();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    String dType = null;

                    do {
                        dType = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_DATA_TYPE));
                        if (dType.equals(DataType.STRING.toString())) {
                            bundle.putString(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY)), cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE)));
                        } else if (dType.equals(DataType.INT.toString())) {
                            bundle.putInt(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY)), Integer.parseInt(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE))));
                        } else if (dType.equals(DataType.FLOAT.toString())) {
                            bundle.putFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY)), Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE))));
                        } else if (dType.equals(DataType.LONG.toString())) {
                            bundle.putLong(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY)), Long.parseLong(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE))));
                        } else if (dType.equals(DataType.DOUBLE.toString())) {
                            bundle.putDouble(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY)), Double.parseDouble(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE))));
                        } else if (dType.equals(DataType.BOOLEAN.toString())) {
                            bundle.putBoolean(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY)), Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_VALUE))));
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return bundle;
    }

    /**
     * parseBoolean never throws, and any text other than "true" (in any case) yields false, so the
     * default applies only when the row is missing or its value is empty.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        ConfigDataRecord r = readRecord(key);
        boolean value = defaultValue;
        if (null != r && !TextUtils.isEmpty(r.value)) {
            try {
                value = Boolean.parseBoolean(r.value);
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
        return value;
    }

    /**
     * A stored "12.5" fails Integer.parseInt, is logged, and the default is returned.
     */
    public int getInt(String key, int defaultValue) {
        ConfigDataRecord r = readRecord(key);
        int value = defaultValue;
        if (null != r && !TextUtils.isEmpty(r.value)) {
            try {
                value = Integer.parseInt(r.value);
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
        return value;
    }

    /**
     * Same pattern as getInt: a missing row, an empty value or text that Long.parseLong rejects
     * returns the default.
     */
    public long getLong(String key, long defaultValue) {
        ConfigDataRecord r = readRecord(key);
        long value = defaultValue;
        if (null != r && !TextUtils.isEmpty(r.value)) {
            try {
                value = Long.parseLong(r.value);
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
        return value;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        recreateTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Ignores the version numbers and rebuilds the table, so every upgrade starts from an
        // empty store.
        recreateTable(sqLiteDatabase);
    }

    /**
     * An empty stored string counts as missing, so the default is returned for it as well.
     */
    public String getString(String key, String defaultValue) {
        ConfigDataRecord r = readRecord(key);
        String value = defaultValue;
        if (null != r && !TextUtils.isEmpty(r.value)) {
            try {
                value = r.value;
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
        return value;
    }

    /**
     * Values are stored as String.valueOf text, for example 1.5 becomes "1.5", which the typed
     * readers parse back.
     */
    public long putDouble(String key, double value) {
        return upsertValue(DataType.DOUBLE, key, String.valueOf(value));
    }

    public long putFloat(String key, float value) {
        return upsertValue(DataType.FLOAT, key, String.valueOf(value));
    }

    public long putInt(String key, int value) {
        return upsertValue(DataType.INT, key, String.valueOf(value));
    }

    public long putLong(String key, long value) {
        return upsertValue(DataType.LONG, key, String.valueOf(value));
    }

    public long putString(String key, String value) {
        return upsertValue(DataType.STRING, key, value);
    }

    /**
     * Stores the literal text "true" or "false", which Boolean.parseBoolean reads back in
     * getBoolean and getAllValues.
     */
    public long putBoolean(String key, boolean value) {
        return upsertValue(DataType.BOOLEAN, key, value ? "true" : "false");
    }

    /**
     * Never inserts: a missing key gives 0 and an exception gives -1. The key column is rewritten
     * with the same value, and modified_at is left unchanged.
     */
    public synchronized int updateValue(DataType dataType, String key, String value) {
        int updatedRecordsCount = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(TABLE_COLUMN_CONFIG_DATA_TYPE, dataType.name());
            values.put(TABLE_COLUMN_CONFIG_KEY, key);
            values.put(TABLE_COLUMN_CONFIG_VALUE, value);
            updatedRecordsCount = db.update(TABLE_NAME,
                    values,
                    TABLE_COLUMN_CONFIG_KEY + " = ?",
                    new String[]{
                            key
                    }
            );
            db.close();
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return updatedRecordsCount;
    }

    /**
     * One IN query finds which keys already exist; those rows are updated and the remaining
     * records are inserted. For example, records a, b and c with only b stored update b and insert
     * a and c. Keys are matched case-sensitively, and dataType is written without any check.
     */
    public synchronized void upsertRecords(List<ConfigDataRecord> records) {
        if (null != records && records.size() > 0) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                StringBuilder builder = new StringBuilder();
                String[] keyArgs = new String[records.size()];
                for (int i = 0; i < records.size(); i++) {
                    keyArgs[i] = String.valueOf(records.get(i).key);
                    if (i == (records.size() - 1)) {
                        builder.append("?");
                    } else {
                        builder.append("?, ");
                    }
                }
                Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + TABLE_COLUMN_CONFIG_KEY + " IN (" + builder.toString() + ");", keyArgs);
                List<String> recordWhichExists = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_CONFIG_KEY));
                        for (ConfigDataRecord record : records) {
                            if (record.key.equals(key)) {
                                ContentValues values = new ContentValues();
                                values.put(TABLE_COLUMN_CONFIG_DATA_TYPE, record.dataType);
                                values.put(TABLE_COLUMN_CONFIG_KEY, record.key);
                                values.put(TABLE_COLUMN_CONFIG_VALUE, record.value);

                                db.update(TABLE_NAME, values, TABLE_COLUMN_CONFIG_KEY + " = ?", new String[]{
                                        key
                                });
                                recordWhichExists.add(record.key);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The insert pass is skipped when the number of matched records equals the number
                // of records.
                if (recordWhichExists.size() != records.size()) {
                    // insert whichever records that don't exist yet
                    for (ConfigDataRecord record : records) {
                        if (!recordWhichExists.contains(record.key)) {
                            ContentValues values = new ContentValues();
                            values.put(TABLE_COLUMN_CONFIG_DATA_TYPE, record.dataType);
                            values.put(TABLE_COLUMN_CONFIG_KEY, record.key);
                            values.put(TABLE_COLUMN_CONFIG_VALUE, record.value);

                            // If the list repeats a key that is not yet stored, the table's ON
                            // CONFLICT REPLACE lets the later record replace the earlier insert.
                            db.insert(TABLE_NAME, null, values);
                        }
                    }
                }
                db.close();
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }
    }
}
