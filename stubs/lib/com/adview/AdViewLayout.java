/*
 * Stand-in for the AdView ad SDK's banner (an ad service, not rebuilt here): an empty view that
 * keeps the interface it is given and shows no ad.
 */
package com.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {
	private AdViewInterface adViewInterface;

	public AdViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	public AdViewInterface getAdViewInterface() {
		return adViewInterface;
	}
}
