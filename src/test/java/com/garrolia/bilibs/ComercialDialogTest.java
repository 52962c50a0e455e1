/*
 * Tests ComercialDialog, which shows the Comercial ad frame inside a dialog with skip and buy
 * buttons. Every dialog is built over the same Comercial after initAdMob has loaded an ad. The buy
 * address arrives from VendorServer in the background, and the test reads it through the
 * buyButtonAction field. showDialog shows at once, while show() counts its calls and shows only at
 * some of them. Neither shows anything without a loaded ad, and showDialog shows nothing before
 * the address has come. saveData and reset decide whether the count and an ad click carry over to
 * the next dialog.
 */
package com.garrolia.bilibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.AdSize;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ComercialDialogTest {
	/**
	 * The address VendorServer is expected to return for the product path that the dialogs are
	 * made with.
	 */
	static final String STORE = "market://details?id=and_kniffel.and_kniffel_free";
	final Activity activity = Robo.activity();
	final Comercial comercial = new Comercial(activity);

	@Before
	public void serve() throws Exception {
		VendorServer.start();
	}

	/** A dialog on a loaded ad (none offline); with addressKnown, once the server's address has come. */
	ComercialDialog dialog(boolean addressKnown) {
		// Runs for every dialog, so a second dialog in one test loads the same Comercial again.
		comercial.initAdMob(activity, AdSize.BANNER, "admob");
		Robo.idle();
		ComercialDialog dialog = new ComercialDialog(activity, comercial, "and-kniffel/and-kniffel-free", 0);
		// Skipped for dialog(false), which is what lets noDialogWithoutAnAdOrAnAddress catch the
		// dialog before the answer has arrived.
		if (addressKnown)
			Robo.waitFor(() -> address(dialog) != null);
		return dialog;
	}

	static String address(ComercialDialog dialog) {
		try {
			// Null until the server's answer has been stored; the wait in dialog(true) polls this.
			Field field = ComercialDialog.class.getDeclaredField("buyButtonAction");
			field.setAccessible(true);
			return (String) field.get(dialog);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Shows the dialog at once and checks that it shows. */
	ComercialDialog shown(ComercialDialog dialog) {
		dialog.showDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The calls of show() at which the dialog showed (each then closed), up to calls. */
	static List<Integer> showings(ComercialDialog dialog, int calls) {
		List<Integer> showed = new ArrayList<>();
		for (int i = 1; i <= calls; i++) {
			dialog.show();
			if (dialog.isShowing())
				showed.add(i);
			// Dismissing after each call lets the next show() start from a closed dialog, so
			// isShowing reflects only that call.
			dialog.dismiss();
		}
		return showed;
	}

	@Test
	public void showDialogShowsTheAdAtOnce() {
		ComercialDialog dialog = shown(dialog(true));
		// The dialog's frame becomes the Comercial's parent, so the ad view has moved into the
		// dialog.
		assertSame(dialog.findViewById(R.id.FrameLayout), comercial.getParent());
		assertTrue(comercial.getChildCount() > 0);
	}

	@Test
	public void noDialogWithoutAnAdOrAnAddress() {
		ComercialDialog dialog = dialog(false);
		dialog.showDialog();
		assertFalse("address not yet known", dialog.isShowing());
		Robo.offline();
		dialog = dialog(true);
		dialog.showDialog();
		assertFalse("no ad", dialog.isShowing());
		// With no ad, no call of show() shows anything, not even call 2, which shows otherwise.
		assertEquals(List.of(), showings(dialog, 7));
	}

	@Test
	public void showShowsAtEveryCountMaxthCallGrowingByCountStepUpTo7() {
		List<Integer> showed = showings(dialog(true), 26);
		// The gaps between showings are 2, 4, 6, 7 and 7. The first showing comes at call 2, each
		// later gap is two calls longer, and from 7 on the gap stays at 7.
		assertEquals(List.of(2, 6, 12, 19, 26), showed);
	}

	@Test
	public void skipClosesTheDialog() {
		ComercialDialog dialog = shown(dialog(true));
		dialog.findViewById(R.id.DialogSkipButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void buyOpensTheServersAddressAndCloses() {
		ComercialDialog dialog = shown(dialog(true));
		dialog.findViewById(R.id.DialogBuyButton).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The buy button opens the address the server answered, not a fixed one.
		assertEquals(STORE, intent.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAdClickClosesTheDialogAndShowsTheToast() {
		ComercialDialog dialog = shown(dialog(true));
		comercial.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		// The ad click is expected to raise a toast built on the toast_layout_root view.
		assertEquals(R.id.toast_layout_root, ShadowToast.getLatestToast().getView().getId());
	}

	@Test
	public void saveDataKeepsTheCounters() {
		ComercialDialog dialog = dialog(true);
		assertEquals(List.of(2), showings(dialog, 3));
		dialog.saveData();
		// The saved count goes on where it stopped. The last showing was at call 2, so the next
		// falls 4 calls later at call 6, which is the new dialog's third call; an unsaved count
		// would have shown again at call 2.
		assertEquals(List.of(3), showings(dialog(true), 3));
	}

	@Test
	public void resetStartsTheCountAgainAndAllowsTheAd() {
		ComercialDialog dialog = dialog(true);
		showings(dialog, 3);
		// This ad click is what the next dialog is expected to remember after saveData.
		comercial.getChildAt(0).performClick();
		dialog.saveData();
		dialog = dialog(true);
		assertEquals("clicked before", List.of(), showings(dialog, 3));
		// reset clears both the count and the remembered click, so the showing at call 2 comes
		// back.
		dialog.reset();
		assertEquals(List.of(2), showings(dialog, 3));
	}
}
