/*
 * Tests how the Comercial frame picks and shows an ad. When initAdMob loads, the frame adds an
 * AdView. If that load fails while offline, a frame set up with prepareInneractive adds an
 * InneractiveAd instead. isAvailable turns false once a shown ad is clicked and true again after
 * reset reloads. One click listener hears clicks on either kind of ad.
 */
package com.garrolia.bilibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inneractive.api.ads.InneractiveAd;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComercialTest {
	final Activity activity = Robo.activity();
	final Comercial comercial = new Comercial(activity);

	/** The ad that the frame shows: its newest child. */
	View ad() {
		// The last index is used because a reload adds its ad after the earlier ones.
		return comercial.getChildAt(comercial.getChildCount() - 1);
	}

	void load() {
		comercial.initAdMob(activity, AdSize.BANNER, "admob");
		// The ad loads through the main looper, so idling it is what lets the load complete.
		Robo.idle();
	}

	@Test
	public void initAdMobShowsTheAd() {
		assertFalse(comercial.isAvailable());
		load();
		assertTrue(ad() instanceof AdView);
		assertTrue(comercial.isAvailable());
	}

	@Test
	public void aFailedAdMobAdFallsBackToThePreparedInneractiveAd() {
		Robo.offline();
		load();
		// A failed load with nothing prepared leaves the frame empty.
		assertEquals(0, comercial.getChildCount());
		assertFalse(comercial.isAvailable());
		comercial.prepareInneractive("ia");
		load();
		assertTrue(ad() instanceof InneractiveAd);
		assertTrue(comercial.isAvailable());
	}

	@Test
	public void resetLoadsAgain() {
		load();
		ad().performClick();
		// A clicked ad no longer counts as available until reset.
		assertFalse(comercial.isAvailable());
		comercial.reset();
		Robo.idle();
		assertTrue(comercial.isAvailable());
	}

	@Test
	public void anAdClickReachesTheListener() {
		AtomicInteger clicks = new AtomicInteger();
		comercial.setOnAdClickListener(clicks::incrementAndGet);
		load();
		ad().performClick();
		assertEquals(1, clicks.get());
		Robo.offline();
		comercial.prepareInneractive("ia");
		load();
		ad().performClick();
		assertEquals(2, clicks.get());
		assertFalse(comercial.isAvailable());
	}
}
