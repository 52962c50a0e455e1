/*
 * Robolectric tests of the new-game screen, reached from the menu. They cover the player and
 * opponent counters and the eight name fields these show, the locking of controls while a name is
 * edited, the Back and Next buttons, and a player name that turns the cheat on. State is read both
 * from the views and from public fields of the GameView that AppDriver returns.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new-game screen. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	/**
	 * Name fields in screen order. assertCounts treats the first players+opponents of them as
	 * shown, players first.
	 */
	private static final int[] FIELDS = { R.id.NewGameEditText0, R.id.NewGameEditText1, R.id.NewGameEditText2, R.id.NewGameEditText3,
			R.id.NewGameEditText4, R.id.NewGameEditText5, R.id.NewGameEditText6, R.id.NewGameEditText7 };

	/**
	 * Opens the new-game screen from a fresh menu and waits until its state is reached.
	 */
	private static AppDriver newGame() {
		AppDriver app = AppDriver.inMenu();
		app.clickTo(R.id.MenuNewGameButton, MainActivity.ACTIVITY_STATE_NEWGAME);
		return app;
	}

	@Test
	public void playersAndOpponentsStayInTheirRangesAndEightInAll() {
		AppDriver app = newGame();
		// Nine clicks go past any limit; players stop at eight while opponents stay at zero.
		for (int i = 0; i < 9; i++)
			app.click(R.id.NewGameIncreasePlayersButton);
		assertCounts(app, 8, 0);
		// Decreasing opponents below zero is ignored.
		app.click(R.id.NewGameDecreaseOpponentsButton);
		assertCounts(app, 8, 0);
		// With eight in all, adding an opponent takes a player away, so 8+0 becomes 7+1 and the
		// total stays eight.
		app.click(R.id.NewGameIncreaseOpponentsButton);
		assertCounts(app, 7, 1);
		// Nine more clicks move players down only to one, giving 1+7.
		for (int i = 0; i < 9; i++)
			app.click(R.id.NewGameIncreaseOpponentsButton);
		assertCounts(app, 1, 7);
		// Players cannot drop below one.
		app.click(R.id.NewGameDecreasePlayersButton);
		assertCounts(app, 1, 7);
		// Two fewer opponents leave 1+5. Since the total is now below eight, one more player gives
		// 2+5.
		app.click(R.id.NewGameDecreaseOpponentsButton);
		app.click(R.id.NewGameDecreaseOpponentsButton);
		app.click(R.id.NewGameIncreasePlayersButton);
		assertCounts(app, 2, 5);
	}

	private static void assertCounts(AppDriver app, int players, int opponents) {
		assertEquals(Integer.toString(players), ((TextView) app.view(R.id.NewGameNumberOfPlayersTextView)).getText().toString());
		assertEquals(Integer.toString(opponents), ((TextView) app.view(R.id.NewGameNumberOfOpponentsTextView)).getText().toString());
		// Fields past players+opponents are hidden, and of the shown ones players are black and
		// opponents grey. For 2+5, fields 0 and 1 are black, fields 2 to 6 are grey and field 7 is
		// hidden.
		for (int i = 0; i < 8; i++) {
			EditText field = app.view(FIELDS[i]);
			assertEquals(i < players + opponents ? View.VISIBLE : View.INVISIBLE, field.getVisibility());
			if (i < players + opponents)
				assertEquals(i < players ? Color.BLACK : Color.GRAY, field.getCurrentTextColor());
		}
	}

	@Test
	public void touchingAFieldLocksTheOthersAndTheKeyboardActionFillsEmptyFields() {
		AppDriver app = newGame();
		EditText first = app.view(FIELDS[0]);
		long now = SystemClock.uptimeMillis();
		// A bare down event at (5,5) is enough to start editing the first field.
		first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(first.isEnabled());
		// While one field is edited, the other fields and the counter buttons are disabled.
		assertFalse(app.view(FIELDS[1]).isEnabled());
		assertFalse(app.view(R.id.NewGameIncreasePlayersButton).isEnabled());

		// An empty name confirmed with Done is filled with the default player name and the number
		// 1 for field 0. Idling lets any work the action queued run before the checks.
		first.setText("");
		first.onEditorAction(EditorInfo.IME_ACTION_DONE);
		app.idle();
		assertEquals(app.gameView().GAME_PLAYER_NAME + " 1", first.getText().toString());
		// The filled name is also stored in the GameView's name array, and the locked controls are
		// enabled again.
		assertEquals(first.getText().toString(), app.gameView().newGameRealPlayerNames[0]);
		assertTrue(app.view(FIELDS[1]).isEnabled());
		assertTrue(app.view(R.id.NewGameIncreasePlayersButton).isEnabled());
	}

	@Test
	public void backReturnsToTheMenuAndNextStartsTheGame() {
		AppDriver app = newGame();
		app.clickTo(R.id.NewGameBackButton, MainActivity.ACTIVITY_STATE_MENU);
		app.clickTo(R.id.MenuNewGameButton, MainActivity.ACTIVITY_STATE_NEWGAME);
		app.clickTo(R.id.NewGameNextButton, MainActivity.ACTIVITY_STATE_GAME);
		// With the default names, Next starts the game with the cheat off.
		assertTrue(app.gameView().gameHasStarted);
		assertFalse(app.gameView().gameCheatCodeEnabled);
	}

	@Test
	public void aPlayerNamedTbtesterTurnsTheCheatOnAndVibrates() {
		AppDriver app = newGame();
		EditText first = app.view(FIELDS[0]);
		// The name TBTester, confirmed with Done, turns the cheat on when Next starts the game,
		// and the device vibrates.
		first.setText("TBTester");
		first.onEditorAction(EditorInfo.IME_ACTION_DONE);
		app.clickTo(R.id.NewGameNextButton, MainActivity.ACTIVITY_STATE_GAME);
		assertTrue(app.gameView().gameCheatCodeEnabled);
		assertTrue(shadowOf((Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}
}
