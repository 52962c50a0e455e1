package com.garrolia.kniffel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vendor.VendorServer;

/**
 * The app's start (not a test of the suite): launches MainActivity in Robolectric with the vendor server's
 * stand-in, lets it run through intro and brand to the sound question, and writes a PNG of each screen.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		VendorServer.start();
		AppDriver app = new AppDriver();
		int[] states = { MainActivity.ACTIVITY_STATE_INTRO, MainActivity.ACTIVITY_STATE_BRAND, MainActivity.ACTIVITY_STATE_SOUNDQUESTION };
		String[] names = { "intro", "brand", "sound_question" };
		for (int i = 0; i < states.length; i++) {
			app.waitForState(states[i], 10000);
			System.out.println("screen " + names[i] + ": " + app.screenshot(names[i]));
		}
	}
}
