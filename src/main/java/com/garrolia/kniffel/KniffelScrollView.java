/*
 * A ScrollView that takes over a touch gesture only when it moves more vertically than
 * horizontally. Steps with more horizontal movement stay with the child views. The last touch
 * position is kept between events, so each move is judged by the step since the previous event.
 */
package com.garrolia.kniffel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

//----------------------------------------------------------------------------------------------------------------------
//call this ScrollView derivative in your Xml layout as is, to allow horizontal scrolling
public class KniffelScrollView extends ScrollView {
//----------------------------------------------------------------------------------------------------------------------

	private float offsetX;
	private float offsetY;
	
    //----------------------------------------------------------------------------------------------------------------------
	public KniffelScrollView(Context context, AttributeSet attrs, int defStyle) {
    //----------------------------------------------------------------------------------------------------------------------
		super(context, attrs, defStyle);
	}

    //----------------------------------------------------------------------------------------------------------------------
	public KniffelScrollView(Context context, AttributeSet attrs) {
    //----------------------------------------------------------------------------------------------------------------------
		super(context, attrs);
	}

    //----------------------------------------------------------------------------------------------------------------------
	public KniffelScrollView(Context context) {
    //----------------------------------------------------------------------------------------------------------------------
		super(context);
	}

    //----------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    //----------------------------------------------------------------------------------------------------------------------
		boolean _retval= false;

		// On down it records the start point and still passes the event to ScrollView so it can
		// begin tracking the gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			offsetX = ev.getX();
			offsetY = ev.getY();
			
			_retval= super.onInterceptTouchEvent(ev);
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			//check if x or y moved more
			if (Math.abs(offsetX - ev.getX()) < Math.abs(offsetY - ev.getY())) {
				offsetX = ev.getX();
				offsetY = ev.getY();

				// Even for a vertical step, ScrollView decides whether to intercept, for example
				// after its touch slop is passed.
				_retval= super.onInterceptTouchEvent(ev);
			}
			else {
				// The position updates here too, so the next comparison measures only the newest
				// step, not the total since down.
				offsetX = ev.getX();
				offsetY = ev.getY();
			}
		}
		else {
			// Up, cancel and other actions reach ScrollView so it can end or reset its drag state.
			_retval= super.onInterceptTouchEvent(ev);
		}
		
		return _retval;
	}
}
