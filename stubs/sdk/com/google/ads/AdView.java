// Stand-in for the AdMob SDK (com.google.ads), which no registry here serves: a plain banner view that
// reports an ad to its listener where the device has a network and a failure where it has none;
// a click on it leaves the application as a real ad would (onLeaveApplication).
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText("Ad " + adUnitId);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.YELLOW);
		setMinimumWidth(size.width);
		setMinimumHeight(size.height);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onLeaveApplication(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (isOnline(getContext()))
					listener.onReceiveAd(AdView.this);
				else
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
