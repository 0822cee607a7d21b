/*
 * Base for the display units. Each subclass persists its own code, supplies a gauge angle,
 * formatter, scale maximum and unit label, and converts speed strings given in another unit's code
 * into its own unit.
 */
package com.bravidor.speedtestmaster.setting.unit;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.utils.angle.Angle;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;

public abstract class UnitState {
    /**
     * saveState stores these codes and UnitStateFactory reads them back, so changing a value would
     * remap users' saved preferences.
     */
    public static final int UNIT_STATE_KBPS = 1;
    public static final int UNIT_STATE_MBPS = 2;
    public static final int UNIT_STATE_MBS = 3;

    /**
     * 设置当前单位
     */
    public abstract void saveState(SettingContext settingContext);

    /**
     * 获得当前配置状态
     */
    public abstract int getState();

    /**
     * 根据不同单位状态，获得对应的角度
     */
    public abstract Angle getAngle();

    /**
     * 获得单位对应的刻度个数，最大值
     */
    public abstract int getMaxScale();


    /**
     * 获得不同格式的速度
     */
    public abstract SpeedFormatter getSpeedFormatter();

    /**
     * 单位符号
     */
    public abstract String getUnitName();

    /**
     * 将以 currentUnit 为单位的速度转换成本单位的速度
     * @param currentUnit 速度原来的单位状态
     * @param speedWithoutUnit 不带单位的速度
     */
    public abstract String conversion(int currentUnit, String speedWithoutUnit);
}
