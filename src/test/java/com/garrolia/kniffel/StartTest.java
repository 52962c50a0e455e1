/*
 * Robolectric tests of start-up. They cover the timed intro and brand screens before the sound
 * question, the game view chosen by screen size, the sound toggle that sets music and sound, and
 * Back on the first screen. unlessHung catches the activity in ACTIVITY_STATE_CHANGE_STATE, after
 * a timer has queued the next screen but before it is shown. The test then checks that regaining
 * focus or pausing at that moment moves on to the queued screen at once.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.CheckBox;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start-up, the sound question and the Back key of the first screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void introThenBrandThenSoundQuestionWhileTheGameViewIsMade() {
		AppDriver app = new AppDriver();
		app.waitForState(MainActivity.ACTIVITY_STATE_INTRO, 2000);
		// Timing starts once the intro is shown; the sound question must come no sooner than 3.5 s
		// later.
		long start = System.currentTimeMillis();
		app.waitForState(MainActivity.ACTIVITY_STATE_BRAND, 5000);
		// The game view exists by the brand screen, and on a default-size screen it is the SD one.
		assertTrue(app.gameView() instanceof GameViewSD);
		assertFalse(app.gameView() instanceof GameViewHD);
		app.waitForState(MainActivity.ACTIVITY_STATE_SOUNDQUESTION, 5000);
		assertTrue(System.currentTimeMillis() - start >= 3500);
		assertNotNull(app.view(R.id.SoundQuestionNextButton));
	}

	@Test
	public void regainingFocusOrLeavingWhileTheNextScreenIsQueuedGoesOnToIt() throws Exception {
		AppDriver app = new AppDriver();
		app.waitForState(MainActivity.ACTIVITY_STATE_INTRO, 2000);
		// Regaining focus while the brand screen is queued must show it at once.
		unlessHung(app, () -> app.activity.onWindowFocusChanged(true));
		assertEquals(MainActivity.ACTIVITY_STATE_BRAND, app.state());
		// Pausing while the sound question is queued moves to it and saves kniffel.cfg in the
		// files directory.
		unlessHung(app, app.controller::pause);
		assertEquals(MainActivity.ACTIVITY_STATE_SOUNDQUESTION, app.state());
		assertTrue(app.activity.getFileStreamPath("kniffel.cfg").exists());
	}

	/** Once the screen's timer has queued the next screen (the main looper not run), runs step; a hang is broken after 3 s. */
	private static void unlessHung(AppDriver app, Runnable step) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 5 ms, for up to 5 s, until a timer has put the activity into the
		// change-state phase.
		while (app.state() != MainActivity.ACTIVITY_STATE_CHANGE_STATE) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		// The watchdog holds the activity's monitor while it rewrites the private activityState to
		// ACTIVITY_STATE_NONE. The state the caller then checks is wrong, so the test fails
		// instead of hanging.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(3000);
				synchronized (app.activity) {
					Field state = MainActivity.class.getDeclaredField("activityState");
					state.setAccessible(true);
					state.setInt(app.activity, MainActivity.ACTIVITY_STATE_NONE);
				}
			} catch (InterruptedException | ReflectiveOperationException e) {
			}
		});
		watchdog.start();
		step.run();
		// Interrupting ends the sleep when step returns in time. The catch swallows the interrupt,
		// so the state is left alone.
		watchdog.interrupt();
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xlargeScreenGetsTheHdGameView() {
		assertTrue(AppDriver.started().gameView() instanceof GameViewHD);
	}

	@Test
	public void soundButtonTogglesAndNextOpensTheMenuWithSoundToMatch() {
		AppDriver app = AppDriver.started();
		Button sound = app.view(R.id.SoundQuestionSoundButton);
		// The colour of the current background drawable tells on from off.
		int on = color(sound);
		app.click(R.id.SoundQuestionSoundButton);
		int off = color(sound);
		assertTrue(on != off);
		app.click(R.id.SoundQuestionSoundButton);
		assertEquals(on, color(sound));
		// Three clicks leave sound off, so Next must open the menu with music and sound unchecked.
		// A fresh start left untouched must give both checked.
		app.click(R.id.SoundQuestionSoundButton);
		assertNextLeadsToSound(app, false);
		assertNextLeadsToSound(AppDriver.started(), true);
	}

	private static void assertNextLeadsToSound(AppDriver app, boolean on) {
		app.clickTo(R.id.SoundQuestionNextButton, MainActivity.ACTIVITY_STATE_MENU);
		app.clickTo(R.id.OptionsButton, MainActivity.ACTIVITY_STATE_OPTIONS);
		assertEquals(on, ((CheckBox) app.view(R.id.OptionsMusicCheckBox)).isChecked());
		assertEquals(on, ((CheckBox) app.view(R.id.OptionsSoundCheckBox)).isChecked());
	}

	@Test
	public void backOnTheSoundQuestionLeavesTheApp() {
		AppDriver app = AppDriver.started();
		// Back on the sound question finishes the activity.
		app.back();
		assertTrue(app.activity.isFinishing());
	}

	private static int color(Button button) {
		// Casts the current background drawable to GradientDrawable, so any other drawable type
		// throws ClassCastException.
		return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
	}
}
