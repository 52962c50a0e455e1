/*
 * Shows a Comercial ad in a dialog with skip and buy buttons and limits how often it appears. The
 * constructor loads counters from preferences, puts the ad frame in the layout and starts a
 * NetworkUtils.PostData request for urlPart, whose reply becomes the buy link if
 * NetworkUtils.isViewableLink accepts it. show opens the dialog only on every countMax-th eligible
 * call, while showDialog skips the counter; both need the ad available, the stored flag true and
 * the buy link received. Counters persist only when saveData is called.
 */
package com.garrolia.bilibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

public class ComercialDialog extends Dialog {
	private static String PREFS_COMERCIAL = "PREFS_COMERCIAL";
	private boolean available;
	private Comercial comercial;
	private int count;
	private int countMax;
	private int countStep;
	private Context context;
	private FrameLayout frame = null;
	private String buyButtonAction = null;
	private Activity activity;

	public ComercialDialog(Context context, Comercial comercial, String urlPart) {
		this(context, comercial, urlPart, 0);
	}

	public ComercialDialog(Context context, Comercial comercial,
			String urlPart, int theme) {
		super(context, theme);
		this.comercial = comercial;
		this.context = context;
		this.activity = (Activity) context;
		loadData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comercial);
		// Back and outside taps don't close it; closing is left to the skip and buy buttons and
		// the ad-click listener.
		setCancelable(false);
		frame = (FrameLayout) findViewById(R.id.FrameLayout);
		frame.addView(comercial.getComercial());
		Button skip = (Button) findViewById(R.id.DialogSkipButton);
		skip.setOnClickListener(new Listener() {
			@Override
			public void onClick(View v) {
				cancel();
			}

		});
		Button buy = (Button) findViewById(R.id.DialogBuyButton);
		buy.setOnClickListener(new Listener() {
			@Override
			public void onClick(View v) {
				// Until the constructor's request returns a viewable link, the buy button does
				// nothing.
				if (buyButtonAction != null) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
							.parse(buyButtonAction));
					activity.startActivity(goToMarket);
					cancel();
				}
			}

		});
		// Replaces any click listener set earlier on the Comercial.
		comercial.setOnAdClickListener(new OnAdClickListener() {
			@Override
			public void onAdClick() {
				cancel();
				showToast();
			}

		});
		NetworkUtils.PostData postData = new NetworkUtils.PostData(
				new NetworkUtils.OnResult() {
					@Override
					public void onResult(String text) {
						buyButtonAction = NetworkUtils.isViewableLink(text) ? text : null;
					}
				});
		postData.execute(urlPart);
	}

	/**
	 * Defaults on first run are count 0, countMax 2, countStep 2 and available true.
	 */
	private void loadData() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFS_COMERCIAL, Context.MODE_PRIVATE);
		count = sharedPreferences.getInt("count", 0);
		countMax = sharedPreferences.getInt("countMax", 2);
		countStep = sharedPreferences.getInt("countStep", 2);
		available = sharedPreferences.getBoolean("available", true);
	}

	public void saveData() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFS_COMERCIAL, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("count", count);
		editor.putInt("countMax", countMax);
		editor.putInt("countStep", countStep);
		// Saves the ad's current availability, not this dialog's field, so the next loadData
		// starts from whether an ad was loaded at save time.
		editor.putBoolean("available", comercial.isAvailable());
		editor.commit();
	}

	/**
	 * Changes memory only; countStep is kept and nothing is saved until saveData.
	 */
	public void reset() {
		count = 0;
		countMax = 2;
		available = true;
	}

	public void setCountMax(int countMax) {
		this.countMax = countMax;
	}

	public void setCountStep(int countStep) {
		this.countStep = countStep;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Empty base whose onClick the anonymous subclasses override.
	 */
	private class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Posted to the UI thread so it can be called from any thread. With the defaults, the 2nd
	 * eligible call shows the dialog and raises countMax to 4, the 4th after that raises it to 6,
	 * then 6 more raise it to 8, capped to 7, and from then every 7th eligible call shows it.
	 * Calls that fail the conditions don't advance count.
	 */
	@Override
	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isShowing() && comercial.isAvailable() && available
						&& buyButtonAction != null) {
					count++;
					if (count == countMax) {
						count = 0;
						countMax += countStep;
						if (countMax > 7)
							countMax = 7;
						// Calls Dialog.show directly rather than this override, which would only
						// post another counting run.
						ComercialDialog.super.show();
					}
				}
			}
		});
	}

	public void showDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isShowing() && comercial.isAvailable() && available
						&& buyButtonAction != null) {
					ComercialDialog.super.show();
				}
			}
		});
	}

	/**
	 * The custom toast appears near the top of the screen, 10 pixels down, after an ad click
	 * closes the dialog.
	 */
	private void showToast() {
		LayoutInflater li = getLayoutInflater();
		View layout = li.inflate(R.layout.toast_layout, null);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 10);
		toast.setView(layout);
		toast.show();
	}
}
