/*
 * Tests NetworkUtils. PostData sends a product path to VendorServer in the background and hands
 * its listener the trimmed answer, or null when the request fails. isNetworkAvailable reads the
 * active network info that Robo sets on the shadowed ConnectivityManager.
 */
package com.garrolia.bilibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
	/** Posts urlPart with PostData and waits for what its listener gets. */
	static AtomicReference<String> post(String urlPart) {
		// "none" marks that no answer has come yet, because null is itself a possible answer.
		AtomicReference<String> answer = new AtomicReference<>("none");
		new NetworkUtils.PostData(answer::set).execute(urlPart);
		Robo.waitFor(() -> !"none".equals(answer.get()));
		return answer;
	}

	@Test
	public void postDataHandsTheServersTrimmedAnswer() throws Exception {
		VendorServer.start();
		// The expected text carries no surrounding whitespace, which is the form the listener
		// gets.
		assertEquals("market://details?id=and_kniffel.and_kniffel_free", post("and-kniffel/and-kniffel-free").get());
	}

	@Test
	public void postDataHandsNullWhenTheRequestFails() throws Exception {
		VendorServer.stop();
		try {
			assertNull(post("and-kniffel/and-kniffel-free").get());
		} finally {
			// Restarted so that later tests find the server up.
			VendorServer.start();
		}
	}

	@Test
	public void networkIsAvailableOnlyWhenThereAndConnected() {
		// Only available and connected together count: a network that is there but unavailable,
		// one that is disconnected, or no network at all each give false.
		Robo.network(true, true);
		assertTrue(NetworkUtils.isNetworkAvailable(RuntimeEnvironment.getApplication()));
		Robo.network(false, true);
		assertFalse(NetworkUtils.isNetworkAvailable(RuntimeEnvironment.getApplication()));
		Robo.network(true, false);
		assertFalse(NetworkUtils.isNetworkAvailable(RuntimeEnvironment.getApplication()));
		Robo.offline();
		assertFalse(NetworkUtils.isNetworkAvailable(RuntimeEnvironment.getApplication()));
	}
}
