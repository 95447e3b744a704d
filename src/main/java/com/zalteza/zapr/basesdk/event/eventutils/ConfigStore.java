package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.inappbrowser.ZaprLogger;
import app.report.ReportState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLite store of the events that EventReporter uploads. One row per event: its id (tag), type
 * (label, "crash" or "debug"), fatal/nonfatal (suffix), JSON (prefix) and time. Rows handed out
 * for an upload are marked until resetUploadState; removals are kept until commitChanges.
 */
public class ConfigStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "zapr_event_db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "zapr_events";
    private static final String COLUMN_ID = "event_id";
    private static final String COLUMN_TYPE = "event_type";
    private static final String COLUMN_SEVERITY = "severity";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_TIME = "modified_at";
    private static final String COLUMN_UPLOADING = "uploading";

    /**
     * Held only in memory: ids queued but not yet committed are lost if the process ends.
     * Duplicate ids collapse into one.
     */
    private final Set<String> pendingRemovals = new HashSet<>();

    public ConfigStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_ID + " TEXT PRIMARY KEY, " +
                COLUMN_TYPE + " TEXT, " +
                COLUMN_SEVERITY + " TEXT, " +
                COLUMN_DATA + " TEXT, " +
                COLUMN_TIME + " INTEGER, " +
                COLUMN_UPLOADING + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops every stored event; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Events without a tag are skipped because the tag is the primary key.
     */
    public synchronized void saveEvent(ReportState state) {
        if (state == null || state.getTag() == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, state.getTag());
            values.put(COLUMN_TYPE, state.getLabel());
            values.put(COLUMN_SEVERITY, state.getSuffix());
            values.put(COLUMN_DATA, state.getPrefix());
            values.put(COLUMN_TIME, state.getLastModified());
            values.put(COLUMN_UPLOADING, 0);
            // A row with the same tag is replaced and its upload mark is cleared, so a re-saved
            // event can be fetched again.
            getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
    }

    /**
     * Each event is written separately, not in one transaction. The list must not be null.
     */
    public synchronized void storeExceptions(List<ReportState> states) {
        for (ReportState state : states) {
            saveEvent(state);
        }
    }

    /**
     * The oldest events of the type that are not out for upload, at most limit of them.
     */
    public synchronized List<ReportState> fetchEvents(int limit, String type) {
        List<ReportState> states = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Oldest first by modified_at. The limit is passed as text for the LIMIT clause. Rows
            // marked for upload are excluded.
            cursor = getReadableDatabase().query(TABLE_NAME, null,
                    COLUMN_TYPE + "=? AND " + COLUMN_UPLOADING + "=0", new String[]{type},
                    null, null, COLUMN_TIME + " ASC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                ReportState state = new ReportState();
                state.setTag(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
                state.setLabel(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
                state.setSuffix(cursor.getString(cursor.getColumnIndex(COLUMN_SEVERITY)));
                state.setPrefix(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
                state.setLastModified(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
                // The count is not stored, so fetched events always start at 0.
                state.setCount(0);
                states.add(state);
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // On error, returns the events read before the failure, possibly none.
        return states;
    }

    public synchronized int getEventCount(String type) {
        return count(COLUMN_TYPE + "=? AND " + COLUMN_UPLOADING + "=0", new String[]{type});
    }

    /**
     * Fatal crashes waiting for upload.
     */
    public synchronized int getExceptionCount() {
        // Counts rows that are both type "crash" and severity "fatal", and not out for upload.
        return count(COLUMN_TYPE + "=? AND " + COLUMN_SEVERITY + "=? AND " + COLUMN_UPLOADING + "=0",
                new String[]{"crash", "fatal"});
    }

    private int count(String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"COUNT(*)"}, where, args,
                    null, null, null);
            // Returns 0 on error as well, which looks the same as an empty table.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            ZaprLogger.printException(e);
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Marked rows drop out of fetchEvents and the counts until resetUploadState clears the mark.
     */
    public synchronized void markUploaded(List<ReportState> states) {
        if (states == null || states.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_UPLOADING, 1);
            for (ReportState state : states) {
                db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{state.getTag()});
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
    }

    public synchronized void resetUploadState() {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_UPLOADING, 0);
            // Clears the mark on every row of every type, not only the rows of one upload.
            getWritableDatabase().update(TABLE_NAME, values, null, null);
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
    }

    /**
     * Only queues the ids; rows stay in the table until commitChanges.
     */
    public synchronized void removeEvents(List<String> eventIds) {
        if (eventIds != null) {
            pendingRemovals.addAll(eventIds);
        }
    }

    public synchronized void commitChanges() {
        if (pendingRemovals.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // All deletes run in one transaction, so either all queued rows go or none do.
            db.beginTransaction();
            for (String id : pendingRemovals) {
                db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
            }
            db.setTransactionSuccessful();
            // Cleared only after success, so a failed batch is tried again on the next commit.
            pendingRemovals.clear();
        } catch (Exception e) {
            ZaprLogger.printException(e);
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back. inTransaction guards
            // the case where beginTransaction itself threw.
            if (db != null && db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * Keeps the newest maxEvents events of the type and deletes the older ones.
     */
    public synchronized void trimEvents(int maxEvents, String type) {
        try {
            // Rows out for upload count toward the limit too and can be deleted. With 130 events
            // and maxEvents 100, the 30 oldest go. A maxEvents of 0 deletes every event of the
            // type.
            getWritableDatabase().delete(TABLE_NAME, COLUMN_TYPE + "=? AND " + COLUMN_ID + " NOT IN (SELECT "
                            + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + "=? ORDER BY "
                            + COLUMN_TIME + " DESC LIMIT ?)",
                    new String[]{type, type, String.valueOf(maxEvents)});
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
    }
}
