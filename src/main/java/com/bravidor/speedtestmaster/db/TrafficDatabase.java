/*
 * Opens one SQLite helper for the whole process, built lazily against the application context
 * under DbMeata's name and version. On first creation it makes the RECORD, USER and traffic
 * tables, then appends extra RECORD columns one ALTER TABLE at a time. onUpgrade does nothing, so
 * a version change leaves an existing schema as it is.
 */
package com.bravidor.speedtestmaster.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;

/**
 * The app's database (DbMeata): the RECORD, USER and traffic tables, with the columns the current
 * Record has and DbMeata's RECORD lacks added after it.
 */
public class TrafficDatabase extends SQLiteOpenHelper {

    public static final boolean DEBUG = false;
    /**
     * Each entry is a column name and SQL type, pasted verbatim after ADD COLUMN.
     */
    private static final String[] RECORD_COLUMNS_ADDED = {
            DbMeata.TableRecord.COLUMN_STDDEV + " TEXT",
            DbMeata.TableRecord.COLUMN_PACKET_LOSS + " TEXT",
            DbMeata.TableRecord.COLUMN_ISP + " TEXT",
            DbMeata.TableRecord.COLUMN_IS_VIP + " INTEGER",
            DbMeata.TableRecord.COLUMN_TEST_SCENE + " INTEGER",
            DbMeata.TableRecord.COLUMN_SIGNAL_STRENGTH + " INTEGER"};
    /**
     * Volatile so that, with the double-checked lock in getInstance, another thread never sees a
     * partly built helper.
     */
    private static volatile TrafficDatabase instance;

    private TrafficDatabase() {
        super(SpeedTestApplication.getInstance(), DbMeata.DB_NAME, null, DbMeata.DB_VERSION);
    }

    public static TrafficDatabase getInstance() {
        if (instance == null) {
            synchronized (TrafficDatabase.class) {
                if (instance == null) {
                    instance = new TrafficDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbMeata.TableRecord.CREATE_TABLE);
        db.execSQL(DbMeata.TableUser.CREATE_TABLE);
        db.execSQL(DbMeata.TrafficStatsTable.CREATE_TABLE);
        // Must run after RECORD is created; ALTER TABLE fails on a missing table or a column that
        // already exists.
        addRecordColumns(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void addRecordColumns(SQLiteDatabase db) {
        for (String column : RECORD_COLUMNS_ADDED) {
            db.execSQL("ALTER TABLE " + DbMeata.TableRecord.TABLENAME + " ADD COLUMN " + column);
        }
    }
}
