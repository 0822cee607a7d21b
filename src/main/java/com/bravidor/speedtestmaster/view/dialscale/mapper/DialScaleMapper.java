package com.bravidor.speedtestmaster.view.dialscale.mapper;

import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;

import java.util.List;

/**
 * Turns a speed into a needle angle. The marks of the dial are spread evenly over the needle's
 * 270°, and between two marks the angle is linear, so the needle points at the printed number.
 */
public class DialScaleMapper {
    /**
     * Needle angle of the last mark. 0 is the first mark, drawArc's 135° (lower left) in NeedleView
     * and ArcView; 270 is 405°, the lower right.
     */
    public static final float SWEEP_ANGLE = 270f;

    private static class Holder {
        private static final DialScaleMapper INSTANCE = new DialScaleMapper();
    }

    public static DialScaleMapper getInstance() {
        return Holder.INSTANCE;
    }

    private DialScaleMapper() {
    }

    /**
     * @param speed a speed in the current unit, on the scale selected in settings
     */
    public float speedToAngle(float speed) {
        int state = UnitStateFactory.getUnitState().getState();
        return speedToAngle(ScaleManager.getInstance().getStrategy(state).getScaleValues(), speed);
    }

    /**
     * Speeds below the first mark give 0; speeds above the last mark give 270, where the dial
     * shows the speed itself as its top (DialScaleView.setMaxScale).
     */
    public float speedToAngle(List<Integer> marks, float speed) {
        float step = SWEEP_ANGLE / (marks.size() - 1);
        if (speed <= marks.get(0)) {
            return 0;
        }
        for (int i = 1; i < marks.size(); i++) {
            int high = marks.get(i);
            if (speed < high) {
                int low = marks.get(i - 1);
                return step * (i - 1 + (speed - low) / (high - low));
            }
        }
        return SWEEP_ANGLE;
    }
}
