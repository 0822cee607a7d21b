/*
 * Supplies the ping screen's dial scale by taking strategy 4 from ScaleManager instead of the base
 * dial's scale. It lazily creates a UnitMbps unit state on first request and reuses it from then
 * on.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bravidor.speedtestmaster.base.unit.UnitMbps;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.view.dialscale.DialScaleView;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleStrategy;

public class PingDialScaleView extends DialScaleView {

    public PingDialScaleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected ScaleStrategy getScale() {
        return ScaleManager.getInstance().getStrategy(4);
    }

    /**
     * Creates the unit only when the inherited unitState is still null, so later calls return the
     * same instance.
     */
    protected UnitState getUnitState() {
        if (unitState == null) {
            unitState = new UnitMbps();
        }
        return unitState;
    }
}
