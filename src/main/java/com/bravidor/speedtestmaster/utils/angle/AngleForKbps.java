/*
 * Maps a Kbps speed to a dial angle from 0 to 270 degrees using a piecewise linear curve. Its six
 * segments each span 45 degrees, so low speeds take up more of the dial. The lazily created single
 * instance holds no state.
 */
package com.bravidor.speedtestmaster.utils.angle;

/**
 * 将单位为Kbps的速度转换为角度的类<br>
 * 此类是一个单例类<br>
 * <br>
 * 转换角度以仪表盘刻度区间来划分各区间<br>
 * 每个区间其实对应各角度数，此因在于将角度与速度相联起来，参照系是这样的：<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;取0Kbps则角度为0<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取100Kbps时角度为45.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取200Kbps时角度为90.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取500Kbps时角度为135.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取1000Kbps时角度为180.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取3000Kbps时角度为225.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取5000Kbps时角度为270.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则角度最高为270度，最低为0度<br>
 * <br>
 */
public class AngleForKbps implements Angle {
	private static AngleForKbps instance;

	private AngleForKbps() {
	}

	public static AngleForKbps getInstance() {
		if (instance == null) {
			instance = new AngleForKbps();
		}
		return instance;
	}

	/**
	 * 根据给定的以Kbps为单位的速度参数，此函数返回对应角度<br>
	 * 此函数将速度区间分为以下六个区间：<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间一：speed <= 100Kbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间二：100Kbps < speed <= 200Kbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间三：200Kbps < speed <= 500Kbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间四：500Kbps < speed <= 1000Kbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间五：1000Kbps < speed <= 3000Kbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间六：3000Kbps < speed <= 5000Kbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;在对应区间将给定的速度转换为0至270的角度<br>
	 * 
	 * @param speedKbps
	 *            以Kbps为单位时的速度
	 * 
	 * @return 可用于仪表盘显示当前速度的角度
	 */
	@Override
	public float toAngle(float speedKbps) {
		float angle = 0.0F;
		// Slope 45/100. Negative speeds also land here and give negative angles, for example -10
		// gives -4.5.
		if (speedKbps <= 100.0F) {
			angle = 0.45F * (speedKbps) + 0.0F;
		} else if (speedKbps > 100.0 && speedKbps <= 200.0F) {
			angle = 0.45F * (speedKbps - 100.0F) + 45.0F;
		} else if (speedKbps > 200.0F && speedKbps <= 500.0F) {
			// Slope 45/300 = 0.15, so 300 Kbps gives 0.15 * 100 + 90 = 105 degrees.
			angle = 0.15F * (speedKbps - 200.0F) + 90.0F;
		} else if (speedKbps > 500.0F && speedKbps <= 1000.0F) {
			// Slope 45/500 = 0.09, so 750 Kbps gives 22.5 + 135 = 157.5 degrees.
			angle = 0.09F * (speedKbps - 500.0F) + 135.0F;
		} else if (speedKbps > 1000.0F && speedKbps <= 3000.0F) {
			// Slope 45/2000 = 0.0225, so 2000 Kbps gives 22.5 + 180 = 202.5 degrees.
			angle = 0.0225F * (speedKbps - 1000.0F) + 180.0F;
		} else if (speedKbps > 3000.0F && speedKbps <= 5000.0F) {
			// This segment is also 2000 Kbps wide, so it keeps the same slope; 4000 Kbps gives
			// 247.5 degrees.
			angle = 0.0225F * (speedKbps - 3000.0F) + 225.0F;
		} else if (speedKbps > 5000.0F) {
			// Every speed above 5000 Kbps pins the needle at 270.
			angle = 270.0F;
		}
		// A NaN input matches no comparison and returns the initial 0.
		return angle;
	}
}
