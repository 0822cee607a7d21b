/*
 * Adapts an h object to the FullscreenAd interface, building it from the context and a placement
 * string and registering a j callback. Callback c forwards to onAdShown and logs a stat event, d
 * forwards to onAdClosed, b logs a click event, and both a overloads do nothing. loadAd, showAd
 * and isAdLoaded all test or return b().
 */
package com.bravidor.speedtestmaster.ad;

import android.content.Context;

import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.h;
import com.facebook.ads.j;
import com.bravidor.speedtestmaster.stat.StatAgent;

public class FacebookFullscreenAd implements FullscreenAd {
	private h interstitialAd;
	/**
	 * May be set at any time or never, so each callback that uses it checks it for null first.
	 */
	InterstitialAdListener listener;

	public FacebookFullscreenAd(final Context context) {
		interstitialAd = new h(context, "YOUR_PLACEMENT_ID");
		interstitialAd.a(new j() {

			@Override
			public void c(a_2 ad) {
				if (listener != null) {
					listener.onAdShown();
				}
				StatAgent.logEvent(context, "Stat_3_8_0_fb_full_ad_showed");
			}

			@Override
			public void d(a_2 ad) {
				if (listener != null) {
					listener.onAdClosed();
				}
			}

			@Override
			public void a(a_2 ad, c adError) {

			}

			@Override
			public void a(a_2 ad) {

			}

			@Override
			public void b(a_2 ad) {
				StatAgent.logEvent(context, "Stat_3_8_0_fb_full_ad_clicked");
			}
		});
	}

	@Override
	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd() {
		// a() runs only while b() is false, so a repeated loadAd call does nothing once b()
		// reports true.
		if (!interstitialAd.b()){
			interstitialAd.a();
		}
	}

	@Override
	public void showAd() {
		if (interstitialAd.b()) {
			interstitialAd.c();
		}
	}

	@Override
	public boolean isAdLoaded() {
		return interstitialAd.b();
	}
}
