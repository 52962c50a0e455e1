// Stand-in for the Inneractive ad SDK (com.inneractive.api.ads), which no registry here serves: a plain
// banner view that delivers its ad once a listener is set (its default ad where the device has no
// network) and reports a click on it (onIaAdClicked).
package com.inneractive.api.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class InneractiveAd extends TextView {
	public enum IaAdType { Banner, Text, FullScreen }

	private InneractiveAdListener listener;

	public InneractiveAd(Context context, String appId, IaAdType type, int refreshInterval) {
		super(context);
		setText("Ad " + appId);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.BLUE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onIaAdClicked();
			}
		});
	}

	public void setInneractiveListener(InneractiveAdListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (info != null && info.isConnected())
					InneractiveAd.this.listener.onIaAdReceived();
				else
					InneractiveAd.this.listener.onIaDefaultAdReceived();
			}
		});
	}
}
