/*
 * ContentProvider over the traffic database that exposes the USER and RECORD tables under
 * authority com.bravidor.speedtest.provider. Each CRUD method maps the URI to a table name through
 * getTableInfo. It then runs the SQLite operation on TrafficDatabase's singleton and notifies
 * content observers of the URI when rows changed. Any URI other than the two table paths throws
 * IllegalArgumentException. Logging runs only when TrafficDatabase.DEBUG is set.
 */
package com.bravidor.speedtestmaster.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

/**
 * 数据库
 */
public class DbProvider extends ContentProvider {

    public static final Uri USER_URI = Uri.parse("content://com.bravidor.speedtest.provider/USER");
    public static final Uri RECORD_URI = Uri.parse("content://com.bravidor.speedtest.provider/RECORD");
    /**
     * Alias of RECORD_URI; both name the same Uri object.
     */
    public static final Uri CONTENT_URI_RECORD = RECORD_URI;
    /**
     * Only the two whole-table paths are registered. A URI with an appended row id, such as one
     * returned by insert, does not match.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Codes 11 and 12 are shared by getType and getTableInfo; change all of them together.
        URI_MATCHER.addURI("com.bravidor.speedtest.provider", "USER", 11);
        URI_MATCHER.addURI("com.bravidor.speedtest.provider", "RECORD", 12);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Pair<String, String> tableInfo = getTableInfo(uri);
        if (tableInfo == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // When a row id is present, it limits the selection to that row and wraps the caller's
        // selection: id "5" with "rank>0" gives "_id=5 AND (rank>0)".
        if (tableInfo.second != null) {
            selection = "_id=" + tableInfo.second
                    + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
        }

        SQLiteDatabase db = TrafficDatabase.getInstance().getWritableDatabase();
        int affectCount = db.delete(tableInfo.first, selection, selectionArgs);
        // Observers are notified only when at least one row was deleted.
        if (affectCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        if (TrafficDatabase.DEBUG) {
            Log.d("SPEEDTEST_DB", "Deleted " + uri + ":" + affectCount);
        }
        return affectCount;
    }

    @Override
    public String getType(Uri uri) {
        // Both tables report a directory MIME type, because no single-row URIs are matched.
        String mimeType = null;

        switch (URI_MATCHER.match(uri)) {
            case 11:
                mimeType = "vnd.android.cursor.dir/vnd.com.bravidor.speedtest.provider.USER";
                break;
            case 12:
                mimeType = "vnd.android.cursor.dir/vnd.com.bravidor.speedtest.provider.RECORD";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Pair<String, String> tableInfo = getTableInfo(uri);
        if(tableInfo != null){
            Log.i("pair", "first="+tableInfo.first+",second="+tableInfo.second);
        }
        if (tableInfo == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        } else {
            SQLiteDatabase db = TrafficDatabase.getInstance().getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure, which the newID check below relies on.
            long newID = db.insert(tableInfo.first, null, values);

            if (TrafficDatabase.DEBUG) {
                Log.d("SPEEDTEST_DB", "Inserted to " + uri + " with new id:" + newID);
            }

            // notify all listeners of changes
            Uri insertUri = null;
            // On success the row URI is built from the new id: id 42 on RECORD_URI gives
            // .../RECORD/42. On failure no one is notified and null is returned.
            if (newID >= 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                insertUri = ContentUris.withAppendedId(uri, newID);
            }

            return insertUri;
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Pair<String, String> tableInfo = getTableInfo(uri);
        if (tableInfo == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        } else {
            if (tableInfo.second != null) {
                selection = "_id=" + tableInfo.second
                        + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
            }

            // The readable database is enough for a query. The cursor is returned open and the
            // caller must close it.
            SQLiteDatabase db = TrafficDatabase.getInstance().getReadableDatabase();
            Cursor rowCursor = db.query(tableInfo.first, projection, selection,
                    selectionArgs, null, null, sortOrder);

            if (TrafficDatabase.DEBUG) {
                // getCount forces the cursor to run the query now; this happens only when DEBUG is
                // on.
                Log.v("SPEEDTEST_DB", "Query " + uri + ":" + rowCursor.getCount());
            }

            return rowCursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Pair<String, String> tableInfo = getTableInfo(uri);
        if (tableInfo == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        } else {
            if (tableInfo.second != null) {
                selection = "_id=" + tableInfo.second
                        + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
            }

            SQLiteDatabase db = TrafficDatabase.getInstance().getWritableDatabase();

            int affectCount = db.update(tableInfo.first, values, selection, selectionArgs);
            // As with delete, the URI is notified only when rows actually changed.
            if (affectCount > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }

            if (TrafficDatabase.DEBUG) {
                Log.d("SPEEDTEST_DB", "Updated " + uri + ":" + affectCount);
            }

            return affectCount;
        }
    }

    /**
     * Maps a matched code to its table name; unmatched URIs throw here, so callers never receive
     * null. The row id part is always null.
     */
    private Pair<String, String> getTableInfo(Uri uri) {
        String table = null;
        String id = null;
        switch (URI_MATCHER.match(uri)) {
            case 11:
                table = "USER";
                break;
            case 12:
                table = "RECORD";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return new Pair<String, String>(table, id);
    }
}
