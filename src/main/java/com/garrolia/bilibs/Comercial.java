/*
 * Hosts one banner ad inside this FrameLayout, trying AdMob first and falling back to Inneractive.
 * The three-argument initAdMob stores the activity, size and ID and starts a load; when that
 * fails, initInneractive creates an Inneractive banner, but only if prepareInneractive supplied an
 * ID beforehand. Whichever network delivers an ad sets available and adds its view here; a click
 * or leaving the app clears available, sets clicked and notifies the OnAdClickListener.
 * ComercialDialog reads isAvailable to decide whether to show, and reset clears the views and
 * starts a new load.
 */
package com.garrolia.bilibs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;

public class Comercial extends FrameLayout {

	private String adMobID = null;
	private String inneractiveID = null;
	private AdView adView = null;
	private Context context = null;
	private boolean destroyed = false;
	private AdSize adSize = null;
	private Activity activity = null;
	/**
	 * Set by a click; while set, later Inneractive ads are still added but no longer mark the ad
	 * available. Each init method clears it.
	 */
	private boolean clicked = false;
	private InneractiveAd iaAd;
	private boolean available = false;
	private OnAdClickListener listener;

	public Comercial(Context context) {
		super(context);
		this.context = context;
	}

	public void setOnAdClickListener(OnAdClickListener listener) {
		this.listener = listener;
	}

	public void prepareInneractive(String inneractiveID) {
		this.inneractiveID = inneractiveID;
	}

	/**
	 * Without an ID nothing is created, so after an AdMob failure the frame stays empty and
	 * available stays false.
	 */
	public void initInneractive() {
		clicked = false;
		if (inneractiveID != null) {
			this.iaAd = new InneractiveAd(context, inneractiveID,
					InneractiveAd.IaAdType.Banner, 120);
			iaAd.setInneractiveListener(new InneractiveAdListener() {

				@Override
				public void onIaDefaultAdReceived() {
					Log.i("InneractiveAd", "onIaDefaultAdReceived");
					if (!clicked)
						available = true;
					addView(getIad());
				}

				@Override
				public void onIaAdReceived() {
					Log.i("InneractiveAd", "onIaAdReceived");
					if (!clicked)
						available = true;
					addView(getIad());
				}

				@Override
				public void onIaAdResizeClosed() {
					Log.i("InneractiveAd", "onIaAdResizeClosed");
				}

				@Override
				public void onIaAdResize() {
					Log.i("InneractiveAd", "onIaAdResize");
				}

				@Override
				public void onIaAdFailed() {
					Log.i("InneractiveAd", "onIaAdFailed");
					available = false;
				}

				@Override
				public void onIaAdExpandClosed() {
					Log.i("InneractiveAd", "onIaAdExpandClosed");
				}

				@Override
				public void onIaAdExpand() {
					Log.i("InneractiveAd", "onIaAdExpand");
				}

				@Override
				public void onIaAdClicked() {
					Log.i("InneractiveAd", "onIaAdClicked");
					available = false;
					clicked = true;
					if (listener != null)
						listener.onAdClick();
				}

			});
		}
	}

	/**
	 * Reloads with the activity, size and ID saved by the three-argument overload; before that
	 * overload has succeeded these fields are null and nothing happens.
	 */
	public void initAdMob() {
		clicked = false;
		if (activity != null && adSize != null && adMobID != null) {
			adView = new AdView(activity, adSize, adMobID);
			adView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad ad) {
					Log.i("MAIN", "onReceiveAd()");
					available = true;
					addView(getAdView());
				}

				@Override
				public void onPresentScreen(Ad ad) {

				}

				@Override
				public void onLeaveApplication(Ad ad) {
					available = false;
					clicked = true;
					if (listener != null)
						listener.onAdClick();
					// Leaving the app after a click destroys the AdView, so a new ad needs reset.
					destroy();
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					Log.i("MAIN", "onFailedToReceiveAd()");
					available = false;
					// A failed AdMob load hands over to Inneractive.
					initInneractive();
				}

				@Override
				public void onDismissScreen(Ad ad) {

				}
			});
			adView.loadAd(new AdRequest());
			destroyed = false;
		}
	}

	public void initAdMob(Activity activity, AdSize adSize, String adMobID) {
		clicked = false;
		if (activity != null && adSize != null && adMobID != null) {
			this.activity = activity;
			this.adSize = adSize;
			this.adMobID = adMobID;
			adView = new AdView(activity, adSize, adMobID);
			adView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad ad) {
					Log.i("MAIN", "onReceiveAd()");
					available = true;
					addView(getAdView());
				}

				@Override
				public void onPresentScreen(Ad ad) {

				}

				@Override
				public void onLeaveApplication(Ad ad) {
					available = false;
					clicked = true;
					if (listener != null)
						listener.onAdClick();
					destroy();
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					Log.i("MAIN", "onFailedToReceiveAd()");
					available = false;
					initInneractive();
				}

				@Override
				public void onDismissScreen(Ad ad) {

				}
			});
			adView.loadAd(new AdRequest());
		}
	}

	/**
	 * Ad callbacks can add the same view more than once; removing it from its parent first avoids
	 * the exception Android throws for a view that already has one.
	 */
	private InneractiveAd getIad() {
		if (iaAd.getParent() != null) {
			((ViewGroup) iaAd.getParent()).removeView(iaAd);
		}
		return iaAd;
	}

	private AdView getAdView() {
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		return adView;
	}

	/**
	 * Removed from any earlier parent so a caller such as ComercialDialog can add this frame to
	 * its own layout.
	 */
	public Comercial getComercial() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		return this;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * AdMob is chosen whenever an AdView has ever been created, even if the last ad came from
	 * Inneractive; another AdMob failure falls back again.
	 */
	public void reset() {
		destroy();
		removeAllViews();
		if (adView != null) {
			initAdMob();
		} else {
			initInneractive();
		}
	}

	/**
	 * The destroyed flag keeps AdView.destroy from running twice on one view; only the no-argument
	 * initAdMob clears it.
	 */
	private void destroy() {
		if (adView != null && destroyed == false) {
			adView.destroy();
		}
		destroyed = true;
	}
}
