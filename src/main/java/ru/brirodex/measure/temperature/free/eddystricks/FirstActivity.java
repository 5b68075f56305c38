/*
 * Holds only a public static flag that any code can change at runtime.
 */
package ru.brirodex.measure.temperature.free.eddystricks;

public class FirstActivity {

	/**
	 * When set, the "more apps" menu item opens the store's page of this publisher.
	 */
	public static boolean enabled = true;
}
