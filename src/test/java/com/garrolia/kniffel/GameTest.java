/*
 * Plays whole games through AppDriver on a running MainActivity and checks what the score sheet
 * (GAME_RANKING), the high-score screen and the menu show afterwards. State is forced inside
 * synchronized (view) so the game's thread does not move meanwhile. Each screen is reached with
 * clickTo, which waits for MainActivity's state. The last test leaves the app through pause, stop
 * and destroy, then starts a new activity to check what it restores.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing, the score sheet, the end of a game with its high scores, saving and resuming. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void aGameWithAComputerOpponentEndsOnTheScoreSheetAndTheHighScores() {
		AppDriver app = AppDriver.inMenu();
		GameViewSD view = app.newGame(1, 1);
		synchronized (view) {
			// twelve rounds played: only "Ones" is left on both sheets
			for (int seat = 0; seat < 2; seat++)
				for (int box = 1; box < 13; box++)
					view.ScoreTables[seat][box] = 10;
		}
		// Either seat may begin, so the wait covers the computer's turn before the human rolls.
		app.waitFor(() -> view.gameEnded || view.humanMayPlay(), 20000);
		app.roll(view);
		app.tap(view, view.boxRects[0]);
		app.waitForState(MainActivity.ACTIVITY_STATE_GAME_RANKING, 20000);
		for (int seat = 0; seat < 2; seat++)
			assertTrue(view.ScoreTables[seat][0] >= 0);
		int human = view.isHuman(0) ? 0 : 1;
		// Boxes 1 to 12 give 120, plus the ones. The upper part reaches at most 50 + 5 = 55, so no
		// bonus is added.
		int points = view.grandTotal(human);
		// Row 18 of the human's column shows this grand total.
		assertEquals(Integer.toString(points), ((TextView) app.view(pointsId(human, 18))).getText().toString());
		assertEquals(0, ((RelativeLayout) app.view(R.id.GameRankingScrollRelativeLayout2)).getChildCount());
		assertEquals(0xFF1565C0, ((GradientDrawable) app.view(R.id.GameRankingBackButton).getBackground().getCurrent()).getColor().getDefaultColor());

		app.clickTo(R.id.GameRankingBackButton, MainActivity.ACTIVITY_STATE_HIGHSCORE);
		// After a finished game the high-score screen hides its back button and leads on only
		// through Next.
		assertEquals(View.INVISIBLE, app.view(R.id.HighScoresBackButton).getVisibility());
		assertEquals("1. " + view.gamePlayerNames[0], ((TextView) app.view(R.id.HighScoresNameTextView0)).getText().toString());
		assertEquals(Integer.toString(points), ((TextView) app.view(R.id.HighScoresPointsTextView0)).getText().toString());
		// The new entry is expected in light gray.
		assertEquals(Color.LTGRAY, ((TextView) app.view(R.id.HighScoresNameTextView0)).getCurrentTextColor());
		app.clickTo(R.id.HighScoresNextButton, MainActivity.ACTIVITY_STATE_MENU);
		// A finished game leaves nothing to resume.
		assertEquals(View.INVISIBLE, app.view(R.id.MenuResumeGameButton).getVisibility());
	}

	private static int pointsId(int seat, int row) {
		// For example, seat 1 and row 18 give GameRankingPointsTextView118, with the row padded to
		// two digits.
		return id(String.format("GameRankingPointsTextView%d%02d", seat, row));
	}

	private static int id(String name) {
		// Ids are looked up by name because the names are built from seat and row at run time.
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.garrolia.kniffel");
	}

	@Test
	public void theScoreSheetOpensMidGameAndBackOrResumeReturnsToTheGame() {
		AppDriver app = AppDriver.inMenu();
		GameViewSD view = app.newGame(2, 0);
		app.roll(view);
		// Scoring chance ends the first turn, so currentSeat has moved to the other player.
		app.tap(view, view.boxRects[12]);
		app.tap(view, view.controlRect);
		app.waitForState(MainActivity.ACTIVITY_STATE_GAME_RANKING, 2000);
		// The seat that just scored.
		int seat = view.currentSeat == 0 ? 1 : 0;
		// The sheet's column for a seat shows the name that m_playerOrder maps to it.
		assertEquals(view.gamePlayerNames[view.m_playerOrder[seat]], ((TextView) app.view(id("GameRankingNameTextView" + seat))).getText().toString());
		assertEquals(Integer.toString(view.ScoreTables[seat][12]), ((TextView) app.view(pointsId(seat, 15))).getText().toString());
		// Row 15 shows the chance score, and row 9 stays hidden mid-game.
		assertEquals(View.INVISIBLE, app.view(pointsId(seat, 9)).getVisibility());
		app.clickTo(R.id.GameRankingBackButton, MainActivity.ACTIVITY_STATE_GAME);

		app.tap(view, view.controlRect);
		app.waitForState(MainActivity.ACTIVITY_STATE_GAME_RANKING, 2000);
		app.clickTo(R.id.GameRankingMenuButton, MainActivity.ACTIVITY_STATE_MENU);
		// Resuming from the menu leads back to the score sheet, not straight to the game.
		app.clickTo(R.id.MenuResumeGameButton, MainActivity.ACTIVITY_STATE_GAME_RANKING);
		app.clickTo(R.id.GameRankingBackButton, MainActivity.ACTIVITY_STATE_GAME);
		assertTrue(view.gameHasStarted);
	}

	@Test
	public void aGameLeftThroughOnPauseIsResumedAfterANewStart() {
		AppDriver app = AppDriver.inMenu();
		app.clickTo(R.id.OptionsButton, MainActivity.ACTIVITY_STATE_OPTIONS);
		// One click turns hints off, which resumed.optionsHintsOn checks after the restart.
		app.click(R.id.OptionsHintsCheckBox);
		app.back();
		app.waitForState(MainActivity.ACTIVITY_STATE_MENU, 2000);
		GameViewSD view = app.newGame(2, 0);
		app.roll(view);
		app.tap(view, view.boxRects[12]);
		app.roll(view);
		// Holds die 3 after the second player's first roll.
		app.tap(view, view.diceRects[3]);
		int[] dice = view.dice.clone();
		int seat = view.currentSeat;
		// The chance score of the first player.
		int chance = view.ScoreTables[seat == 0 ? 1 : 0][12];
		// onPause saves the game to kniffel.cfg before the activity is destroyed.
		app.leave();

		AppDriver again = AppDriver.started();
		Button sound = again.view(R.id.SoundQuestionSoundButton);
		// The sound button is expected in 0xFFC62828 before anything is clicked in this run.
		assertEquals(0xFFC62828, ((GradientDrawable) sound.getBackground().getCurrent()).getColor().getDefaultColor());
		again.clickTo(R.id.SoundQuestionNextButton, MainActivity.ACTIVITY_STATE_MENU);
		assertEquals(View.VISIBLE, again.view(R.id.MenuResumeGameButton).getVisibility());
		again.clickTo(R.id.MenuResumeGameButton, MainActivity.ACTIVITY_STATE_GAME);
		GameViewSD resumed = (GameViewSD) again.gameView();
		assertFalse(resumed.optionsHintsOn);
		assertEquals(seat, resumed.currentSeat);
		// One roll of the turn was used before leaving, so two are left.
		assertEquals(2, resumed.rollsLeft);
		assertArrayEquals(dice, resumed.dice);
		assertTrue(resumed.held[3]);
		assertEquals(chance, resumed.ScoreTables[seat == 0 ? 1 : 0][12]);
		assertEquals(view.gamePlayerNames[1], resumed.gamePlayerNames[1]);
		again.roll(resumed);
		assertEquals(1, resumed.rollsLeft);
		// The held die keeps its value through the roll after resuming.
		assertEquals(dice[3], resumed.dice[3]);
	}
}
