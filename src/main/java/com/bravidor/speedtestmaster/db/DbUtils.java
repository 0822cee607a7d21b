/*
 * Turns cursor rows into Record and User objects and back into ContentValues, so reads and writes
 * of the same table use matching column lists. getRecords and toUser read a cursor; the two
 * toValues overloads build rows for the provider calls. Record columns are read through getLong,
 * getDouble and getString, which give 0 or null for a column the cursor lacks, while the id column
 * must be present. updateRecordTables tries an update by id first and inserts only when no row
 * changed, so one method serves both new and edited records.
 */
package com.bravidor.speedtestmaster.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.db.DbMeata.TableRecord;
import com.bravidor.speedtestmaster.db.DbMeata.TableUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the RECORD and USER tables. Writes go through DbProvider, so its observers
 * hear of them; paged reads use the database directly. Records are listed newest first.
 */
public class DbUtils {

    /**
     * COLUMN_DATE holds epoch milliseconds (toValues stores Date.getTime()), so descending order
     * puts the latest test first.
     */
    private static final String ORDER_BY_TIME = TableRecord.COLUMN_DATE + " DESC";

    /**
     * Reached through the application instance so callers without a Context can use the provider.
     */
    private static ContentResolver resolver() {
        return SpeedTestApplication.getInstance().getContentResolver();
    }

    /**
     * Reads from the cursor's current position to its end and closes it, so the cursor is unusable
     * afterwards; a null cursor gives an empty list.
     */
    public static List<Record> getRecords(Cursor cursor) {
        List<Record> records = new ArrayList<>();
        if (cursor == null) {
            return records;
        }
        while (cursor.moveToNext()) {
            Record record = new Record();
            // The id uses getColumnIndexOrThrow, so a cursor without it throws; every other column
            // falls back to 0 or null through the helpers below.
            record.setId(cursor.getLong(cursor.getColumnIndexOrThrow(TableRecord.COLUMN_ID)));
            record.setUid(getLong(cursor, TableRecord.COLUMN_UID));
            record.setRank((int) getLong(cursor, TableRecord.COLUMN_RANK));
            // A NULL or missing date becomes new Date(0), not null, because getLong returns 0.
            record.setTime(new Date(getLong(cursor, TableRecord.COLUMN_DATE)));
            record.setLatency((int) getLong(cursor, TableRecord.COLUMN_LATENCY));
            record.setUploadSpeed(getLong(cursor, TableRecord.COLUMN_UPLOADSPEED));
            record.setDownloadSpeed(getLong(cursor, TableRecord.COLUMN_DOWNLOADSPEED));
            record.setLatitude(getDouble(cursor, TableRecord.COLUMN_LATITUDE));
            record.setLongitude(getDouble(cursor, TableRecord.COLUMN_LONGITUDE));
            record.setAddress(getString(cursor, TableRecord.COLUMN_ADDRESS));
            record.setNetType((short) getLong(cursor, TableRecord.COLUMN_NETTYPE));
            record.setUseFlowByte((int) getLong(cursor, TableRecord.COLUMN_USEFLOWBYTE));
            record.setServerIp(getString(cursor, TableRecord.COLUMN_SERVERIP));
            record.setInternalIp(getString(cursor, TableRecord.COLUMN_INTERNALIP));
            record.setExternalIp(getString(cursor, TableRecord.COLUMN_EXTERNALIP));
            record.setNetTypeName(getString(cursor, TableRecord.COLUMN_NETWORK_NAME));
            record.setUsedTime((int) getLong(cursor, TableRecord.COLUMN_USED_TIME));
            record.setRecordId(getLong(cursor, TableRecord.COLUMN_RECORD_ID));
            record.setRecordStatus((int) getLong(cursor, TableRecord.COLUMN_RECORD_STATUS));
            record.setStddev(getString(cursor, TableRecord.COLUMN_STDDEV));
            record.setPacketLoss(getString(cursor, TableRecord.COLUMN_PACKET_LOSS));
            record.setIsp(getString(cursor, TableRecord.COLUMN_ISP));
            record.setIsVIP((int) getLong(cursor, TableRecord.COLUMN_IS_VIP));
            record.setTestScene((int) getLong(cursor, TableRecord.COLUMN_TEST_SCENE));
            record.setSignalStrength((int) getLong(cursor, TableRecord.COLUMN_SIGNAL_STRENGTH));
            records.add(record);
        }
        cursor.close();
        return records;
    }

