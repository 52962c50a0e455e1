/*
 * Inflates the game_ranking layout at 480 by 400 and finds the KniffelScrollView as the parent of
 * the sheet's horizontal table. Two gestures are then fed straight to onInterceptTouchEvent,
 * checking which drags the scroll view claims.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The score sheet scrolls vertically and leaves sideways gestures to its table. */
@RunWith(RobolectricTestRunner.class)
public class KniffelScrollViewTest {
	@Test
	public void takesVerticalDragsAndLeavesSidewaysOnesToItsChildren() {
		View sheet = View.inflate(RuntimeEnvironment.getApplication(), R.layout.game_ranking, null);
		sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		sheet.layout(0, 0, 480, 400);
		HorizontalScrollView table = sheet.findViewById(R.id.GameRankingHorizontalScrollView);
		KniffelScrollView scroll = (KniffelScrollView) table.getParent();

		assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200)));
		assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 180)));
		// Moves of 100 and 180 sideways against 20 and 40 upward are mainly sideways, so the table
		// keeps them.
		assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 160)));

		// A new ACTION_DOWN starts a fresh gesture from (200, 300).
		assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 300)));
		// 10 sideways against 100 upward is a vertical drag, which the scroll view takes over.
		assertTrue(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 210, 200)));
	}

	private static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}
}
