/*
 * Robolectric tests that drive the main menu through AppDriver. Each menu button must switch the
 * activity to its screen state, and Back must bring it back to the menu state; a last Back on the
 * menu finishes the activity. A second test checks that the FaceBookButton starts a view intent
 * while a network is present, and starts nothing but shows a toast once the active network is
 * cleared.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The menu, its buttons and Back on the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void eachButtonOpensItsScreenAndBackLeaves() {
		AppDriver app = AppDriver.inMenu();
		// A fresh menu is expected to hide the resume button.
		assertEquals(View.INVISIBLE, app.view(R.id.MenuResumeGameButton).getVisibility());
		// Each row pairs a button id with the state it must reach. The loop returns to the menu
		// between rows, so every click starts from the same state.
		int[][] buttons = { { R.id.MenuNewGameButton, MainActivity.ACTIVITY_STATE_NEWGAME }, { R.id.InfoButton, MainActivity.ACTIVITY_STATE_HELP },
				{ R.id.HiscoresButton, MainActivity.ACTIVITY_STATE_HIGHSCORE }, { R.id.OptionsButton, MainActivity.ACTIVITY_STATE_OPTIONS } };
		for (int[] button : buttons) {
			app.click(button[0]);
			app.waitForState(button[1], 2000);
			app.back();
			app.waitForState(MainActivity.ACTIVITY_STATE_MENU, 2000);
		}
		// Back on the menu itself finishes the activity, unlike Back on the screens above.
		app.back();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void facebookOpensTheLinkOnlyWithANetwork() {
		AppDriver app = AppDriver.inMenu();
		app.click(R.id.FaceBookButton);
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://goto.vendor.example/fb-vendor/Kniffel-Lite", intent.getDataString());

		// Clearing the active network on the connectivity shadow makes the app see no connection
		// for the second click.
		shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.click(R.id.FaceBookButton);
		// getNextStartedActivity already removed the first click's intent, so null here means the
		// second click started nothing.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}
}
