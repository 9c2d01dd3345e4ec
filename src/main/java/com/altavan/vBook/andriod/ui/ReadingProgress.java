/*
 * Mutable holder for reading-state values: source length, a percentage, a battery level and a
 * time-out end.
 */
package com.altavan.vBook.andriod.ui;

public class ReadingProgress {

	private int sourceLength;
	private int percent, batteryLevel;
	/**
	 * Stays -1 until setTimeOutEnd is called.
	 */
	private long timeOutEnd = -1;

	public ReadingProgress() {
		super();
	}

	public int getSourceLength() {
		return sourceLength;
	}

	public void setSourceLength(int sourceLength) {
		this.sourceLength = sourceLength;
	}

	public void setTimeOutEnd(long timeOutEnd) {
		this.timeOutEnd = timeOutEnd;
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * Clamps to 0..100, e.g. -5 stores 0 and 130 stores 100.
	 */
	public void setPercent(int percent) {
		if (percent < 0) {
			percent = 0;
		}
		this.percent = percent > 100 ? 100 : percent;
	}

	public long getTimeOutEnd() {
		return timeOutEnd;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

}
