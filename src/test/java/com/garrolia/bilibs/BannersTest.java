/*
 * Tests Banners, which keeps a page named after the app in the activity's files folder and handles
 * the page's navigations. Each test builds Banners on a fresh Robolectric activity and starts
 * VendorServer so that network requests get answers. Navigations are fed straight to the WebView's
 * client, as the page's script would make them. Image downloads, page requests and loads finish
 * off the test thread, so the tests wait through the Robo helpers, which idle the main looper or
 * drain AsyncTask's serial executor.
 */
package com.garrolia.bilibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class BannersTest {
	final Activity activity = Robo.activity();
	/**
	 * "app" gives the saved page its name, app.html, as the later tests check.
	 */
	final Banners banners = new Banners(activity, "app");

	@Before
	public void serve() throws Exception {
		// The failing-request test stops the server and restarts it in a finally block, so every
		// test still finds it running here.
		VendorServer.start();
	}

	/** Plays the page's navigation to url, as its script would. */
	void navigate(String url) {
		WebView web = banners.getWebView();
		// Calling shouldOverrideUrlLoading directly hands the URL to Banners without any page
		// being loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void imagesAreKeptByMd5AndOnlyInsideTheFilesFolder() throws Exception {
		File kept = new File(activity.getFilesDir(), "img/kept.png");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), new byte[] { 1 });
		// The saved hash for kept.png matches the m1 that the navigation gives for it, so that
		// image is expected not to be fetched again.
		activity.getSharedPreferences(Banners.PREFS_PRIVATE, Context.MODE_PRIVATE).edit().putString("kept.png", "m1").commit();
		// getCanonicalFile resolves the two ".." steps, so the check below looks at the real place
		// outside the files folder.
		File outside = new File(activity.getFilesDir(), "../../x.png").getCanonicalFile();
		// Three entries separated by (ORAZ), each a path followed by (MD5) and a hash: one already
		// kept, one new, and one that climbs out of the files folder.
		navigate("banner://goto.banners.example/(ORAZ)img/kept.png(MD5)m1(ORAZ)img/new.png(MD5)m2(ORAZ)../../x.png(MD5)m3");
		assertFalse("the images come in the background", banners.isBannersReady());
		Robo.waitFor(banners::isBannersReady);
		// Still the single byte written above, so the kept image was not overwritten.
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(kept.toPath()));
		assertTrue(new File(activity.getFilesDir(), "img/new.png").length() > 1);
		assertFalse(outside.getPath(), outside.exists());
	}

	@Test
	public void aWrongPatternLeavesTheBannersNotReady() {
		// A URL without the banner pattern starts no download, so the flag never turns true.
		navigate("about:blank");
		assertFalse(banners.isBannersReady());
	}

	@Test
	public void withoutNetworkOnlyASavedPageIsLoaded() throws Exception {
		Robo.offline();
		// execute returns a Future, and waiting on it lets the background work finish before the
		// check.
		banners.execute().get(10, TimeUnit.SECONDS);
		assertNull(shadowOf(banners.getWebView()).getLastLoadedUrl());
		File page = new File(activity.getFilesDir(), "app.html");
		Files.write(page.toPath(), "<html></html>".getBytes());
		Banners again = new Banners(activity, "app");
		again.execute().get(10, TimeUnit.SECONDS);
		// loadUrl is posted to the main looper, so nothing is loaded until Robo.idle() runs it.
		assertNull("loaded on the main thread", shadowOf(again.getWebView()).getLastLoadedUrl());
		Robo.idle();
		assertEquals("file://" + page, shadowOf(again.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void aFailedRequestKeepsTheSavedPageAndOpensNoLink() throws Exception {
		File page = new File(activity.getFilesDir(), "app.html");
		Files.write(page.toPath(), "<html>saved</html>".getBytes());
		VendorServer.stop();
		try {
			banners.execute().get(10, TimeUnit.SECONDS);
			// With the server down this link's request fails; afterTasks waits for it so that a
			// late result cannot start an activity after the server is back.
			navigate("http://goto.banners.example/link/app/game1");
			Robo.afterTasks();
		} finally {
			VendorServer.start();
		}
		navigate("http://goto.banners.example/link/app/game2");
		Robo.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Only game2's link starts an activity: the null from the second getNextStartedActivity
		// shows that game1 left nothing behind.
		assertEquals("market://details?id=link.app.game2", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The failed request left app.html exactly as written.
		assertEquals("<html>saved</html>", new String(Files.readAllBytes(page.toPath())));
		assertEquals("file://" + page, shadowOf(banners.getWebView()).getLastLoadedUrl());
	}
}
