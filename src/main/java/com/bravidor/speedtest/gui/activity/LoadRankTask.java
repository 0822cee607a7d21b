/*
 * run ranks the fragment's current record with no listener, while the static fetch takes any
 * record and an optional listener. fetch first fills in the location, then builds the request. On
 * a usable reply it stores the rank and saves the record, and only then notifies the listener.
 */
package com.bravidor.speedtest.gui.activity;

import android.location.Location;

import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.bean.RecordStore;
import com.bravidor.speedtest.core.LocationTracker;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.bean.Rank;
import com.bravidor.speedtestmaster.bean.RankRequestBody;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ranks the test screen's record among all tests at the backend (the app's rank service) and
 * saves the record with its rank and location.
 */
class LoadRankTask implements Runnable {
    /**
     * Called with the raw beaten count and the total from the reply, after the record has been
     * saved.
     */
    interface RankListener {
        void onRank(int broke, int total);
    }

    private final TestSpeedFragment fragment;

    LoadRankTask(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fetch(fragment.record, null);
    }

    /**
     * The rank is in per mille of the tests this one beat, as the app keeps it.
     */
    static void fetch(Record record, RankListener listener) {
        // Records with no measured download speed, or with a negative one, are not ranked.
        if (record == null || record.getDownloadSpeed() == null || record.getDownloadSpeed() < 0) {
            return;
        }
        Location location = LocationTracker.getInstance().getLocation();
        // With no location fix, the record keeps whatever coordinates it already had.
        if (location != null) {
            record.setLatitude(location.getLatitude());
            record.setLongitude(location.getLongitude());
        }
        RankRequestBody body = new RankRequestBody();
        body.setAppUuid(SpeedTestUtils.getUuid());
        // A missing network type is sent as 0.
        body.setNetworking(record.getNetType() == null ? 0 : record.getNetType());
        body.setSpeed(record.getDownloadSpeed().longValue());
        // A negative upload speed is sent as 0.
        body.setUploadSpeed(Math.max(0, record.getUploadSpeed().longValue()));
        ApiRepository.getInstance().fetchRank(body, new Callback<Rank>() {
            @Override
            public void onResponse(Call<Rank> call, Response<Rank> response) {
                Rank rank = response.body();
                // A missing body, or a total of zero, would divide by zero below, so nothing is
                // saved.
                if (rank == null || rank.getTotal() <= 0) {
                    return;
                }
                // Per mille: for example, 750 beaten of 1,000 gives 750*1000/1000 = 750. The long
                // product avoids int overflow for large counts.
                record.setRank((int) (rank.getBroke() * 1000L / rank.getTotal()));
                RecordStore.save(record);
                if (listener != null) {
                    listener.onRank(rank.getBroke(), rank.getTotal());
                }
            }

            @Override
            public void onFailure(Call<Rank> call, Throwable t) {
                LogUtil.d("LoadRankTask", "rank failed: " + t);
            }
        });
    }
}
