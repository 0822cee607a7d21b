package com.bravidor.speedtestmaster.snatch;

/**
 * SnatchTicketActivity's test page: the old main screen's test page, whose shown result ends the
 * ticket-snatch screen with its session.
 */
public class SpeedTestFragment extends com.bravidor.speedtestmaster.fragment.SpeedTestFragment {

    @Override
    public void onShowResult() {
        if (getActivity() instanceof SnatchTicketActivity) {
            ((SnatchTicketActivity) getActivity()).finishWithSession();
        }
    }
}
