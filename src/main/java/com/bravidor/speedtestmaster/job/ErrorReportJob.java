/*
 * Declares an empty subclass of a that adds no fields or behaviour of its own.
 */
package com.bravidor.speedtestmaster.job;

import com.birbit.android.jobqueue.a;

public class ErrorReportJob extends a {
}
