package com.bravidor.speedtest.gui.activity;

/**
 * Ranks the result page's record (LoadRankTask) and shows how many tests it beat.
 */
class LoadRankRunnable implements Runnable {
    static final int MSG_RANK = 1;
    private final TestSpeedResultActivity activity;

    LoadRankRunnable(TestSpeedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadRankTask.fetch(activity.mRecord, (broke, total) ->
                activity.rankHandler.obtainMessage(MSG_RANK, broke, total).sendToTarget());
    }
}
