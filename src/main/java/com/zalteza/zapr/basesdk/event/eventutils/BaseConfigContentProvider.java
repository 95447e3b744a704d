package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collections;

import app.inappbrowser.ZaprLogger;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;

public class BaseConfigContentProvider extends ContentProvider {
    private static final String defaultAuthority = BaseConfigContentProvider.class.getCanonicalName();
    static boolean debug = false;
    private static String authority = null;
    private Context context = null;
    private ConfigDbHelper configStore = null;
    private static Uri configUri = null;
    private UriMatcher uriMatcher = null;

    /**
     * Finds the manifest provider whose class name equals this class's canonical name, ignoring
     * case, and caches its authority in a static field. The loop does not stop at a match, so the
     * last match wins. With no match the result stays null and the lookup runs again on the next
     * call.
     */
    private synchronized static String resolveAuthority(Context context) {
        if (TextUtils.isEmpty(BaseConfigContentProvider.authority)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
                // look for our content provider
                if ((packageInfo != null) && (packageInfo.providers != null) && (packageInfo.providers.length > 0)) {
                    for (int i = 0; i < packageInfo.providers.length; i++) {
                        ProviderInfo provider = packageInfo.providers[i];
                        String name = provider.name;
                        String authority = provider.authority;
                        if (BaseConfigContentProvider.class.getCanonicalName().equalsIgnoreCase(name)) {
                            BaseConfigContentProvider.authority = authority;
                        }
                    }
                }
            } catch (Throwable tr) {
                ZaprLogger.printException(tr);
                if (BaseConfigContentProvider.debug) {
                    // The class name is used as authority only in debug mode. Otherwise a failed
                    // lookup leaves the authority empty.
                    BaseConfigContentProvider.authority = BaseConfigContentProvider.defaultAuthority;
                }
            }
        }
        return BaseConfigContentProvider.authority;
    }

    public synchronized static Uri getConfigUri(Context context) {
        if (BaseConfigContentProvider.configUri == null && context != null) {
            try {
                if (TextUtils.isEmpty(BaseConfigContentProvider.authority)) {
                    BaseConfigContentProvider.authority = resolveAuthority(context);
                }
                if (!TextUtils.isEmpty(BaseConfigContentProvider.authority)) {
                    BaseConfigContentProvider.configUri = Uri.withAppendedPath(Uri.parse("content://" + BaseConfigContentProvider.authority), "config");
                }
            } catch (Throwable e) {
                ZaprLogger.printException(e);
            }
        }
        return BaseConfigContentProvider.configUri;
    }

    /**
     * Read config values for the given keys and data. Return bundle containing these values
     *
     * @param context
     * @param contentResolver
     * @param keys
     * @return key value pairs into bundle
     */
    public static Bundle readConfigBundle(Context context, ContentResolver contentResolver, String[] keys) {
        Bundle configBundle = null;
        Cursor cursor = null;
        if ((contentResolver == null) || (keys == null)) {
            return configBundle;
        }
        try {
            if ((keys.length > 0) && (BaseConfigContentProvider.getConfigUri(context) != null)) {
                // One placeholder per key, so three keys give "key IN (?,?,?)". The keys travel as
                // bound arguments and are never spliced into the SQL.
                String selection = "key IN (" + TextUtils.join(",", Collections.nCopies(keys.length, "?")) + ")";
                cursor = contentResolver.query(BaseConfigContentProvider.getConfigUri(context), null, selection, keys, null);
                if (cursor != null && cursor.moveToFirst()) {
                    configBundle = new Bundle();
                    do {
                        String key = cursor.getString(cursor.getColumnIndex("key"));
                        String dataType = cursor.getString(cursor.getColumnIndex("data_type"));
                        if (dataType == null) {
                            // Inside do-while, continue jumps to the moveToNext() condition, so a
                            // row without a type is skipped rather than re-read.
                            continue;
                        }
                        switch (dataType) {
                            case "INT": {
                                configBundle.putInt(key, cursor.getInt(cursor.getColumnIndex("value")));
                                break;
                            }
                            case "LONG": {
                                configBundle.putLong(key, cursor.getLong(cursor.getColumnIndex("value")));
                                break;
                            }
                            case "FLOAT": {
                                configBundle.putFloat(key, cursor.getFloat(cursor.getColumnIndex("value")));
                                break;
                            }
                            case "DOUBLE": {
                                configBundle.putDouble(key, cursor.getDouble(cursor.getColumnIndex("value")));
                                break;
                            }
                            case "BOOLEAN": {
                                // Only the text "true", in any case, becomes true. A null value
                                // throws here; the catch below then returns whatever rows were
                                // already added.
                                configBundle.putBoolean(key,
                                        Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")).toLowerCase()));
                                break;
                            }
                            default: {
                                // "STRING" and any unknown type are read back as strings.
                                configBundle.putString(key, cursor.getString(cursor.getColumnIndex("value")));
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            ZaprLogger.error("BaseConfigContentProvider", "Error while getting records from content provider");
            ZaprLogger.printException(e);
        } finally {
            // The cursor is closed on every path, including after a failure mid-iteration.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                ZaprLogger.error("BaseConfigContentProvider", "Error while getting records from content provider");
                ZaprLogger.printException(e);
            }
        }
        return configBundle;
    }

    /**
     * Insert a new record into the content provider.
     *
     * @param values Content values to insert.
     * @return URI of the row that was inserted.
     */
    private Uri insertRecord(ContentValues values) {
        Uri returnUri = null;
        try {
            long id = -1;
            if ((configStore == null) || (values == null) ||
                    (!values.containsKey("key") || !values.containsKey("value") || !values.containsKey("data_type"))) {
                return returnUri;
            }
            String key = values.getAsString("key");
            String value = values.getAsString("value");
            String type = values.getAsString("data_type");
            if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value)) || (TextUtils.isEmpty(type))) {
                return returnUri;
            }
            // Upper-casing lets "int" or "Int" match the cases below. Unknown types fall through
            // to string storage.
            type = type.toUpperCase();
            switch (type) {
                case "INT": {
                    id = configStore.putInt(key, Integer.parseInt(value));
                    break;
                }
                case "LONG": {
                    id = configStore.putLong(key, Long.parseLong(value));
                    break;
                }
                case "FLOAT": {
                    id = configStore.putFloat(key, Float.parseFloat(value));
                    break;
                }
                case "DOUBLE": {
                    id = configStore.putDouble(key, Double.parseDouble(value));
                    break;
                }
                case "BOOLEAN": {
                    id = configStore.putBoolean(key, Boolean.parseBoolean(value));
                    break;
                }
                case "STRING": {
                    id = configStore.putString(key, value);
                    break;
                }
                default: {
                    id = configStore.putString(key, value);
                }
            }
            // A URI with the row id appended is returned, and observers notified, only when the
            // store reports an id above zero and the config URI resolves.
            if ((id > 0) && (getContext() != null) && (BaseConfigContentProvider.getConfigUri(context) != null)) {
                returnUri = ContentUris.withAppendedId(BaseConfigContentProvider.getConfigUri(context), id);
                getContext().getContentResolver().notifyChange(returnUri, null);
            }
        } catch (Throwable e) {
            ZaprLogger.printException(e);
        }
        return returnUri;
    }

    /**
     * Update a config record in the content provider.
     *
     * @param uri           URI of the row to update.
     * @param values        Content values to update.
     * @param selection     Selection clause or the where clause.
     * @param selectionArgs Selection arguments.
     * @return Number of rows updated.
     */
    private int updateRecord(Uri uri, ContentValues values, String
            selection, String[] selectionArgs) {
        int updatedRecords = 0;
        try {
            if ((configStore == null) || (uri == null) || (values == null) ||
                    !values.containsKey("key") || !values.containsKey("value") || !values.containsKey("data_type")) {
                return updatedRecords;
            }
            String key = values.getAsString("key");
            String value = values.getAsString("value");
            String type = values.getAsString("data_type");
            if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value)) ||
                    (TextUtils.isEmpty(type)) || !ConfigDbHelper.isValidDataType(type)) {
                return updatedRecords;
            }
            ConfigDbHelper.DataType dataType = ConfigDbHelper.DataType.valueOf(type);
            updatedRecords = configStore.updateValue(dataType, key, value);
            if (updatedRecords > 0 && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Throwable e) {
            ZaprLogger.printException(e);
        }
        return updatedRecords;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ZaprLogger.verbose("BaseConfigContentProvider", " Delete.");
        int updatedRecords = 0;
        switch (uriMatcher.match(uri)) {
            case 100: {
                break;
            }
            case 200: {
                if ((configStore != null) && (200 == uriMatcher.match(uri)) && selectionArgs != null &&
                        selectionArgs.length > 0) {
                    for (String key : selectionArgs) {
                        updatedRecords += configStore.deleteValue(key) ? 1 : 0;
                    }
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
            }
        }
        return updatedRecords;
    }

    @Override
    public String getType(Uri uri) {
        ZaprLogger.verbose("BaseConfigContentProvider", " Get Type.");
        switch (uriMatcher.match(uri)) {
            case 100: {
                return "vnd.android.cursor.item/config.record";
            }
            case 200: {
                return "vnd.android.cursor.dir/config.records";
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ZaprLogger.verbose("BaseConfigContentProvider", " Insert.");
        switch (uriMatcher.match(uri)) {
            case 100: {
                return insertRecord(values);
            }
            default: {
                ZaprLogger.error("BaseConfigContentProvider", "Insertion is not supported for " + uri);
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
            }
        }
    }

    @Override
    public boolean onCreate() {
        ZaprLogger.verbose("BaseConfigContentProvider", " Initializing.");
        if (getContext() != null) {
            this.context = getContext().getApplicationContext();
            configStore = ConfigDbHelper.getInstance(getContext());
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            String authority = resolveAuthority(this.context);
            uriMatcher.addURI(authority, "config", 100);
            uriMatcher.addURI(authority, "config/#", 200);
            return true;
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[]
            selectionArgs, String sortOrder) {
        ZaprLogger.verbose("BaseConfigContentProvider", " Query.");
        Cursor cursor = null;
        try {
            if (configStore != null) {
                SQLiteDatabase database = configStore.getReadableDatabase();
                if (100 == uriMatcher.match(uri)) {
                    cursor = database.query(ConfigDbHelper.TABLE_NAME,
                            null, selection, selectionArgs, null, null, null);
                }
            }
        } catch (Throwable e) {
            ZaprLogger.printException(e);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        ZaprLogger.verbose("BaseConfigContentProvider", " Update.");
        switch (uriMatcher.match(uri)) {
            // Only the bare config URI accepts updates. Any other URI throws.
            case 100: {
                return updateRecord(uri, values, selection, selectionArgs);
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
    }
}
