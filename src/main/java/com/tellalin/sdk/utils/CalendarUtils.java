package com.tellalin.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Puts an ad's event into the user's calendar. */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /**
     * Patterns run longest first, because the shorter ones also accept longer strings and would
     * drop their time. A bare date means midnight in the event's zone, and a null or unparseable
     * date means now.
     */
    static long parse(String date, CalendarEvent event) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                // A new formatter each time, since SimpleDateFormat is not thread-safe and the
                // zone differs per event.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(event.getTimeZone());
                Date parsed = format.parse(date);
                if (parsed != null) return parsed.getTime();
            } catch (Exception ignored) {
            }
        }
        return System.currentTimeMillis();
    }

    /** Opens the calendar app's insert screen filled with the event (no permission needed). */
    public static void addEvent(Context context, CalendarEvent event) {
        // NEW_TASK lets this start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parse(event.getStartDate(), event))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parse(event.getEndDate(), event))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app handling the insert, ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }

    /** Writes the event into the first calendar (needs WRITE_CALENDAR); true when stored. */
    public static boolean insertEvent(Context context, CalendarEvent event) {
        if (event == null) return false;
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            // No cursor or no calendar means nothing is stored. Otherwise the first calendar
            // returned is used.
            if (cursor == null || !cursor.moveToFirst()) return false;
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, cursor.getLong(0));
            values.put(CalendarContract.Events.TITLE, event.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
            values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
            values.put(CalendarContract.Events.DTSTART, parse(event.getStartDate(), event));
            values.put(CalendarContract.Events.DTEND, parse(event.getEndDate(), event));
            // Android requires a time zone on inserted events. This one is the same zone the dates
            // were parsed in.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone().getID());
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            return uri != null;
        } catch (Throwable t) {
            Logger.printStackTrace("calendar insert failed", t);
            return false;
        }
    }
}
