package com.garrolia.kniffel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity as a user would: its activity thread runs for real, the main looper is idled meanwhile. */
class AppDriver {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	AppDriver() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the app and waits through intro and brand for the sound question. */
	static AppDriver started() {
		AppDriver app = new AppDriver();
		app.waitForState(MainActivity.ACTIVITY_STATE_SOUNDQUESTION, 10000);
		return app;
	}

	/** Starts the app and answers the sound question (sound off) to reach the menu. */
	static AppDriver inMenu() {
		AppDriver app = started();
		app.click(R.id.SoundQuestionSoundButton);
		app.clickTo(R.id.SoundQuestionNextButton, MainActivity.ACTIVITY_STATE_MENU);
		return app;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		for (;;) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	void waitForState(int state, long timeoutMs) {
		waitFor(() -> state() == state, timeoutMs);
	}

	int state() {
		return (Integer) field(activity, "activityState");
	}

	GameView gameView() {
		return (GameView) field(activity, "gameView");
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	void click(int id) {
		idle();
		view(id).performClick();
		idle();
	}

	/** Clicks a button and waits for the screen that it leads to. */
	void clickTo(int id, int state) {
		click(id);
		waitForState(state, 2000);
	}

	/** Taps the middle of a rectangle of a view: a finger down and up. */
	void tap(View view, android.graphics.Rect rect) {
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		idle();
	}

	/** From the menu: a new game of the given players (named as the new-game screen has them) and opponents. */
	GameViewSD newGame(int players, int opponents) {
		click(R.id.MenuNewGameButton);
		waitForState(MainActivity.ACTIVITY_STATE_NEWGAME, 2000);
		while (gameView().newGameNumberOfRealPlayers < players)
			click(R.id.NewGameIncreasePlayersButton);
		while (gameView().newGameNumberOfAIPlayers > opponents)
			click(R.id.NewGameDecreaseOpponentsButton);
		while (gameView().newGameNumberOfAIPlayers < opponents)
			click(R.id.NewGameIncreaseOpponentsButton);
		click(R.id.NewGameNextButton);
		waitForState(MainActivity.ACTIVITY_STATE_GAME, 2000);
		return (GameViewSD) gameView();
	}

	/** Rolls by touching the cup and waits for the dice to fall. */
	void roll(GameViewSD view) {
		tap(view, view.cupRect);
		waitFor(() -> !view.rolling, 5000);
	}

	void back() {
		idle();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Leaves the app: onPause (which saves kniffel.cfg), onStop and onDestroy. */
	void leave() {
		idle();
		controller.pause();
		idle(); // onPause's move to the menu runs before the activity stops, as on a device
		controller.stop().destroy();
	}

	/** Draws the window as the screen shows it into a PNG file. */
	File screenshot(String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}

	static Object field(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