    /**
     * Page page of size records, newest first; pages count from 1 (page 0 is the first page too).
     */
    public static List<Record> getRecordList(int page, int size) {
        // Offset is (page - 1) * size, computed in long so a large page cannot overflow int; e.g.
        // page 3, size 20 gives LIMIT 20 OFFSET 40, and page 0 or 1 gives OFFSET 0.
        Cursor cursor = TrafficDatabase.getInstance().getReadableDatabase().rawQuery(
                "SELECT * FROM " + TableRecord.TABLENAME + " ORDER BY " + ORDER_BY_TIME + " LIMIT ? OFFSET ?",
                new String[]{String.valueOf(size), String.valueOf((long) Math.max(0, page - 1) * size)});
        return getRecords(cursor);
    }

    public static int getRecordListCount() {
        // Projects only the id column, since only the row count is used; a null cursor counts as
        // 0.
        Cursor cursor = resolver().query(DbProvider.RECORD_URI, new String[]{TableRecord.COLUMN_ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Inserts the record, or updates the row that has its id.
     */
    public static void updateRecordTables(Record record) {
        // The values include the record's id, so a record that gets inserted keeps that id.
        ContentValues values = toValues(record);
        String[] idArg = {String.valueOf(record.getId())};
        // update returns the number of rows changed; 0 means no row has this id yet, so the same
        // values are inserted.
        if (resolver().update(DbProvider.RECORD_URI, values, TableRecord.COLUMN_ID + "=?", idArg) == 0) {
            resolver().insert(DbProvider.RECORD_URI, values);
        }
    }

    public static void updateRecordTablesAsync(Record record) {
        // Runs on TaskExecutor and returns at once; the caller is not told when the write has
        // finished.
        TaskExecutor.getInstance().execute(() -> updateRecordTables(record));
    }

    public static boolean hasExistRecord(String recordId) {
        // Matches on COLUMN_RECORD_ID, not on the row id; a null recordId becomes the string
        // "null" through String.valueOf.
        Cursor cursor = resolver().query(DbProvider.RECORD_URI, new String[]{TableRecord.COLUMN_ID},
                TableRecord.COLUMN_RECORD_ID + "=?", new String[]{String.valueOf(recordId)}, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public static void deleteRecord(Record record) {
        // Deletes by row id only, so the record needs the id it was read with.
        resolver().delete(DbProvider.RECORD_URI, TableRecord.COLUMN_ID + "=?", new String[]{String.valueOf(record.getId())});
    }

    public static void clear() {
        // A null selection deletes every row of the record table.
        resolver().delete(DbProvider.RECORD_URI, null, null);
    }

    public static List<User> getMyUsers(Context context) {
        List<User> users = new ArrayList<>();
        // Uses the given context's resolver and a null projection, so every user row comes back
        // with all columns.
        Cursor cursor = context.getContentResolver().query(DbProvider.USER_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                users.add(toUser(cursor));
            }
            cursor.close();
        }
        return users;
    }

    public static User getUser(Long id) {
        // Only the first matching row is read; the result is null when none matches or the query
        // returns no cursor.
        Cursor cursor = resolver().query(DbProvider.USER_URI, null, TableUser.COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null);
        User user = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = toUser(cursor);
            }
            cursor.close();
        }
        return user;
    }

    public static void insertUser(User user) {
        resolver().insert(DbProvider.USER_URI, toValues(user));
    }

    public static void updateUser(User user) {
        // Updates by id and inserts nothing, so a user whose row does not exist yet needs
        // insertUser.
        resolver().update(DbProvider.USER_URI, toValues(user), TableUser.COLUMN_ID + "=?", new String[]{String.valueOf(user.getId())});
    }

    /**
     * Unlike the record helpers, SQL NULL here stays null for countLeft and lastConsumeTime rather
     * than becoming 0.
     */
    private static User toUser(Cursor cursor) {
        User user = new User(cursor.getLong(cursor.getColumnIndexOrThrow(TableUser.COLUMN_ID)),
                getString(cursor, TableUser.COLUMN_OPENUDID));
        int countLeft = cursor.getColumnIndexOrThrow(TableUser.COLUMN_COUNTLEFT);
        user.setCountLeft(cursor.isNull(countLeft) ? null : cursor.getInt(countLeft));
        int lastConsumeTime = cursor.getColumnIndexOrThrow(TableUser.COLUMN_LASTCONSUMETIME);
        user.setLastConsumeTime(cursor.isNull(lastConsumeTime) ? null : cursor.getLong(lastConsumeTime));
        return user;
    }

    private static ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put(TableUser.COLUMN_ID, user.getId());
        values.put(TableUser.COLUMN_OPENUDID, user.getOpenudid());
        values.put(TableUser.COLUMN_COUNTLEFT, user.getCountLeft());
        values.put(TableUser.COLUMN_LASTCONSUMETIME, user.getLastConsumeTime());
        return values;
    }

    private static ContentValues toValues(Record record) {
        ContentValues values = new ContentValues();
        values.put(TableRecord.COLUMN_ID, record.getId());
        values.put(TableRecord.COLUMN_UID, record.getUid());
        values.put(TableRecord.COLUMN_RANK, record.getRank());
        // A record without a time is stamped with the current time, so it sorts as the newest at
        // the moment it is saved.
        values.put(TableRecord.COLUMN_DATE, record.getTime() == null ? System.currentTimeMillis() : record.getTime().getTime());
        values.put(TableRecord.COLUMN_LATENCY, record.getLatency());
        values.put(TableRecord.COLUMN_UPLOADSPEED, record.getUploadSpeed());
        values.put(TableRecord.COLUMN_DOWNLOADSPEED, record.getDownloadSpeed());
        values.put(TableRecord.COLUMN_LATITUDE, record.getLatitude());
        values.put(TableRecord.COLUMN_LONGITUDE, record.getLongitude());
        values.put(TableRecord.COLUMN_ADDRESS, record.getAddress());
        values.put(TableRecord.COLUMN_NETTYPE, record.getNetType());
        values.put(TableRecord.COLUMN_USEFLOWBYTE, record.getUseFlowByte());
        values.put(TableRecord.COLUMN_SERVERIP, record.getServerIp());
        values.put(TableRecord.COLUMN_INTERNALIP, record.getInternalIp());
        values.put(TableRecord.COLUMN_EXTERNALIP, record.getExternalIp());
        values.put(TableRecord.COLUMN_NETWORK_NAME, record.getNetTypeName());
        values.put(TableRecord.COLUMN_USED_TIME, record.getUsedTime());
        values.put(TableRecord.COLUMN_RECORD_ID, record.getRecordId());
        values.put(TableRecord.COLUMN_RECORD_STATUS, record.getRecordStatus());
        values.put(TableRecord.COLUMN_STDDEV, record.getStddev());
        values.put(TableRecord.COLUMN_PACKET_LOSS, record.getPacketLoss());
        values.put(TableRecord.COLUMN_ISP, record.getIsp());
        values.put(TableRecord.COLUMN_IS_VIP, record.getIsVIP());
        values.put(TableRecord.COLUMN_TEST_SCENE, record.getTestScene());
        values.put(TableRecord.COLUMN_SIGNAL_STRENGTH, record.getSignalStrength());
        return values;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Index -1 means the column is not in the cursor; both that and SQL NULL give 0.
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    private static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0D : cursor.getDouble(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column missing from the cursor gives null; otherwise the cursor's own string value is
        // returned.
        return index < 0 ? null : cursor.getString(index);
    }
}
