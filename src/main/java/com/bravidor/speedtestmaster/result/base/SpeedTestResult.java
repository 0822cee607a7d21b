/*
 * Bundles a stored Record with the outcome flags of a speed test and a TestResultSource, which is
 * HOME or HISTORY. Instances are made only through the nested Builder, whose fields are copied
 * once by the private constructor. For Parcelable transport, writeToParcel writes the record, then
 * the passed byte, then the source ordinal, then the network-switched byte, and the Parcel
 * constructor reads them back in exactly that order. Changing one side without the other shifts
 * every later field.
 */
package com.bravidor.speedtestmaster.result.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravidor.speedtestmaster.db.Record;

public class SpeedTestResult implements Parcelable {
    private Record record;
    private boolean passed;
    private TestResultSource source;
    private boolean networkSwitched;

    private SpeedTestResult(Builder builder) {
        record = builder.record;
        passed = builder.passed;
        source = builder.source;
        networkSwitched = builder.networkSwitched;
    }

    public Record getRecord() {
        return record;
    }

    public TestResultSource getSource() {
        return source;
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isNetworkSwitched() {
        return networkSwitched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The record goes through its own Parcelable code, and a null record is written as null.
        dest.writeParcelable(this.record, flags);
        dest.writeByte((byte) (this.passed ? 1 : 0));
        // An unset source is null here and makes ordinal() throw NullPointerException, so callers
        // must set the source on the Builder before parceling.
        dest.writeInt(this.source.ordinal());
        dest.writeByte((byte) (this.networkSwitched ? 1 : 0));
    }

    protected SpeedTestResult(Parcel in) {
        // Record's class loader is passed so the Record class can be resolved when the parcel is
        // read in another component.
        this.record = in.readParcelable(Record.class.getClassLoader());
        this.passed = in.readByte() != 0;
        this.source = TestResultSource.fromOrdinal(in.readInt());
        this.networkSwitched = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SpeedTestResult> CREATOR = new Parcelable.Creator<SpeedTestResult>() {
        @Override
        public SpeedTestResult createFromParcel(Parcel source) {
            return new SpeedTestResult(source);
        }

        @Override
        public SpeedTestResult[] newArray(int size) {
            return new SpeedTestResult[size];
        }
    };


    /**
     * Booleans that are never set stay false, and the record and source stay null. Each build()
     * call makes a new result from the current builder fields, so one builder can produce several
     * results.
     */
    public static class Builder {
        private Record record;
        private boolean passed;
        private TestResultSource source;
        private boolean networkSwitched;

        public Builder() {
        }

        public SpeedTestResult build() {
            return new SpeedTestResult(this);
        }


        public Builder setPassed(boolean passed) {
            this.passed = passed;
            return this;
        }

        public Builder setNetworkSwitched(boolean networkSwitched) {
            this.networkSwitched = networkSwitched;
            return this;
        }


        public Builder setRecord(Record record) {
            this.record = record;
            return this;
        }

        public Builder setSource(TestResultSource source) {
            this.source = source;
            return this;
        }
    }
}
