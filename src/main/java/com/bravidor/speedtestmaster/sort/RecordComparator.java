/*
 * Common type that lets the factory return any record ordering as a Comparator<Record>.
 */
package com.bravidor.speedtestmaster.sort;

import com.bravidor.speedtestmaster.db.Record;

import java.util.Comparator;

public abstract class RecordComparator implements Comparator<Record> {
}
