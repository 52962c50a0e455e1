/*
 * Robolectric tests of the screens around the game. They cover the high-score list filled from
 * GameView's arrays, the options checkboxes that write straight into GameView and MainActivity
 * fields, and the help text. They also check that Back returns to the menu from the game, ranking
 * and buy-full-version screens. Fields are set and read directly, with private activity fields
 * going through AppDriver.field.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** High scores, options, help and the Back key on each screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void highScoresShowTheTopTenWithTheLastGameGreyed() {
		AppDriver app = AppDriver.inMenu();
		GameView view = app.gameView();
		// The arrays are filled before the list is opened, so the screen must read them when it is
		// shown.
		view.gameHigscoreNames[0] = "Anna";
		view.gameHigscorePoints[0] = 250;
		view.gameHigscoreNames[1] = "Bert";
		view.gameHigscorePoints[1] = 200;
		// Marking entry 1 as the last game turns its name and points light grey instead of white.
		view.gameHigscoreLast[1] = true;
		app.clickTo(R.id.HiscoresButton, MainActivity.ACTIVITY_STATE_HIGHSCORE);
		TextView first = app.view(R.id.HighScoresNameTextView0);
		TextView second = app.view(R.id.HighScoresNameTextView1);
		// Names are shown with their one-based rank, so index 0 reads "1. Anna".
		assertEquals("1. Anna", first.getText().toString());
		assertEquals("250", ((TextView) app.view(R.id.HighScoresPointsTextView0)).getText().toString());
		assertEquals("2. Bert", second.getText().toString());
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		assertEquals(Color.LTGRAY, second.getCurrentTextColor());
		assertEquals(Color.LTGRAY, ((TextView) app.view(R.id.HighScoresPointsTextView1)).getCurrentTextColor());
		// The Next button stays hidden when the list is opened from the menu.
		assertEquals(View.INVISIBLE, app.view(R.id.HighScoresNextButton).getVisibility());
		app.clickTo(R.id.HighScoresBackButton, MainActivity.ACTIVITY_STATE_MENU);
		// Leaving the list clears the last-game mark.
		assertFalse(view.gameHigscoreLast[1]);
	}

	@Test
	public void eachOptionTakesEffectAtOnce() {
		AppDriver app = AppDriver.inMenu();
		app.clickTo(R.id.OptionsButton, MainActivity.ACTIVITY_STATE_OPTIONS);
		GameView view = app.gameView();
		// Hints and auto-dice start from whatever the GameView holds, so only the flip is checked.
		boolean hints = view.optionsHintsOn;
		boolean autoDice = view.optionsAutodiceOn;
		app.click(R.id.OptionsHintsCheckBox);
		assertEquals(!hints, view.optionsHintsOn);
		app.click(R.id.OptionsAutoDiceCheckBox);
		assertEquals(!autoDice, view.optionsAutodiceOn);
		// Music and sound are expected off here, so one click turns each on.
		app.click(R.id.OptionsMusicCheckBox);
		assertTrue((Boolean) AppDriver.field(app.activity, "musicEnabled"));
		app.click(R.id.OptionsSoundCheckBox);
		assertTrue((Boolean) AppDriver.field(app.activity, "soundEnabled"));
		Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrations start on. Turning them off must stop any vibration, and turning them on again
		// must vibrate.
		assertTrue(((CheckBox) app.view(R.id.OptionsVibrationsCheckBox)).isChecked());
		app.click(R.id.OptionsVibrationsCheckBox);
		assertFalse((Boolean) AppDriver.field(app.activity, "vibrationsEnabled"));
		assertFalse(shadowOf(vibrator).isVibrating());
		app.click(R.id.OptionsVibrationsCheckBox);
		assertTrue(shadowOf(vibrator).isVibrating());
		app.clickTo(R.id.OptionsBackButton, MainActivity.ACTIVITY_STATE_MENU);
	}

	@Test
	public void helpShowsTheTextAndTheVersion() {
		AppDriver app = AppDriver.inMenu();
		app.clickTo(R.id.InfoButton, MainActivity.ACTIVITY_STATE_HELP);
		// The help text must be the string resource unchanged.
		assertEquals(app.activity.getString(R.string.help_text), ((TextView) app.view(R.id.HelpTextView)).getText().toString());
		assertEquals("v1.0", ((TextView) app.view(R.id.HelpVersionTextView)).getText().toString());
		app.clickTo(R.id.HelpBackButton, MainActivity.ACTIVITY_STATE_MENU);
	}

	@Test
	public void backKeyReturnsToTheMenuFromTheGameScreens() {
		AppDriver app = AppDriver.inMenu();
		app.clickTo(R.id.MenuNewGameButton, MainActivity.ACTIVITY_STATE_NEWGAME);
		// click, not clickTo, so there is no wait for the game state; the loop sets each state
		// itself.
		app.click(R.id.NewGameNextButton);
		// Back on each of these screens returns to the menu, and unlike Back on the menu, none of
		// them finishes the activity.
		int[] states = { MainActivity.ACTIVITY_STATE_GAME, MainActivity.ACTIVITY_STATE_GAME_RANKING, MainActivity.ACTIVITY_STATE_BUY_FULL_VERSION };
		for (int state : states) {
			app.activity.setState(state);
			app.waitForState(state, 2000);
			app.back();
			app.waitForState(MainActivity.ACTIVITY_STATE_MENU, 2000);
		}
		assertFalse(app.activity.isFinishing());
	}
}
