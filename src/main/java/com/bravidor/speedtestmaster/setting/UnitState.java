/*
 * Base for speed-unit settings: each one stores its id through apply and supplies a SpeedFormatter
 * and an Angle for its unit.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.Angle;
import com.bravidor.speedtestmaster.utils.SpeedFormatter;

public abstract class UnitState {

    public abstract void apply(SettingContext ctx);

    public abstract SpeedFormatter createSpeedFormatter();

    public abstract Angle createAngle();

    public abstract int getId();
}
