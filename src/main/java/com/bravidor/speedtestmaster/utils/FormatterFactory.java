/*
 * Lazily creates one shared factory that hands out SpeedFormatter objects, chosen either from the
 * unit stored in settings (read through UnitStateFactory) or from a numeric unit code. Each call
 * builds a new formatter, and the factory keeps no state besides its single instance.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;

import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;

/**
 * 将速度按指定的单位进行格式化的工厂类<br>
 * 
 * 此类也是一个单例类<br>
 * <br>
 */
public class FormatterFactory {

	private static FormatterFactory instance;

	private static void ensureInstance() {
		if (instance == null) {
			instance = new FormatterFactory();
		}
	}

	public static FormatterFactory getInstance() {
		ensureInstance();
		return instance;
	}

	/**
	 * 根据已选的单位创建不同的格式化器
	 * 
	 * @return 负责将给定速度格式化为指定单位的格式化器
	 */
	public SpeedFormatter createFormatterForSettings(Context context) {

		SpeedFormatter formatter;

		// The unit is read on every call, so a settings change affects the next formatter created;
		// any state other than Kbps or Mbps falls back to Mbps.
		int unit = UnitStateFactory.getUnitState(context).getState();

		// 1 为Kbps，2 为Mbps
		if (unit == UnitState.UNIT_STATE_KBPS) {
			formatter = new SpeedFormatterForKbps();
		} else if (unit == UnitState.UNIT_STATE_MBPS) {
			formatter = new SpeedFormatterForMbps();
		} else {
			// 缺省的格式化器
			formatter = new SpeedFormatterForMbps();
		}
		return formatter;
	}
	
	/**
	 * 根据给定的单位类型创建不同的格式化器
	 * 
	 * @param unitType
	 * 			相应的单位类型代码
	 * 
	 * @return 负责将给定速度格式化为指定单位的格式化器
	 */
	public SpeedFormatter createFormatterByType(int unitType){
		
		// Codes 1, 2 and 3 give Kbps, Mbps and band formatters; any other code leaves this null
		// and returns it. The band formatter supports only formatSpeed.
		SpeedFormatter formatter = null;
		
		switch(unitType){
		
		case 1:
			formatter = new SpeedFormatterForKbps();
			break;
		case 2:
			formatter = new SpeedFormatterForMbps();
			break;
		case 3:
			formatter = new SpeedFormatterForBand();
			break;
		}
		
		return formatter;
	}
}
