package com.bravidor.speedtestmaster.view.dialscale.manager;

import com.bravidor.speedtestmaster.view.dialscale.mapper.DialScaleMapper;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;

/**
 * Needle angles for the ping dial, which always shows the fixed scale (strategy 4), like
 * PingDialScaleView.
 */
public class DialScaleManager {

    private static class Holder {
        private static final DialScaleManager INSTANCE = new DialScaleManager();
    }

    public static DialScaleManager getInstance() {
        return Holder.INSTANCE;
    }

    private DialScaleManager() {
    }

    public float getAngle(int speed) {
        return DialScaleMapper.getInstance().speedToAngle(ScaleManager.getInstance().getStrategy(4).getScaleValues(), speed);
    }
}
