/*
 * Checks GameViewSD's rules: the static scoring per box, the totals with their bonus, and whole
 * turns in a running MainActivity driven through AppDriver. The play tests set the view's fields
 * inside synchronized (view), which holds off the game's thread while state is set or taps are
 * made. Taps and rolls then wait on the main looper. Boxes run from 0 to 12, and -1 marks a box
 * that is still free.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that playing rests on: scores, bonus, the end of a game, high scores, rolls and touches. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	@Test
	public void eachBoxScoresDiceThatFitAndNothingForDiceThatDoNot() {
		int[][] fit = { { 1, 1, 2, 3, 1 }, { 2, 2, 2, 5, 6 }, { 3, 1, 1, 1, 1 }, { 4, 4, 4, 4, 1 }, { 5, 1, 2, 3, 4 }, { 6, 6, 1, 1, 1 },
				{ 3, 3, 3, 1, 2 }, { 5, 5, 5, 5, 2 }, { 2, 2, 6, 6, 6 }, { 4, 1, 3, 2, 6 }, { 2, 3, 4, 5, 6 }, { 6, 6, 6, 6, 6 }, { 1, 2, 3, 4, 6 } };
		// Worked examples: box 0 counts the ones in {1,1,2,3,1} for 3, box 3 gives 4 x 4 = 16, box
		// 6 adds all of {3,3,3,1,2} for 12, box 12 adds {1,2,3,4,6} for 16, and boxes 8 to 11 give
		// fixed 25, 30, 40 and 50.
		int[] points = { 3, 6, 3, 16, 5, 12, 12, 22, 25, 30, 40, 50, 16 };
		for (int box = 0; box < 13; box++)
			assertEquals("box " + box, points[box], GameViewSD.score(box, fit[box]));
		// Two pairs and a 4: no ones, and a fit for none of boxes 6 to 11.
		int[] none = { 2, 2, 3, 3, 4 };
		assertEquals(0, GameViewSD.score(0, none));
		for (int box = 6; box < 12; box++)
			assertEquals("box " + box, 0, GameViewSD.score(box, none));
		// Five equal dice still score 0 in box 8.
		assertEquals(0, GameViewSD.score(8, new int[] { 5, 5, 5, 5, 5 }));
		// Box 9 scores 30 even though the run 3, 4, 5, 6 carries a repeated die.
		assertEquals(30, GameViewSD.score(9, new int[] { 3, 4, 5, 6, 6 }));
	}

	@Test
	public void theBonusComesAt63() {
		GameViewSD view = new GameViewSD(Robolectric.buildActivity(MainActivity.class).create().get());
		view.initGameView();
		int[] sheet = view.ScoreTables[0];
		// 3 + 6 + 9 + 12 + 15 + 17 = 62, one short of the bonus. lower_total counts only box 12's
		// 20, so the other boxes of the fresh sheet add nothing.
		int[] upper = { 3, 6, 9, 12, 15, 17 };
		System.arraycopy(upper, 0, sheet, 0, 6);
		sheet[12] = 20;
		assertEquals(62, view.upper_total(0));
		assertEquals(20, view.lower_total(0));
		assertEquals(82, view.grandTotal(0));
		// 18 lifts the upper part to 63, which adds the bonus of 35: 63 + 35 + 20 = 118.
		sheet[5] = 18;
		assertEquals(63 + 35 + 20, view.grandTotal(0));
	}

	@Test
	public void theLastBoxEndsTheGameAndHumansEnterTheHighScoresWhereTheyBeatAnEntry() {
		AppDriver app = AppDriver.inMenu();
		GameViewSD view = app.newGame(2, 0);
		// Old entries run from 300 down to 210 in steps of 10, with only old0 flagged as newest.
		synchronized (view) {
			for (int k = 0; k < 10; k++) {
				view.gameHigscoreNames[k] = "old" + k;
				view.gameHigscorePoints[k] = 300 - 10 * k;
				view.gameHigscoreLast[k] = k == 0;
			}
			// Every box but ones (box 0) is filled with 0 on both sheets, so each player has
			// exactly one box left.
			for (int seat = 0; seat < 2; seat++)
				for (int box = 1; box < 13; box++)
					view.ScoreTables[seat][box] = 0;
			view.ScoreTables[0][12] = 290; // seat 0 ends with 290 (+ ones): beats 280, not 290
			view.ScoreTables[1][12] = 5;
		}
		// Each seat rolls and fills box 0; the first fill leaves the other player's box open, and
		// the second ends the game.
		app.roll(view);
		app.tap(view, view.boxRects[0]);
		assertFalse(view.gameEnded);
		app.roll(view);
		app.tap(view, view.boxRects[0]);
		assertTrue(view.gameEnded);
		app.waitForState(MainActivity.ACTIVITY_STATE_GAME_RANKING, 2000);
		int total = view.grandTotal(0);
		// The total is 290 plus the ones. Above 290 it passes old1 and takes index 1. At exactly
		// 290 it does not pass old1's equal 290, so it takes index 2 and pushes 280 down.
		int at = total > 290 ? 1 : 2;
		assertEquals(total, view.gameHigscorePoints[at]);
		// The entry carries the name that m_playerOrder maps to seat 0.
		assertEquals(view.gamePlayerNames[view.m_playerOrder[0]], view.gameHigscoreNames[at]);
		boolean[] last = new boolean[10];
		// Only the new entry is flagged as newest, and old0 loses its flag; seat 1's 5 points
		// enter nowhere.
		last[at] = true;
		for (int k = 0; k < 10; k++)
			assertEquals("entry " + k, last[k], view.gameHigscoreLast[k]);
		// Every entry below the new one moves down one place, so old9 drops off and old8 ends
		// last.
		assertEquals("old8", view.gameHigscoreNames[9]);
	}

	@Test
	public void aTurnHasThreeRollsAndABoxOrHeldDieNeedsARoll() {
		AppDriver app = AppDriver.inMenu();
		GameViewSD view = app.newGame(1, 0);
		// Before the turn's first roll, neither a box nor a die responds to a tap.
		app.tap(view, view.boxRects[12]);
		app.tap(view, view.diceRects[0]);
		assertEquals(-1, view.ScoreTables[0][12]);
		assertFalse(view.held[0]);
		for (int i = 0; i < 3; i++)
			app.roll(view);
		// A fourth tap on the cup starts no roll.
		app.tap(view, view.cupRect);
		assertFalse(view.rolling);
		assertEquals(0, view.rollsLeft);
		app.tap(view, view.boxRects[12]);
		// Box 12 adds the five dice, each at least 1, so it scores at least 5; that ends the turn
		// and resets the rolls to 3.
		assertTrue(view.ScoreTables[0][12] >= 5);
		assertEquals(3, view.rollsLeft);
	}

	@Test
	public void touchesDoNothingWhileTheComputerPlaysOrTheDiceRoll() {
		AppDriver app = AppDriver.inMenu();
		GameViewSD view = app.newGame(1, 1);
		// The computer may take the first turn, so this waits until the human may play.
		app.waitFor(() -> view.humanMayPlay(), 20000);
		synchronized (view) { // the game's thread waits meanwhile: the roll and the computer's turn stay where they are
			app.tap(view, view.cupRect);
			assertTrue(view.rolling);
			// Taps on a die and on the control area are ignored while the dice roll. Otherwise the
			// control area opens the score sheet, as GameTest shows.
			app.tap(view, view.diceRects[2]);
			app.tap(view, view.controlRect);
			assertFalse(view.held[2]);
			assertEquals(MainActivity.ACTIVITY_STATE_GAME, app.state());
		}
		app.waitFor(() -> !view.rolling, 5000);
		synchronized (view) {
			// Scoring box 12 ends the human's turn, and with the lock held the computer's turn
			// cannot move on yet.
			app.tap(view, view.boxRects[12]);
			assertFalse(view.isHuman(view.currentSeat));
			int[] row = view.ScoreTables[view.currentSeat], before = row.clone();
			int free = 0;
			// The first box still free on the computer's sheet, a box a human tap would otherwise
			// fill.
			while (row[free] >= 0) // the computer may have played first: a box that is still free
				free++;
			app.tap(view, view.cupRect);
			app.tap(view, view.boxRects[free]);
			// Taps during the computer's turn leave its row and its rolls untouched.
			assertArrayEquals(before, row);
			assertEquals(3, view.rollsLeft);
		}
	}

	@Test
	public void withAutoDiceOffOnlyAShakeRolls() {
		AppDriver app = AppDriver.inMenu();
		GameViewSD view = app.newGame(1, 0);
		view.optionsAutodiceOn = false;
		app.tap(view, view.cupRect);
		// Plain gravity on the z axis is not a shake, while 25 along x is.
		view.accelerometer(0, 0, 9.8f);
		assertEquals(3, view.rollsLeft);
		view.accelerometer(25, 3, 9.8f);
		assertTrue(view.rolling);
		assertEquals(2, view.rollsLeft);
	}

	@Test
	public void theCheatRollsFiveEqualDiceForItsPlayer() {
		AppDriver app = AppDriver.inMenu();
		app.clickTo(R.id.MenuNewGameButton, MainActivity.ACTIVITY_STATE_NEWGAME);
		EditText name = app.view(R.id.NewGameEditText0);
		name.setText("tbtester");
		// IME_ACTION_DONE commits the typed name as the keyboard's done key would.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// One opponent fewer than the new-game screen starts with.
		app.click(R.id.NewGameDecreaseOpponentsButton);
		app.clickTo(R.id.NewGameNextButton, MainActivity.ACTIVITY_STATE_GAME);
		GameViewSD view = (GameViewSD) app.gameView();
		for (int i = 0; i < 3; i++) {
			app.roll(view);
			// Every die of each of the three rolls equals the first.
			for (int d : view.dice)
				assertEquals(view.dice[0], d);
		}
	}
}
