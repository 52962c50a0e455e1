/*
 * Robolectric tests of the cross-promotion banners and the buy-full-version screen, which talk
 * over HTTP to VendorServer. The @Before method starts that server for each test, and start()
 * returns early when one is already running. The banners object is read from MainActivity by
 * reflection through AppDriver.field. Its WebView is driven by handing URLs, pulled out of the
 * saved page by regex, to the shadow's WebViewClient, as the page's script and a tap would.
 * offline() cuts the network for the cases that need it.
 */
package com.garrolia.kniffel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.garrolia.bilibs.Banners;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	/**
	 * Name of the file, in the app's files directory, that the WebView is expected to load the
	 * banner page from.
	 */
	static final String PAGE = "and-kniffel-full-more.html";

	@Before
	public void serve() throws Exception {
		// start() keeps one server per JVM, so calling it before every test reuses the running
		// one.
		VendorServer.start();
	}

	static void offline() {
		// Goes through the application context so it can run before any activity exists, as the
		// offline test does before start-up.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Returns the first capture group of the first match and fails the test, with the regex as its
	 * message, when nothing matches. For example, find with the img pattern on the page gives the
	 * path of its first image.
	 */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	static void toMenu(AppDriver app) {
		// AppDriver.started() lands on the sound question, so Next leads from there to the menu.
		app.clickTo(R.id.SoundQuestionNextButton, MainActivity.ACTIVITY_STATE_MENU);
	}

	/** The next activity that the app starts, once its request to the server has come back. */
	Intent nextStarted(AppDriver app) {
		// peek leaves the intent in place so the wait can poll; get then removes it, so a later
		// call sees only intents started after this one.
		app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 5000);
		return shadowOf(app.activity).getNextStartedActivity();
	}

	@Test
	public void moreGamesShowsTheBannersAndALinkOpensTheStore() throws Exception {
		AppDriver app = AppDriver.started();
		WebView web = ((Banners) AppDriver.field(app.activity, "banners")).getWebView();
		File page = new File(app.activity.getFilesDir(), PAGE);
		// The page counts as saved once the WebView has loaded it from the files directory.
		// Reading the file before that could find it absent.
		app.waitFor(() -> ("file://" + page).equals(shadowOf(web).getLastLoadedUrl()), 5000);
		String html = new String(Files.readAllBytes(page.toPath()));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find("location.href = '([^']*)'", html));
		app.waitFor(((Banners) AppDriver.field(app.activity, "banners"))::isBannersReady, 5000);
		String image = find("<img src=\"([^\"]*)\"", html);
		// The first image named in the page must have been saved under the files directory with
		// some bytes.
		assertTrue(image, new File(app.activity.getFilesDir(), image).length() > 0);
		toMenu(app);
		// With the banners ready, the menu shows the MoreGames button; the offline test expects it
		// hidden.
		assertEquals(View.VISIBLE, app.view(R.id.MenuMoreGamesButton).getVisibility());
		app.clickTo(R.id.MenuMoreGamesButton, MainActivity.ACTIVITY_STATE_MOREGAMES);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shown for MoreGames must host this same WebView, so it shows the banners
		// already loaded.
		assertSame(dialog.getWindow().getDecorView(), web.getRootView());
		// A tap on the first banner link is played the same way; a view intent for the store
		// address must follow.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find("<a href=\"([^\"]*)\"", html));
		Intent intent = nextStarted(app);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The server turns the link path link/and-kniffel-full-more/game1 into the product
		// link.and_kniffel_full_more.game1 by swapping slashes for dots and dashes for
		// underscores.
		assertEquals("market://details?id=link.and_kniffel_full_more.game1", intent.getDataString());
	}

	@Test
	public void withoutNetworkTheSavedPageIsLoadedAndMoreGamesHidden() throws Exception {
		offline();
		File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), PAGE);
		// A saved page is written before start-up, so that without a network the app still has a
		// local copy to load.
		Files.write(page.toPath(), "<html></html>".getBytes());
		AppDriver app = AppDriver.started();
		WebView web = ((Banners) AppDriver.field(app.activity, "banners")).getWebView();
		app.waitFor(() -> ("file://" + page).equals(shadowOf(web).getLastLoadedUrl()), 5000);
		toMenu(app);
		// With no network the MoreGames button stays hidden.
		assertEquals(View.INVISIBLE, app.view(R.id.MenuMoreGamesButton).getVisibility());
	}

	@Test
	public void buyFullVersionOpensTheStoreOrToastsWithoutNetwork() throws Exception {
		AppDriver app = AppDriver.started();
		// setState jumps straight to the purchase screen without going through the menu.
		app.activity.setState(MainActivity.ACTIVITY_STATE_BUY_FULL_VERSION);
		app.waitForState(MainActivity.ACTIVITY_STATE_BUY_FULL_VERSION, 2000);
		// With the server stopped, the first click's request fails. The finally block restarts the
		// server even when the wait throws, so later tests still find it.
		VendorServer.stop();
		try {
			app.click(R.id.BuyFullVersionButton);
			// The empty task is queued behind the purchase request, so get returning means that
			// request has finished; the wait is bounded by 10 s.
			FutureTask<Void> request = new FutureTask<>(() -> null); // AsyncTask runs its tasks one after another
			AsyncTask.SERIAL_EXECUTOR.execute(request);
			request.get(10, TimeUnit.SECONDS);
		} finally {
			VendorServer.start();
		}
		app.click(R.id.BuyFullVersionButton);
		Intent intent = nextStarted(app);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=and_kniffel.kniffel_full", intent.getDataString());
		// The successful click's intent was already removed, so any intent left here would come
		// from the failed request.
		assertNull("none for the failed request", shadowOf(app.activity).getNextStartedActivity());
		offline();
		app.click(R.id.BuyFullVersionButton);
		// Without a network the click starts no activity and only shows a toast.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}
}
