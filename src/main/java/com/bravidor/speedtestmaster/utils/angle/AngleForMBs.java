package com.bravidor.speedtestmaster.utils.angle;

/**
 * Maps a speed in MB/s to a dial angle of 0 to 270 degrees over the marks of the MB/s dial
 * (view/dialscale/MBsScale: 0, 1, 2, 3, 4, 5, 8, 15, 25), each of the eight gaps taking the
 * same angle. Written for setting/unit/UnitMBs.
 */
public class AngleForMBs implements Angle {
	private static final float[] MARKS = {0F, 1F, 2F, 3F, 4F, 5F, 8F, 15F, 25F};
	private static AngleForMBs instance;

	private AngleForMBs() {
	}

	public static AngleForMBs getInstance() {
		if (instance == null) {
			instance = new AngleForMBs();
		}
		return instance;
	}

	@Override
	public float toAngle(float speedMBs) {
		float step = 270.0F / (MARKS.length - 1);
		for (int i = 1; i < MARKS.length; i++) {
			if (speedMBs <= MARKS[i]) {
				return step * (i - 1 + (speedMBs - MARKS[i - 1]) / (MARKS[i] - MARKS[i - 1]));
			}
		}
		return 270.0F;
	}
}
