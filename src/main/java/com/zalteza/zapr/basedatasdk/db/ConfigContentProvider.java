package com.zalteza.zapr.basedatasdk.db;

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

/**
 * ConfigContentProvider is a Content Provider implementation that allows to insert key-value pairs and
 * retrieve values corresponding to those key.
 */

public class ConfigContentProvider extends ContentProvider {
    /**
     * Used as the authority only in resolveAuthority's exception path, and only when
     * useCanonicalAuthority is set.
     */
    private static final String providerClassName = ConfigContentProvider.class.getCanonicalName();

    /**
     * Shared by every instance and every static caller; once non-empty, it is never looked up
     * again.
     */
    private static String authority;
    /**
     * Cached content URI; it stays null while no authority can be resolved, so the next call tries
     * again.
     */
    private static Uri configUri;

    private Context appContext;
    private ConfigDbHelper dbHelper;
    private UriMatcher uriMatcher = null;

    /**
     * Read only when the package lookup throws; with it off, that failure leaves the authority
     * empty.
     */
    static boolean useCanonicalAuthority;

    public static synchronized Uri getContentUri(Context context) {
        if (null == ConfigContentProvider.configUri && null != context) {
            try {
                if (TextUtils.isEmpty(authority)) {
                    authority = resolveAuthority(context);
                }
                if (!TextUtils.isEmpty(authority)) {
                    ConfigContentProvider.configUri = Uri.parse("content://" + authority + "/config");
                }
            } catch (Exception ex) {
                ZaprLogger.printException(ex);
            }
        }
        return ConfigContentProvider.configUri;
    }

