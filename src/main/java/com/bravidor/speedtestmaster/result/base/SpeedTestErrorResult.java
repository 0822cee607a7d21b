/*
 * Carries which test phase failed and whether the failure may be retried, and passes that pair
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order: the phase as a TestErrorSource ordinal int, then the retry flag as one byte.
 */
package com.bravidor.speedtestmaster.result.base;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedTestErrorResult implements Parcelable {
    private TestErrorSource source;
    private boolean retryable;

    public SpeedTestErrorResult(TestErrorSource source, boolean retryable) {
        this.source = source;
        this.retryable = retryable;
    }

    public TestErrorSource getSource() {
        return source;
    }

    public boolean isRetryable() {
        return retryable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The source must be set before parceling, because a null source throws
        // NullPointerException on ordinal().
        dest.writeInt(this.source.ordinal());
        dest.writeByte((byte) (this.retryable ? 1 : 0));
    }

    protected SpeedTestErrorResult(Parcel in) {
        // Reading back depends on TestErrorSource keeping its constant order, since only the
        // ordinal is stored.
        this.source = TestErrorSource.fromOrdinal(in.readInt());
        this.retryable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SpeedTestErrorResult> CREATOR = new Parcelable.Creator<SpeedTestErrorResult>() {
        @Override
        public SpeedTestErrorResult createFromParcel(Parcel source) {
            return new SpeedTestErrorResult(source);
        }

        @Override
        public SpeedTestErrorResult[] newArray(int size) {
            return new SpeedTestErrorResult[size];
        }
    };
}
