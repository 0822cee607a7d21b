/*
 * Receives the records QueryHandler loads once its asynchronous query finishes.
 */
package com.bravidor.speedtestmaster.history.sync;

import com.bravidor.speedtestmaster.db.Record;

import java.util.List;

public interface QueryCallBack {

    void onNext(List<Record> records);

}
