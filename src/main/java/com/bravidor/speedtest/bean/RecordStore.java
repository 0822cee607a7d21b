/*
 * Copies records field by field between this package's Record bean and the database Record of
 * speedtestmaster.db. save writes through DbUtils.updateRecordTables, and loadRecords reads
 * DbUtils.getRecordList. Missing numbers are stored as markers, so a round trip changes them: a
 * null rank or latency comes back as -1, and a null speed comes back as 0.
 */
package com.bravidor.speedtest.bean;

import android.content.Context;

import com.bravidor.speedtestmaster.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The old screens' test records, kept in the app's record table (db/), so the app's history and
 * the old one list the same tests.
 */
public class RecordStore {
    /**
     * Saves the record, or updates the saved one with its id.
     */
    public static void save(Record record) {
        com.bravidor.speedtestmaster.db.Record row = new com.bravidor.speedtestmaster.db.Record();
        row.setId(record.getId());
        // Each optional field is set on the row only when the bean has it, and is otherwise left
        // unset.
        if (record.getUid() != null) {
            row.setUid(record.getUid());
        }
        row.setRank(record.getRank() == null ? -1 : record.getRank());
        row.setTime(record.getTime2());
        // Latency is rounded to a whole number: 23.6 is stored as 24 and 23.4 as 23.
        row.setLatency(record.getLatency() == null ? -1 : Math.round(record.getLatency()));
        row.setUploadSpeed(speed(record.getUploadSpeed()));
        row.setDownloadSpeed(speed(record.getDownloadSpeed()));
        // Latitude and longitude are written only as a pair, so one without the other is dropped.
        if (record.getLatitude() != null && record.getLongitude() != null) {
            row.setLatitude(record.getLatitude());
            row.setLongitude(record.getLongitude());
        }
        if (record.getAddress() != null) {
            row.setAddress(record.getAddress());
        }
        if (record.getNetType() != null) {
            row.setNetType(record.getNetType());
        }
        if (record.getUseFlowByte() != null) {
            row.setUseFlowByte(record.getUseFlowByte());
        }
        if (record.getServerIp() != null) {
            row.setServerIp(record.getServerIp());
        }
        if (record.getInternalIp() != null) {
            row.setInternalIp(record.getInternalIp());
        }
        if (record.getExternalIp() != null) {
            row.setExternalIp(record.getExternalIp());
        }
        DbUtils.updateRecordTables(row);
    }

    /**
     * A speed that was not measured (-1) is stored as 0.
     */
    private static long speed(Float bytesPerSecond) {
        // longValue truncates toward zero, so 1234.9 is stored as 1234. A value of -1.0 becomes -1
        // and then 0 through Math.max.
        return bytesPerSecond == null ? 0 : Math.max(0, bytesPerSecond.longValue());
    }

    /**
     * Every saved record, newest first.
     */
    public static List<Record> loadRecords(Context context) {
        List<Record> records = new ArrayList<>();
        for (com.bravidor.speedtestmaster.db.Record row : DbUtils.getRecordList(1, Integer.MAX_VALUE)) {
            Record record = new Record();
            record.setId(row.getId());
            record.setUid(row.getUid());
            record.setRank(row.getRank());
            record.setTime(row.getTime());
            // Latency and the two speeds are stored as whole numbers and only widened back to
            // float here. Fractions dropped by save stay lost, so a latency saved as 23.6 loads as
            // 24.0.
            record.setLatency(row.getLatency().floatValue());
            record.setUploadSpeed(row.getUploadSpeed().floatValue());
            record.setDownloadSpeed(row.getDownloadSpeed().floatValue());
            record.setLatitude(row.getLatitude());
            record.setLongitude(row.getLongitude());
            record.setAddress(row.getAddress());
            record.setNetType(row.getNetType());
            record.setUseFlowByte(row.getUseFlowByte());
            record.setServerIp(row.getServerIp());
            record.setInternalIp(row.getInternalIp());
            record.setExternalIp(row.getExternalIp());
            records.add(record);
        }
        return records;
    }
}
