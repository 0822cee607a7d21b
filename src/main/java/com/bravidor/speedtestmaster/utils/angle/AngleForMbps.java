package com.bravidor.speedtestmaster.utils.angle;

/**
 * 将单位为Mbps的速度转换为角度的类<br>
 * 此类是一个单例类<br>
 * <br>
 * 转换角度以仪表盘刻度区间来划分各区间<br>
 * 每个区间其实对应各角度数，此因在于将角度与速度相联起来，参照系是这样的：<br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;取0Mbps则角度为0<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取1Mbps时角度为45.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取2Mbps时角度为90.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取5Mbps时角度为135.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取10Mbps时角度为180.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取30Mbps时角度为225.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则取50Mbps时角度为270.0F<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;则角度最高为270度，最低为0度<br>
 * <br>
 */
public class AngleForMbps implements Angle {
	private static AngleForMbps instance;

	private AngleForMbps() {
	}

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static AngleForMbps getInstance() {
		if (instance == null) {
			instance = new AngleForMbps();
		}
		return instance;
	}

	/**
	 * 根据给定的以Mbps为单位的速度参数，此函数返回对应角度<br>
	 * 此函数将速度区间分为以下六个区间：<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间一：speed <= 1Mbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间二：1Mbps < speed <= 2Mbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间三：2Mbps < speed <= 5Mbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间四：5Mbps < speed <= 10Mbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间五：10Mbps < speed <= 30Mbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;区间六：30Mbps < speed <= 50Mbps<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;在对应区间将给定的速度转换为0至270的角度<br>
	 * 
	 * @param speedMbps
	 *            以Mbps为单位时的速度
	 * 
	 * @return 可用于仪表盘显示当前速度的角度
	 */
	@Override
	public float toAngle(float speedMbps) {
		float angle = 0.0F;
		// Negative input lands here and gives a negative angle; NaN matches no branch and returns
		// 0.
		if (speedMbps <= 1.0F) {
			angle = 45F * (speedMbps) + 0.0F;
		} else if (speedMbps > 1.0F && speedMbps <= 2.0F) {
			angle = 45F * (speedMbps - 1.0F) + 45.0F;
		} else if (speedMbps > 2.0F && speedMbps <= 5.0F) {
			// Breakpoints are the Kbps ones divided by 1000, so 3 Mbps gives 15*1+90 = 105.
			angle = 15F * (speedMbps - 2.0F) + 90.0F;
		} else if (speedMbps > 5.0F && speedMbps <= 10.0F) {
			angle = 9F * (speedMbps - 5.0F) + 135.0F;
		} else if (speedMbps > 10.0F && speedMbps <= 30.0F) {
			// Example: 20 Mbps gives 2.25*10+180 = 202.5, the same angle as 20000 Kbps would lie
			// beyond.
			angle = 2.25F * (speedMbps - 10.0F) + 180.0F;
		} else if (speedMbps > 30.0F && speedMbps <= 50.0F) {
			angle = 2.25F * (speedMbps - 30.0F) + 225.0F;
		} else if (speedMbps > 50.0F) {
			// Speeds above 50 Mbps are held at the 270-degree end of the dial.
			angle = 270.0F;
		}
		return angle;
	}
}
