/*
 * Runs a five-dice game on one view: gameLogic advances rolls and computer turns tick by tick,
 * touch and accelerometer let a human roll, hold dice and write a box, and onDraw paints the
 * playing seat's sheet, dice, cup and control into rectangles computed by updateLayout. All these
 * paths share the game fields below. resetBoard and startTurn put those fields into a known state.
 * writeBox hands play to the next seat or calls endGame, which ranks human totals into the
 * high-score table and switches MainActivity to the ranking screen. saveData and loadData write
 * and read options, table and game in one fixed order that must match on both sides.
 */
package com.garrolia.kniffel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Random;

//----------------------------------------------------------------------------------------------------------------------
// The game: seats play in turn, 3 rolls a turn, then one of the 13 boxes of their sheet is written.
// gameLogic runs on MainActivity's thread, touches and drawing on the UI thread: all that reads or
// changes the game is synchronized on the view.
public class GameViewSD extends GameView {
//----------------------------------------------------------------------------------------------------------------------
	static final int ROLLS_PER_TURN = 3;
	/**
	 * Box indexes 0..5 are the upper section (ones to sixes) and 6..12 the lower; BOX_NAMES,
	 * score, total, the AI and the layout all rely on this order.
	 */
	static final int BOXES = 13;
	/**
	 * An upper total of at least 63 earns 35 extra points in grandTotal and onDraw; e.g. three of
	 * each face gives 3+6+9+12+15+18 = 63, just enough.
	 */
	static final int BONUS_LIMIT = 63;
	static final int BONUS = 35;
	static final int FALL_TICK = 2;			// gameLogic ticks (60 ms) after the cup sound: the dice fall
	static final int ROLL_TICKS_MIN = 6;		// a roll lasts at least this many ticks...
	static final int ROLL_TICKS_MAX = 50;		// ...and at most this many, whatever the dice sound does
	static final int AI_PAUSE_TICKS = 10;		// ticks between two steps of a computer player
	static final float SHAKE = 15f;			// m/s^2: an acceleration above this is a shake

	/**
	 * Indexed by box number, so its order must match the cases in score.
	 */
	private static final String[] BOX_NAMES = { "Ones", "Twos", "Threes", "Fours", "Fives", "Sixes",
			"3 of a kind", "4 of a kind", "Full house", "Sm. straight", "Lg. straight", "Kniffel", "Chance" };
	private static final String CUP_WORD = "Roll", CONTROL_WORD = "Sheet";
	/**
	 * Index 0 is the face drawn for every human seat; computer seats get one of indexes 1..9
	 * through m_aiOrder.
	 */
	private static final int[] FACE_IDS = { R.drawable.gpf0, R.drawable.gpf1, R.drawable.gpf2, R.drawable.gpf3,
			R.drawable.gpf4, R.drawable.gpf5, R.drawable.gpf6, R.drawable.gpf7, R.drawable.gpf8, R.drawable.gpf9 };
	/**
	 * The first six images are the dice for values 1..6, drawn as images[value - 1]; the last four
	 * are chosen through the IMAGE_ constants below.
	 */
	private static final int[] IMAGE_IDS = { R.drawable.gdi0, R.drawable.gdi1, R.drawable.gdi2, R.drawable.gdi3,
			R.drawable.gdi4, R.drawable.gdi5, R.drawable.gbkg, R.drawable.gcbi, R.drawable.gmba, R.drawable.gmbp };
	private static final int IMAGE_BOARD = 6, IMAGE_CUP = 7, IMAGE_CONTROL = 8, IMAGE_CONTROL_PRESSED = 9;
	private static final int HINT_COLOR = Color.rgb(0, 90, 200);

	private final MainActivity activity;
	private final Bitmap[] images = new Bitmap[IMAGE_IDS.length];
	private final String[] totalLabels;		// bonus, upper total, lower total, grand total
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Drives the dice and the shuffles of faces and seat order.
	 */
	Random random = new Random();

	// the turn
	int currentSeat;
	/**
	 * Counts down from ROLLS_PER_TURN as rolls start; still equal to ROLLS_PER_TURN means no roll
	 * yet this turn, which blocks holding and writing for a human and dims the dice.
	 */
	int rollsLeft;
	final int[] dice = new int[5];			// values 1..6
	final boolean[] held = new boolean[5];
	/**
	 * True from startRoll until rollStep settles the dice; while true, humans cannot act and hints
	 * are hidden.
	 */
	boolean rolling;
	/**
	 * Ticks since the current roll began, compared with FALL_TICK, ROLL_TICKS_MIN and
	 * ROLL_TICKS_MAX.
	 */
	int rollTicks;
	/**
	 * Ticks a computer seat has waited since its last step; startTurn clears it.
	 */
	int aiTicks;
	boolean gameEnded;						// every box filled: the score sheet's Back leads to the high scores
	/**
	 * Set only by touch, to pick the pressed control image in onDraw.
	 */
	boolean controlPressed;

