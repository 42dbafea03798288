package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API (not served by any registry): the phone's backlight.
 * MicroEmulator has no backlight, so this only keeps the call the game makes.
 */
public class DeviceControl {
	/**
	 * Empty here; Nokia's sets light num to level.
	 */
	public static void setLights(int num, int level) {
	}
}
