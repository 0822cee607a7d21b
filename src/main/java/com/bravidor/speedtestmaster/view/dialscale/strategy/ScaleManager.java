/*
 * Holds one ScaleStrategy per unit-state id and the chosen dial scale, which every strategy reads
 * through this singleton and which is persisted in shared preferences under the key "scale". The
 * instance is built on the first getInstance call. Its constructor restores the saved scale, or
 * else takes the default of the strategy for the current unit state. setSelectedScale writes the
 * preference before updating the field.
 */
package com.bravidor.speedtestmaster.view.dialscale.strategy;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

public class ScaleManager {
    private SparseArray<ScaleStrategy> strategies = new SparseArray<ScaleStrategy>() {
        {
            put(UnitState.UNIT_STATE_MBPS, new MediumScaleStrategy());
            put(UnitState.UNIT_STATE_MBS, new NarrowScaleStrategy());
            put(UnitState.UNIT_STATE_KBPS, new WideScaleStrategy());
            put(4, new FixedScaleStrategy());
        }
    };

    private int selectedScale;

    private static class Holder {
        private static final ScaleManager INSTANCE = new ScaleManager();
    }

    /**
     * Holder class loading defers construction, and so the preference read, until the first call
     * here.
     */
    public static ScaleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取对应 stateId 的策略.
     *
     * @param stateId 单位状态id. see {@link UnitStateFactory#getUnitState()}
     */
    public ScaleStrategy getStrategy(@NonNull int stateId) {
        // An id with no registered strategy returns null.
        return strategies.get(stateId);
    }

    public int getSelectedScale() {
        return selectedScale;
    }

    public void setSelectedScale(int selectedScale) {
        BaseSharedPreferencesUtil.putLong("scale", selectedScale);
        this.selectedScale = selectedScale;
    }


    private ScaleManager() {
        if (BaseSharedPreferencesUtil.contains("scale")) {
            // 尝试使用已经保存好的 scale
            long lastScale = BaseSharedPreferencesUtil.getLong("scale", -1);
            // Only a positive saved value counts; a stored 0 or the -1 fallback leaves the field
            // at 0 and drops through to the default.
            if (lastScale > 0)
                selectedScale = (int) lastScale;
        }
        // 使用默认的 scale
        if (selectedScale <= 0) {
            ScaleStrategy strategy = getStrategy(UnitStateFactory.getUnitState().getState());
            selectedScale = strategy.getDefaultScale();
        }
    }
}
