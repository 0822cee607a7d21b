/*
 * Receives the records converted from a finished query; RecordExporter uses it to start writing
 * the CSV.
 */
package com.bravidor.speedtestmaster.sync;

import com.bravidor.speedtestmaster.db.Record;

import java.util.List;

public interface RecordsCallback {

    void onRecordsLoaded(List<Record> records);
}
