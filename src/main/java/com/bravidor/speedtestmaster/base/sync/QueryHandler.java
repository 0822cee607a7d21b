/*
 * Runs a content query on AsyncQueryHandler's worker thread. When it completes, the cursor is
 * turned into records with DbUtils and the list is passed to the callback given at construction;
 * the token and cookie are ignored.
 */
package com.bravidor.speedtestmaster.base.sync;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;

import java.util.List;

public class QueryHandler extends AsyncQueryHandler {

    private QueryCallBack queryCallBack;

    public QueryHandler(ContentResolver resolver, QueryCallBack queryCallBack) {
        super(resolver);
        this.queryCallBack = queryCallBack;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        List<Record> records = DbUtils.getRecords(cursor);
        queryCallBack.onNext(records);
    }

}
