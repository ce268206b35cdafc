/*
 * Holds an iteration count, which the instance initializer starts at 1, plus fixed A and B
 * settings of +6 and -6 on three entries.
 */
package com.dornevia.falcon.interactivepersonalization.model;

public class RateSettings {
	private int iterations;
	private int[] firstSetting = new int[]{+6, +6, +6};
	private int[] secondSetting = new int[]{-6, -6, -6};

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public void setRate(Double o) {
		// the rate value is not stored
	}


	private int[] defaultSetting = new int[]{0, 0, 0};
	{
		iterations = 1;
	}

	/**
	 * Returns the array itself, so a caller's changes show up in this object.
	 */
	public int[] getFirstSetting() {
		return firstSetting;
	}

	public int[] getSecondSetting() {
		return secondSetting;
	}


	public void incrementIterations() {
		iterations++;
	}

	public int getIterations() {
		return iterations;
	}
}