	// layout: where things are drawn and touched, set by updateLayout() only (at start and on every size change)
	final Rect boardRect = new Rect(), headerRect = new Rect(), faceRect = new Rect();
	final Rect cupRect = new Rect(), controlRect = new Rect();
	/**
	 * Filled with empty rectangles here so updateLayout can set them in place; boxRects is indexed
	 * by box, totalRects holds bonus, upper, lower and grand total in the order of totalLabels.
	 */
	final Rect[] diceRects = rects(5), boxRects = rects(BOXES), totalRects = rects(4);

    //----------------------------------------------------------------------------------------------------------------------
	public GameViewSD(Context context) {
    //----------------------------------------------------------------------------------------------------------------------
		super(context);
		// The view must be created with MainActivity as its context; any other context makes this
		// cast throw ClassCastException.
		activity = (MainActivity) context;
		// initGameGraphics0 fills this array in place and releaseGameGraphics empties it.
		gamePlayerFaces = new Bitmap[FACE_IDS.length];
		totalLabels = new String[] { getResources().getString(R.string.game_bon_text), getResources().getString(R.string.game_utot_text),
				getResources().getString(R.string.game_ltot_text), getResources().getString(R.string.game_gtot_text) };
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Gives the rectangles a 480x800 layout so touch and onDraw have usable areas until
		// onSizeChanged recomputes them.
		updateLayout();
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** Text size factor; GameViewHD makes it larger. */
	protected float textFactor() {
    //----------------------------------------------------------------------------------------------------------------------
		return 1f;
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void initGameView() {
    //----------------------------------------------------------------------------------------------------------------------
		options = new BitmapFactory.Options();
		GAME_PLAYER_NAME = getResources().getString(R.string.game_plr_text);

		// With autodice on, a tap on the cup rolls (touch); with it off, only a shake rolls
		// (accelerometer).
		optionsAutodiceOn = true;
		optionsHintsOn = true;

		newGameNumberOfRealPlayers = 1;
		newGameNumberOfAIPlayers = 1;
		// All per-player arrays are sized for 8 seats, the count that initGame, saveData and
		// loadData loop over.
		newGameRealPlayerNames = new String[8];
		gamePlayerNames = new String[8];
		for (int i = 0; i < 8; i++) {
			newGameRealPlayerNames[i] = GAME_PLAYER_NAME + " " + (i + 1);
			gamePlayerNames[i] = "";
		}

		// Ten high-score slots, starting with empty names and 0 points; endGame shifts them down
		// and loadData overwrites them.
		gameHigscoreNames = new String[10];
		Arrays.fill(gameHigscoreNames, "");
		gameHigscorePoints = new int[10];
		gameHigscoreLast = new boolean[10];

		numberOfPlayers = 0;
		numberOfAIPlayers = 0;
		m_aiOrder = new int[8];
		m_playerOrder = new int[8];
		ScoreTables = new int[8][BOXES];
		// Needs ScoreTables allocated just above, since it fills every sheet.
		resetBoard();
		gameHasStarted = false;
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** All boxes free, first seat to play, no rolls yet, no game end, no cheat. */
	private void resetBoard() {
    //----------------------------------------------------------------------------------------------------------------------
		for (int[] sheet : ScoreTables) {
			// -1 marks a free box; total counts it as 0 and drawCell leaves its points blank.
			Arrays.fill(sheet, -1);
		}
		for (int i = 0; i < 5; i++) {
			// Dice start as 1..5 so onDraw has valid image indexes before any roll.
			dice[i] = i + 1;
		}
		// Seat 0 plays first; initGame shuffles which player sits there before calling this.
		startTurn(0);
		gamePresentingRanking = false;
		gameCheatCodeEnabled = false;
		gameEnded = false;
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void initGameGraphics0() {
    //----------------------------------------------------------------------------------------------------------------------
		for (int i = 0; i < FACE_IDS.length; i++) {
			gamePlayerFaces[i] = BitmapFactory.decodeResource(getResources(), FACE_IDS[i], options);
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void initGameGraphics1() {
    //----------------------------------------------------------------------------------------------------------------------
		for (int i = 0; i < IMAGE_IDS.length; i++) {
			// A resource that fails to decode leaves null here, and drawImage then fills a colored
			// rectangle instead.
			images[i] = BitmapFactory.decodeResource(getResources(), IMAGE_IDS[i], options);
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void releaseGameGraphics() {
    //----------------------------------------------------------------------------------------------------------------------
		recycle(gamePlayerFaces);
		recycle(images);
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void releaseGameResources() {
    //----------------------------------------------------------------------------------------------------------------------
		// the bitmaps are the view's only resources: releaseGameGraphics frees them
	}

    //----------------------------------------------------------------------------------------------------------------------
	private static void recycle(Bitmap[] bitmaps) {
    //----------------------------------------------------------------------------------------------------------------------
		for (int i = 0; i < bitmaps.length; i++) {
			// Skips slots never loaded and nulls the rest, so drawImage falls back to colors
			// rather than drawing a recycled bitmap.
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void initGame() {
    //----------------------------------------------------------------------------------------------------------------------
		numberOfPlayers = newGameNumberOfRealPlayers;
		numberOfAIPlayers = newGameNumberOfAIPlayers;

		// Faces 1..9 are shuffled so the computer seats get different faces.
		int[] faces = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		shuffle(faces, faces.length);
		for (int id = 0; id < 8; id++) {
			gamePlayerNames[id] = newGameRealPlayerNames[id];
			// Player ids below numberOfPlayers are humans and get face 0; ids from numberOfPlayers
			// to seats()-1 are computers and take the shuffled faces in turn; e.g. 1 human, 2
			// computers and faces shuffled to {4,7,...} give m_aiOrder {0,4,7,0,...}.
			m_aiOrder[id] = (id >= numberOfPlayers && id < seats()) ? faces[id - numberOfPlayers] : 0;
			m_playerOrder[id] = id;
		}
		// m_playerOrder maps seat to player id; only the first seats() entries are shuffled, which
		// randomizes who plays first while unused ids past seats() stay in place.
		shuffle(m_playerOrder, seats());
		// Runs after the seats are set so that startTurn(0) starts the first shuffled seat.
		resetBoard();
		gameHasStarted = true;
	}

    //----------------------------------------------------------------------------------------------------------------------
	private void shuffle(int[] values, int count) {
    //----------------------------------------------------------------------------------------------------------------------
		for (int i = count - 1; i > 0; i--) {
			// Fisher–Yates: each position from the end swaps with a random position at or before
			// it, so every order of the first count values is equally likely; a count of 0 or 1
			// leaves the array as it is.
			int k = random.nextInt(i + 1), v = values[i];
			values[i] = values[k];
			values[k] = v;
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	int seats() {
    //----------------------------------------------------------------------------------------------------------------------
		return numberOfPlayers + numberOfAIPlayers;
	}

    //----------------------------------------------------------------------------------------------------------------------
	boolean isHuman(int seat) {
    //----------------------------------------------------------------------------------------------------------------------
		return m_playerOrder[seat] < numberOfPlayers;
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** The seat to play is a human's and no roll is under way: touches and shakes count. */
	boolean humanMayPlay() {
    //----------------------------------------------------------------------------------------------------------------------
		return gameHasStarted && !gameEnded && !rolling && isHuman(currentSeat);
	}

    //----------------------------------------------------------------------------------------------------------------------
	/**
	 * Points that box (0..12) scores with the dice (values 1..6). Full house is exactly three of one
	 * value and two of another: five alike do not count as a full house.
	 */
	static int score(int box, int[] dice) {
    //----------------------------------------------------------------------------------------------------------------------
		int[] count = new int[7];
		// count[v] holds how many dice show v (index 0 unused); sum, the total of all dice, is
		// what 3 of a kind, 4 of a kind and chance score.
		int sum = 0;
		for (int d : dice) {
			count[d]++;
			sum += d;
		}
		if (box < 6) {
			// Upper boxes count face box+1; e.g. box 4 (fives) with dice 5,5,2,5,1 scores 3 * 5 =
			// 15.
			return count[box + 1] * (box + 1);
		}

		// One pass over faces 1..6 finds the largest count, the longest run of consecutive faces
		// present, and whether some face occurs exactly three or exactly two times.
		int most = 0, run = 0, longestRun = 0;
		boolean three = false, two = false;
		for (int v = 1; v <= 6; v++) {
			most = Math.max(most, count[v]);
			// A missing face resets the run; e.g. dice 1,2,3,4,6 give runs 1,2,3,4,0,1, so
			// longestRun is 4.
			run = (count[v] > 0) ? run + 1 : 0;
			longestRun = Math.max(longestRun, run);
			three |= count[v] == 3;
			two |= count[v] == 2;
		}

		switch (box) {
		case 6:
			// E.g. 4,4,4,2,6 scores 20 here and 0 in 4 of a kind.
			return (most >= 3) ? sum : 0;
		case 7:
			return (most >= 4) ? sum : 0;
		case 8:
			// 4,4,4,2,2 sets both flags and scores 25; 4,4,4,4,2 sets neither.
			return (three && two) ? 25 : 0;
		case 9:
			// Any four consecutive faces suffice, so a large straight also scores here.
			return (longestRun >= 4) ? 30 : 0;
		case 10:
			return (longestRun == 5) ? 40 : 0;
		case 11:
			return (most == 5) ? 50 : 0;
		// Box 12, chance, and any other box number fall through to the sum.
		default:
			return sum;
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected int upper_total(int seat) {
    //----------------------------------------------------------------------------------------------------------------------
		return total(seat, 0, 6);
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected int lower_total(int seat) {
    //----------------------------------------------------------------------------------------------------------------------
		return total(seat, 6, BOXES);
	}

    //----------------------------------------------------------------------------------------------------------------------
	private int total(int seat, int from, int to) {
    //----------------------------------------------------------------------------------------------------------------------
		int sum = 0;
		for (int box = from; box < to; box++) {
			// Free boxes hold -1 and count as 0.
			sum += Math.max(ScoreTables[seat][box], 0);
		}
		return sum;
	}

    //----------------------------------------------------------------------------------------------------------------------
	int grandTotal(int seat) {
    //----------------------------------------------------------------------------------------------------------------------
		int upper = upper_total(seat);
		// The bonus depends on the upper total alone; e.g. upper 65 and lower 180 give 65 + 35 +
		// 180 = 280.
		return upper + ((upper >= BONUS_LIMIT) ? BONUS : 0) + lower_total(seat);
	}

    //----------------------------------------------------------------------------------------------------------------------
	private void startTurn(int seat) {
    //----------------------------------------------------------------------------------------------------------------------
		currentSeat = seat;
		rollsLeft = ROLLS_PER_TURN;
		// Holds from the previous seat must not carry over into this turn.
		Arrays.fill(held, false);
		rolling = false;
		aiTicks = 0;
	}

    //----------------------------------------------------------------------------------------------------------------------
	void startRoll() {
    //----------------------------------------------------------------------------------------------------------------------
		if (rolling || rollsLeft <= 0) {
			return;
		}
		rolling = true;
		rollTicks = 0;
		// The roll is counted as it starts; rollStep then changes the dice over the following
		// ticks.
		rollsLeft--;
		activity.startCupSound();
		activity.vibrate();
	}

    //----------------------------------------------------------------------------------------------------------------------
	private void rollStep() {
    //----------------------------------------------------------------------------------------------------------------------
		rollTicks++;
		// Every tick draws new values for the dice not held, so they flicker while rolling; the
		// last tick's values are the result.
		for (int i = 0; i < 5; i++) {
			if (!held[i]) {
				dice[i] = 1 + random.nextInt(6);
			}
		}

		// The dice sound starts once per roll, on the tick where rollTicks first equals FALL_TICK.
		if (rollTicks == FALL_TICK) {
			activity.startDicesSound();
		}

		// The roll ends once it has run ROLL_TICKS_MIN ticks and the dice sound has stopped, or at
		// ROLL_TICKS_MAX ticks regardless; at 60 ms a tick that is between 0.36 s and 3 s.
		if (rollTicks >= ROLL_TICKS_MIN && (!activity.checkDicesSound() || rollTicks >= ROLL_TICKS_MAX)) {
			activity.stopDicesSound();
			// With the cheat flag, a human's roll ends with all five dice equal to the last held
			// die's value, or to dice[0] when none is held.
			if (gameCheatCodeEnabled && isHuman(currentSeat)) {
				int value = dice[0];
				for (int i = 0; i < 5; i++) {
					if (held[i]) {
						value = dice[i];
					}
				}
				Arrays.fill(dice, value);
			}
			// Clearing rolling returns control: humanMayPlay becomes true for a human, and
			// gameLogic resumes aiStep for a computer.
			rolling = false;
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** One step of a computer player: roll, hold the most frequent value, roll again, write the box worth most. */
	private void aiStep() {
    //----------------------------------------------------------------------------------------------------------------------
		if (rollsLeft == ROLLS_PER_TURN) {
			startRoll();
			return;
		}

		if (rollsLeft > 0) {
			int[] count = new int[7];
			int value = 1;
			for (int d : dice) {
				count[d]++;
			}
			// Ties go to the higher face because of >=; e.g. 2,2,5,5,6 holds the fives.
			for (int v = 2; v <= 6; v++) {
				if (count[v] >= count[value]) {
					value = v;
				}
			}

			boolean changed = false, all = true;
			for (int i = 0; i < 5; i++) {
				boolean hold = dice[i] == value;
				// When the holds differ from the last step, this step only shows them; the next
				// step, finding them unchanged, rolls.
				changed |= hold != held[i];
				held[i] = hold;
				all &= hold;
			}
			if (changed) {
				return; // the held dice show for a step before the next roll
			}
			// With all five dice equal to the held value another roll could not change them, so
			// the box is written at once.
			if (!all) {
				startRoll();
				return;
			}
		}

		// Reached after the last roll or with five alike; picks the free box worth most, the
		// lowest box number winning ties since only a strictly larger score replaces best.
		int best = -1;
		for (int box = 0; box < BOXES; box++) {
			if (ScoreTables[currentSeat][box] < 0 && (best < 0 || score(box, dice) > score(best, dice))) {
				best = box;
			}
		}
		writeBox(best);
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** Writes the dice's points into a free box of the seat that plays and passes the turn on. */
	void writeBox(int box) {
    //----------------------------------------------------------------------------------------------------------------------
		ScoreTables[currentSeat][box] = score(box, dice);

		// The turn passes to the next seat, wrapping to seat 0, while any seat still has a free
		// box; only a fully written table ends the game.
		for (int seat = 0; seat < seats(); seat++) {
			for (int b = 0; b < BOXES; b++) {
				if (ScoreTables[seat][b] < 0) {
					startTurn((currentSeat + 1) % seats());
					return;
				}
			}
		}
		endGame();
	}

    //----------------------------------------------------------------------------------------------------------------------
	private void endGame() {
    //----------------------------------------------------------------------------------------------------------------------
		gameEnded = true;
		// Clears the holds so the final dice are not drawn framed.
		Arrays.fill(held, false);
		// Only entries added by this game end up marked in gameHigscoreLast.
		Arrays.fill(gameHigscoreLast, false);

		// Computer seats do not enter the high-score table.
		for (int seat = 0; seat < seats(); seat++) {
			if (isHuman(seat)) {
				int points = grandTotal(seat);
				for (int k = 0; k < 10; k++) {
					// The first slot with strictly fewer points takes the entry, so ties rank
					// below older ones and a total below all ten is dropped; e.g. 200 against
					// 250,190,... goes to slot 1, shifting 190 and lower down one and dropping
					// slot 9.
					if (points > gameHigscorePoints[k]) {
						for (int j = 9; j > k; j--) {
							gameHigscoreNames[j] = gameHigscoreNames[j - 1];
							gameHigscorePoints[j] = gameHigscorePoints[j - 1];
							gameHigscoreLast[j] = gameHigscoreLast[j - 1];
						}
						// The name is found through the seat's player id, as in onDraw.
						gameHigscoreNames[k] = gamePlayerNames[m_playerOrder[seat]];
						gameHigscorePoints[k] = points;
						gameHigscoreLast[k] = true;
						break;
					}
				}
			}
		}

		// Opens the ranking screen with gamePresentingRanking set; switchFromRankingView later
		// sees gameEnded and moves on to the high scores.
		activity.gameRankingIsNextButton = true;
		gamePresentingRanking = true;
		activity.setState(MainActivity.ACTIVITY_STATE_GAME_RANKING);
		activity.showComercial();
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void gameLogic() {
    //----------------------------------------------------------------------------------------------------------------------
		if (!gameHasStarted || gameEnded) {
			// Nothing moves before initGame or after endGame.
			return;
		}

		// A running roll takes every tick, whoever rolls; a computer's pause counter only advances
		// while no roll runs, and a human seat waits for a touch or shake.
		if (rolling) {
			rollStep();
		} else if (!isHuman(currentSeat) && ++aiTicks >= AI_PAUSE_TICKS) {
			aiTicks = 0;
			aiStep();
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void switchFromRankingView() {
    //----------------------------------------------------------------------------------------------------------------------
		gamePresentingRanking = false;
		// After the final ranking the game is over: clearing gameHasStarted stops gameLogic and
		// human input, and the high-score screen follows; otherwise the sheet was opened mid-game
		// and play resumes.
		if (gameEnded) {
			gameHasStarted = false;
			activity.highscoresIsNextButton = true;
			activity.setState(MainActivity.ACTIVITY_STATE_HIGHSCORE);
		} else {
			activity.setState(MainActivity.ACTIVITY_STATE_GAME);
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void accelerometer(float x, float y, float z) {
    //----------------------------------------------------------------------------------------------------------------------
		// the sensor reports on every screen: only a shake while the game is shown rolls
		if (!optionsAutodiceOn && isShown() && humanMayPlay() && x * x + y * y + z * z > SHAKE * SHAKE) {
			// Compares squared magnitudes to avoid a square root; gravity alone gives about 9.8
			// m/s², under the threshold, so only a real shake passes.
			startRoll();
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    //----------------------------------------------------------------------------------------------------------------------
		touch(event.getActionMasked(), (int) event.getX(), (int) event.getY());
		// Returning true keeps the later events of the gesture, such as MOVE and UP, coming to
		// this view.
		return true;
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** A touch acts on ACTION_UP (a finished tap); ACTION_DOWN only shows the score-sheet control pressed. */
	synchronized void touch(int action, int x, int y) {
    //----------------------------------------------------------------------------------------------------------------------
		boolean onControl = controlRect.contains(x, y) && humanMayPlay();
		controlPressed = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && onControl;
		// Any other action, such as ACTION_CANCEL, clears controlPressed and does nothing more.
		if (action != MotionEvent.ACTION_UP || !humanMayPlay()) {
			return;
		}

		// Opens the score sheet as the ranking screen; switchFromRankingView returns to the game.
		if (onControl) {
			gamePresentingRanking = true;
			activity.setState(MainActivity.ACTIVITY_STATE_GAME_RANKING);
		} else if (cupRect.contains(x, y)) {
			// With autodice off the cup ignores taps and a shake rolls instead.
			if (optionsAutodiceOn) {
				startRoll();
			}
		} else if (rollsLeft < ROLLS_PER_TURN) {
			for (int i = 0; i < 5; i++) {
				if (diceRects[i].contains(x, y)) {
					held[i] = !held[i];
					return;
				}
			}
			for (int box = 0; box < BOXES; box++) {
				if (boxRects[box].contains(x, y) && ScoreTables[currentSeat][box] < 0) {
					writeBox(box);
					return;
				}
			}
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	private static Rect[] rects(int count) {
    //----------------------------------------------------------------------------------------------------------------------
		Rect[] rects = new Rect[count];
		for (int i = 0; i < count; i++) {
			rects[i] = new Rect();
		}
		return rects;
	}

    //----------------------------------------------------------------------------------------------------------------------
	/**
	 * Sets all rectangles from the view's size (480x800 while the view has none). Portrait: header,
	 * score sheet, dice, cup and control from the top down; landscape: the sheet takes the right half.
	 */
	synchronized void updateLayout() {
    //----------------------------------------------------------------------------------------------------------------------
		int w = getWidth(), h = getHeight();
		// Before the view is measured its size is 0; the layout then uses 480x800 portrait.
		if (w <= 0 || h <= 0) {
			w = 480;
			h = 800;
		}

		boolean landscape = w > h;
		int playWidth = landscape ? w / 2 : w;
		boardRect.set(0, 0, w, h);
		// The header takes a tenth of the height in portrait and an eighth over the left half in
		// landscape; e.g. 480x800 gives a 480x80 header, pad 8 and face 8..72 on both axes.
		headerRect.set(0, 0, playWidth, landscape ? h / 8 : h / 10);
		int pad = headerRect.height() / 10;
		faceRect.set(pad, pad, headerRect.height() - pad, headerRect.height() - pad);

		// the sheet: two columns of 8 rows (upper boxes, bonus, upper total | lower boxes, lower total), then the grand total
		Rect sheet = landscape ? new Rect(playWidth, 0, w, h) : new Rect(0, headerRect.bottom, w, h * 6 / 10);
		for (int box = 0; box < BOXES; box++) {
			cell(boxRects[box], sheet, (box < 6) ? 0 : 1, (box < 6) ? box : box - 6, 1);
		}
		// Column 0 holds upper boxes in rows 0..5, bonus in row 6 and upper total in row 7; column
		// 1 holds lower boxes in rows 0..6 and lower total in row 7; row 8 is the grand total
		// across both columns.
		cell(totalRects[0], sheet, 0, 6, 1);
		cell(totalRects[1], sheet, 0, 7, 1);
		cell(totalRects[2], sheet, 1, 7, 1);
		cell(totalRects[3], sheet, 0, 8, 2);

		// the dice in the upper half of the play area, the cup and the control in the lower half
		Rect play = landscape ? new Rect(0, headerRect.bottom, playWidth, h) : new Rect(0, sheet.bottom, w, h);
		int half = play.height() / 2;
		// A die is the smaller of a sixth of the width and 4/5 of the half height, and the
		// leftover width splits into six gaps; e.g. play 480x320 gives half 160, size min(80, 128)
		// = 80, gap (480 - 400) / 6 = 13.
		int size = Math.min(play.width() / 6, half * 4 / 5), gap = (play.width() - 5 * size) / 6;
		for (int i = 0; i < 5; i++) {
			// Centers step by size + gap from the first gap, in the middle of the upper half.
			square(diceRects[i], play.left + gap + size / 2 + i * (size + gap), play.top + half / 2, size);
		}
		// Cup and control, each at most a quarter of the width, are centered at 1/3 and 2/3 of the
		// width in the lower half.
		size = Math.min(play.width() / 4, half * 4 / 5);
		square(cupRect, play.left + play.width() / 3, play.top + half * 3 / 2, size);
		square(controlRect, play.left + play.width() * 2 / 3, play.top + half * 3 / 2, size);
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    //----------------------------------------------------------------------------------------------------------------------
		updateLayout();
	}

    //----------------------------------------------------------------------------------------------------------------------
	private static void cell(Rect rect, Rect sheet, int column, int row, int span) {
    //----------------------------------------------------------------------------------------------------------------------
		int columnWidth = sheet.width() / 2, rowHeight = sheet.height() / 9;
		// Integer division into 2 columns and 9 rows can leave a few pixels unused at the right
		// and bottom; span 2 covers both columns.
		rect.set(sheet.left + column * columnWidth, sheet.top + row * rowHeight,
				sheet.left + (column + span) * columnWidth, sheet.top + (row + 1) * rowHeight);
	}

    //----------------------------------------------------------------------------------------------------------------------
	private static void square(Rect rect, int centerX, int centerY, int size) {
    //----------------------------------------------------------------------------------------------------------------------
		rect.set(centerX - size / 2, centerY - size / 2, centerX - size / 2 + size, centerY - size / 2 + size);
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void onDraw(Canvas canvas) {
    //----------------------------------------------------------------------------------------------------------------------
		int seat = currentSeat, id = m_playerOrder[seat];
		// Layers go back to front: board, header, sheet, dice, cup, control; each image falls back
		// to a plain color when its bitmap is not loaded.
		drawImage(canvas, images[IMAGE_BOARD], boardRect, Color.rgb(0, 100, 40));

		// whose turn
		drawImage(canvas, gamePlayerFaces[(id < numberOfPlayers) ? 0 : m_aiOrder[id]], faceRect, Color.LTGRAY);
		// textFactor scales only header and sheet text; the dice and cup text do not use it.
		paint.setTextSize(headerRect.height() * 0.4f * textFactor());
		paint.setTextAlign(Paint.Align.LEFT);
		// The name starts after the face plus twice its pad; adding a third of the text size to
		// the center line puts the baseline so the text looks vertically centered.
		drawOutlined(canvas, gamePlayerNames[id], faceRect.right + faceRect.left * 2, headerRect.exactCenterY() + paint.getTextSize() / 3);

		// the sheet of the seat that plays; with hints, what each free box would score now
		paint.setTextSize(Math.min(boxRects[0].height() * 0.45f, boxRects[0].width() / 11f) * textFactor());
		// Hints appear only after the turn's first roll has settled.
		boolean hints = optionsHintsOn && rollsLeft < ROLLS_PER_TURN && !rolling;
		for (int box = 0; box < BOXES; box++) {
			// Written boxes show black points; free boxes show the hint score in HINT_COLOR or,
			// without hints, -1, which drawCell leaves blank.
			int points = ScoreTables[seat][box];
			drawCell(canvas, boxRects[box], BOX_NAMES[box], (points >= 0 || !hints) ? points : score(box, dice),
					(points >= 0) ? Color.BLACK : HINT_COLOR);
		}
		// The same bonus rule as grandTotal, computed here to fill the separate bonus cell.
		int upper = upper_total(seat), bonus = (upper >= BONUS_LIMIT) ? BONUS : 0;
		int[] totals = { bonus, upper + bonus, lower_total(seat), upper + bonus + lower_total(seat) };
		for (int i = 0; i < 4; i++) {
			drawCell(canvas, totalRects[i], totalLabels[i], totals[i], Color.BLACK);
		}

		// the dice (dim before the turn's first roll, held ones framed) and the cup with the rolls left
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(diceRects[0].height() * 0.5f);
		// Before the first roll the dice draw at alpha 110 of 255; the alpha is reset after them
		// so the cup and control stay opaque.
		bitmapPaint.setAlpha((rollsLeft == ROLLS_PER_TURN) ? 110 : 255);
		for (int i = 0; i < 5; i++) {
			Rect r = diceRects[i];
			// Die values 1..6 select images 0..5.
			drawImage(canvas, images[dice[i] - 1], r, Color.WHITE);
			if (held[i]) {
				// The frame is drawn over the die and under its number; drawOutlined sets the
				// style back to FILL.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(r.width() / 10f);
				paint.setColor(Color.RED);
				canvas.drawRect(r, paint);
			}
			drawOutlined(canvas, Integer.toString(dice[i]), r.exactCenterX(), r.exactCenterY() + paint.getTextSize() / 3);
		}
		bitmapPaint.setAlpha(255);
		drawImage(canvas, images[IMAGE_CUP], cupRect, Color.rgb(120, 60, 20));
		paint.setTextSize(cupRect.height() * 0.25f);
		drawOutlined(canvas, CUP_WORD, cupRect.exactCenterX(), cupRect.exactCenterY() - paint.getTextSize() / 4);
		// The rolls left sit below the word, one text size under the center.
		drawOutlined(canvas, Integer.toString(rollsLeft), cupRect.exactCenterX(), cupRect.exactCenterY() + paint.getTextSize());
		drawImage(canvas, images[controlPressed ? IMAGE_CONTROL_PRESSED : IMAGE_CONTROL], controlRect, Color.GRAY);
		drawOutlined(canvas, CONTROL_WORD, controlRect.exactCenterX(), controlRect.exactCenterY() + paint.getTextSize() / 3);
	}

    //----------------------------------------------------------------------------------------------------------------------
	private void drawImage(Canvas canvas, Bitmap bitmap, Rect rect, int fallbackColor) {
    //----------------------------------------------------------------------------------------------------------------------
		if (bitmap != null) {
			// A null source rectangle draws the whole bitmap scaled into rect.
			canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fallbackColor);
			canvas.drawRect(rect, paint);
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** Black text with a white outline, readable on any image; size and alignment as the paint has them. */
	private void drawOutlined(Canvas canvas, String text, float x, float y) {
    //----------------------------------------------------------------------------------------------------------------------
		paint.setStyle(Paint.Style.STROKE);
		// The stroke pass draws the white outline and the fill pass puts black text on top; paint
		// is left in FILL and black.
		paint.setStrokeWidth(paint.getTextSize() / 6);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawText(text, x, y, paint);
	}

    //----------------------------------------------------------------------------------------------------------------------
	/** A sheet row: label on the left, points (none when negative) on the right. */
	private void drawCell(Canvas canvas, Rect rect, String label, int points, int color) {
    //----------------------------------------------------------------------------------------------------------------------
		paint.setStyle(Paint.Style.FILL);
		// A translucent white background (alpha 0xD0) lets the board show through slightly.
		paint.setColor(0xD0FFFFFF);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(rect, paint);

		// The same pad serves as the horizontal inset of label and points.
		float pad = paint.getTextSize() / 3, y = rect.exactCenterY() + pad;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(label, rect.left + pad, y, paint);
		// Negative points, meaning a free box without hints, draw no number.
		if (points >= 0) {
			paint.setColor(color);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(Integer.toString(points), rect.right - pad, y, paint);
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void saveData(DataOutputStream output) throws Throwable {
    //----------------------------------------------------------------------------------------------------------------------
		output.writeBoolean(optionsAutodiceOn);
		output.writeBoolean(optionsHintsOn);

		output.writeInt(newGameNumberOfRealPlayers);
		output.writeInt(newGameNumberOfAIPlayers);
		for (int i = 0; i < 8; i++) {
			output.writeUTF(newGameRealPlayerNames[i]);
		}

		for (int i = 0; i < 10; i++) {
			output.writeUTF(gameHigscoreNames[i]);
			output.writeInt(gameHigscorePoints[i]);
			output.writeBoolean(gameHigscoreLast[i]);
		}

		output.writeBoolean(gameHasStarted);
		output.writeBoolean(gamePresentingRanking);
		output.writeBoolean(gameEnded);
		output.writeInt(numberOfPlayers);
		output.writeInt(numberOfAIPlayers);
		for (int i = 0; i < 8; i++) {
			output.writeUTF(gamePlayerNames[i]);
			output.writeInt(m_aiOrder[i]);
			output.writeInt(m_playerOrder[i]);
			for (int box = 0; box < BOXES; box++) {
				output.writeInt(ScoreTables[i][box]);
			}
		}
		// rolling, rollTicks and aiTicks are not saved, so a game saved mid-roll resumes with the
		// roll settled on the last dice shown.
		output.writeInt(currentSeat);
		output.writeInt(rollsLeft);
		for (int i = 0; i < 5; i++) {
			output.writeInt(dice[i]);
			output.writeBoolean(held[i]);
		}
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	protected synchronized void loadData(DataInputStream input) throws Throwable {
    //----------------------------------------------------------------------------------------------------------------------
		optionsAutodiceOn = input.readBoolean();
		optionsHintsOn = input.readBoolean();

		newGameNumberOfRealPlayers = input.readInt();
		newGameNumberOfAIPlayers = input.readInt();
		for (int i = 0; i < 8; i++) {
			newGameRealPlayerNames[i] = input.readUTF();
		}

		for (int i = 0; i < 10; i++) {
			gameHigscoreNames[i] = input.readUTF();
			gameHigscorePoints[i] = input.readInt();
			gameHigscoreLast[i] = input.readBoolean();
		}

		gameHasStarted = input.readBoolean();
		gamePresentingRanking = input.readBoolean();
		gameEnded = input.readBoolean();
		numberOfPlayers = input.readInt();
		numberOfAIPlayers = input.readInt();
		for (int i = 0; i < 8; i++) {
			gamePlayerNames[i] = input.readUTF();
			m_aiOrder[i] = input.readInt();
			m_playerOrder[i] = input.readInt();
			for (int box = 0; box < BOXES; box++) {
				ScoreTables[i][box] = input.readInt();
			}
		}
		// startTurn sets the seat and clears rolling, holds and the computer pause; rollsLeft,
		// dice and holds are read after it so the saved values overwrite its resets.
		startTurn(input.readInt());
		rollsLeft = input.readInt();
		for (int i = 0; i < 5; i++) {
			dice[i] = input.readInt();
			held[i] = input.readBoolean();
		}
	}
}
