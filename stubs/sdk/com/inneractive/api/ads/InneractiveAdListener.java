// Stand-in for the Inneractive ad SDK (com.inneractive.api.ads), which no registry here serves: only what Comercial calls.
package com.inneractive.api.ads;

public interface InneractiveAdListener {
	void onIaAdReceived();
	void onIaDefaultAdReceived();
	void onIaAdFailed();
	void onIaAdClicked();
	void onIaAdResize();
	void onIaAdResizeClosed();
	void onIaAdExpand();
	void onIaAdExpandClosed();
}
