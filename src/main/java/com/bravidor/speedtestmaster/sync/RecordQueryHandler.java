/*
 * Runs a content provider query off the calling thread through AsyncQueryHandler. When the query
 * finishes, onQueryComplete runs on the thread that created the handler. It converts the cursor
 * with DbUtils.getRecords and passes the list to the RecordsCallback given at construction.
 */
package com.bravidor.speedtestmaster.sync;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;

import java.util.List;

public class RecordQueryHandler extends AsyncQueryHandler {

    private RecordsCallback callback;

    public RecordQueryHandler(ContentResolver cr, RecordsCallback callback) {
        super(cr);
        this.callback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        List<Record> list = DbUtils.getRecords(cursor);
        callback.onRecordsLoaded(list);
    }
}
