/*
 * Stand-in for the AdView ad SDK's callback interface (an ad service, not rebuilt here).
 */
package com.adview;

public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();
}
