package com.obbetia.connect.SleepQuiet.app.eventbusentity;

/**
 * The device's battery level as it reports it (0..100).
 */
public class EventBusPostPower {
	private int power;

	public EventBusPostPower(int power) {
		this.power = power;
	}

	public int getPower() {
		return power;
	}
}
