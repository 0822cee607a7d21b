/*
 * Parcelable carrier for one snatch-ticket attempt: the speed-test Record, trip names, a rank and
 * an extra score. SnatchTicketActivity fills it and returns it as a result extra.
 * SnatchTicketWebActivity reads it back through CREATOR to compute the success rate.
 */
package com.bravidor.speedtestmaster.snatch;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravidor.speedtestmaster.db.Record;

import java.util.List;

public class SnatchTicketSession implements Parcelable {

    public static final String TAG = SnatchTicketSession.class.getSimpleName();

    private Record record;
    private List<String> tripNames;
    /**
     * Primitive int, so an unset rank reads as 0.
     */
    private int rank;
    private double extraScore;

    public SnatchTicketSession() {
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public Record getRecord() {
        return record;
    }

    public List<String> getTripNames() {
        return tripNames;
    }

    public void setTripNames(List<String> tripNames) {
        this.tripNames = tripNames;
    }

    /**
     * Autoboxed on return; setRank unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setExtraScore(double extraScore) {
        this.extraScore = extraScore;
    }

    public double getExtraScore() {
        return extraScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly: record, tripNames, rank,
        // extraScore.
        dest.writeParcelable(this.record, flags);
        dest.writeStringList(this.tripNames);
        dest.writeInt(this.rank);
        dest.writeDouble(this.extraScore);
    }

    protected SnatchTicketSession(Parcel in) {
        // Record's class loader is needed to rebuild the nested Parcelable.
        this.record = in.readParcelable(Record.class.getClassLoader());
        this.tripNames = in.createStringArrayList();
        this.rank = in.readInt();
        this.extraScore = in.readDouble();
    }

    public static final Creator<SnatchTicketSession> CREATOR = new Creator<SnatchTicketSession>() {
        @Override
        public SnatchTicketSession createFromParcel(Parcel source) {
            return new SnatchTicketSession(source);
        }

        @Override
        public SnatchTicketSession[] newArray(int size) {
            return new SnatchTicketSession[size];
        }
    };
}