    /**
     * Scans the providers declared by the app's own package and takes the authority of each entry
     * whose name equals this class's canonical name, ignoring case, so the last match wins. If
     * nothing matches, the authority stays empty and later calls scan again.
     */
    private static synchronized String resolveAuthority(Context context) {
        if (TextUtils.isEmpty(authority)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PROVIDERS);
                if (null != packageInfo && null != packageInfo.providers && packageInfo.providers.length > 0) {
                    for (int i = 0; i < packageInfo.providers.length; i++) {
                        ProviderInfo providerInfo = packageInfo.providers[i];
                        if (ConfigContentProvider.class.getCanonicalName().equalsIgnoreCase(providerInfo.name)) {
                            authority = providerInfo.authority;
                        }
                    }
                }
            } catch (Exception e) {
                ZaprLogger.printException(e);
                // This fallback runs only when the lookup throws; a lookup that simply finds no
                // matching provider does not use it.
                if (useCanonicalAuthority) {
                    authority = providerClassName;
                }
            }
        }
        return authority;
    }

    /**
     * Each key is bound to its own placeholder of "key IN (?, ...)". Returns null when the
     * resolver, keys, URI or result set is missing or empty.
     */
    public static Bundle getConfigBundle(Context context, ContentResolver contentResolver,
                                         String[] keys) {
        // Stays null unless the cursor has at least one row, so callers get null rather than an
        // empty Bundle when no key matches.
        Bundle config = null;
        if (null != contentResolver && null != keys) {
            Cursor c = null;
            try {
                if (keys.length > 0 && null != getContentUri(context)) {
                    // With three keys this builds "?,?,?", giving the selection key IN (?,?,?)
                    // with the keys bound in order; the provider's query passes that selection
                    // straight to the table.
                    String placeholders = TextUtils.join(",", Collections.nCopies(keys.length, "?"));
                    c = contentResolver.query(getContentUri(context), null, "key IN (" + placeholders + ")", keys, null);

                    if (null != c && c.moveToFirst()) {
                        config = new Bundle();
                        do {
                            String key = c.getString(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_KEY));
                            String dataType = c.getString(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_DATA_TYPE));

                            // Rows with a null data_type are skipped. Type names are matched
                            // exactly, so a row typed "int" or any unknown name is read as a
                            // string.
                            if (null != dataType) {
                                switch (dataType) {
                                    case "INT":
                                        config.putInt(key, c.getInt(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)));
                                        break;
                                    case "LONG":
                                        config.putLong(key, c.getLong(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)));
                                        break;
                                    case "FLOAT":
                                        config.putFloat(key, c.getFloat(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)));
                                        break;
                                    case "DOUBLE":
                                        config.putDouble(key, c.getDouble(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)));
                                        break;
                                    case "BOOLEAN":
                                        // parseBoolean yields true only for "true", in any case;
                                        // every other text becomes false.
                                        String value = c.getString(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE))
                                                .toLowerCase();
                                        config.putBoolean(key, Boolean.parseBoolean(value));
                                        break;
                                    default:
                                        config.putString(key, c.getString(c.getColumnIndex(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)));
                                        break;
                                }
                            }

                        } while (c.moveToNext());
                    }
                    if (null != c) {
                        c.close();
                    }
                }
            } catch (Exception e) {
                // An exception mid-loop is logged here, and whatever was already put into the
                // bundle is returned.
                ZaprLogger.error("ConfigContentProvider", "Error while getting records from content provider");
                ZaprLogger.printException(e);
            }
        }
        return config;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ZaprLogger.verbose("ConfigContentProvider", " Delete.");
        int rowsAffected = 0;
        // Both match codes get the same handling; an unmatched URI returns 0 without touching the
        // database.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                // The selection string is ignored, and every entry of selectionArgs is deleted as
                // one key. The count is the number of keys that removed a row, so args {"a","b"}
                // with only "a" stored gives 1.
                if (null != dbHelper && null != selectionArgs && selectionArgs.length > 0) {
                    for (String key : selectionArgs) {
                        rowsAffected += dbHelper.deleteValue(key) ? 1 : 0;
                    }
                }
                break;

            default:
                break;
        }
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        ZaprLogger.verbose("ConfigContentProvider", " Get Type.");
        switch (uriMatcher.match(uri)) {
            // get all config values
            case 1:
                return "vnd.android.cursor.dir/config.records";
            // get only 1 setting
            case 2:
                return "vnd.android.cursor.item/config.record";
            default:
                // Any URI outside this provider's config path lands here.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ZaprLogger.verbose("ConfigContentProvider", " Insert.");
        Uri returningUri = null;
        try {
            // All three columns must be present and, in the next check, non-empty; otherwise
            // nothing is written and null is returned.
            if (null != dbHelper && null != values && values.containsKey(ConfigDbHelper.TABLE_COLUMN_CONFIG_KEY)
                    && values.containsKey(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)
                    && values.containsKey(ConfigDbHelper.TABLE_COLUMN_CONFIG_DATA_TYPE)) {
                String key = values.getAsString(ConfigDbHelper.TABLE_COLUMN_CONFIG_KEY);
                String value = values.getAsString(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE);
                String dataTypeStr = values.getAsString(ConfigDbHelper.TABLE_COLUMN_CONFIG_DATA_TYPE);

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(dataTypeStr)) {

                    long insertedId;
                    // The type name is upper-cased first, so "int" and "INT" both pick the integer
                    // branch, and unknown names are stored as STRING. A value that fails to parse,
                    // such as "abc" for INT, throws, is caught below, and the method returns null.
                    switch (dataTypeStr.toUpperCase()) {
                        case "STRING":
                            insertedId = dbHelper.putString(key, value);
                            break;
                        case "BOOLEAN":
                            insertedId = dbHelper.putBoolean(key, Boolean.parseBoolean(value));
                            break;
                        case "INT":
                            insertedId = dbHelper.putInt(key, Integer.parseInt(value));
                            break;
                        case "FLOAT":
                            insertedId = dbHelper.putFloat(key, Float.parseFloat(value));
                            break;
                        case "LONG":
                            insertedId = dbHelper.putLong(key, Long.parseLong(value));
                            break;
                        case "DOUBLE":
                            insertedId = dbHelper.putDouble(key, Double.parseDouble(value));
                            break;
                        default:
                            insertedId = dbHelper.putString(key, value);
                            break;
                    }
                    // insertedId is either a new row id or, when the key already existed, the
                    // helper's updated-row count of 1, so the returned URI ends in that number.
                    // appContext is the one set in onCreate.
                    if (insertedId > 0 && null != getContext() && null != getContentUri(appContext)) {
                        returningUri = ContentUris.withAppendedId(getContentUri(appContext), insertedId);
                        getContext().getContentResolver().notifyChange(returningUri, null);
                    }

                }
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return returningUri;
    }

    @Override
    public boolean onCreate() {
        ZaprLogger.verbose("ConfigContentProvider", " Initializing.");
        if (null != getContext()) {
            // The application context is kept for building the content URI in insert.
            appContext = getContext().getApplicationContext();
            dbHelper = ConfigDbHelper.getInstance(getContext());
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // Uses the same cached authority as getContentUri, so the matcher and client-built
            // URIs agree.
            String providedAuthority = resolveAuthority(appContext);
            uriMatcher.addURI(providedAuthority, "config", 1);
            // Same path as code 1; UriMatcher keeps the last code, so match() yields 2 for it.
            uriMatcher.addURI(providedAuthority, "config", 2);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ZaprLogger.verbose("ConfigContentProvider", " Query.");
        Cursor c = null;
        try {
            // projection and sortOrder are ignored, while selection and selectionArgs go straight
            // to the table. Only match code 2 runs a query; any other code, a missing helper or a
            // failure returns null.
            if (null != dbHelper) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                switch (uriMatcher.match(uri)) {
                    case 1:
                        break;
                    case 2:
                        /*
                         * this will return the row with column name, value pair with
                         * the specified key
                         */
                        c = db.query(ConfigDbHelper.TABLE_NAME, null, selection, selectionArgs, null, null, null);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ZaprLogger.verbose("ConfigContentProvider", " Update.");
        int recordsUpdated = 0;
        try {
            if (null != dbHelper && null != uri && null != values && values.containsKey(ConfigDbHelper.TABLE_COLUMN_CONFIG_KEY)
                    && values.containsKey(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE)
                    && values.containsKey(ConfigDbHelper.TABLE_COLUMN_CONFIG_DATA_TYPE)) {
                String key = values.getAsString(ConfigDbHelper.TABLE_COLUMN_CONFIG_KEY);
                String value = values.getAsString(ConfigDbHelper.TABLE_COLUMN_CONFIG_VALUE);
                String dataType = values.getAsString(ConfigDbHelper.TABLE_COLUMN_CONFIG_DATA_TYPE);
                // Unlike insert, the type name is not upper-cased, and isValidDataType needs an
                // exact enum name. So "INT" passes, while "int" leaves the row untouched and
                // returns 0.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(dataType)
                        && ConfigDbHelper.isValidDataType(dataType)) {
                    // updateValue changes only an existing row with this key. It returns 0 when
                    // none exists and -1 when it fails, and that value is returned unchanged.
                    recordsUpdated = dbHelper.updateValue(ConfigDbHelper.DataType.valueOf(dataType), key, value);
                    if (recordsUpdated > 0 && null != getContext()) {
                        // Observers of the URI the caller passed are notified, not a per-row URI.
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return recordsUpdated;
    }
}
