// Stand-in for the ad SDK's AdView: a plain View that layouts can hold. No ad ever loads, so
// the listener is never told of one.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing in this stub and never calls the listener, unlike the real AdView, which
	 * requests an ad and reports its outcome to the listener.
	 */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}
}
