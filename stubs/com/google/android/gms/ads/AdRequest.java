/*
 * Stand-in for the AdMob ad service, which no registry here serves: a request only carries the
 * network extras that it was built with.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class AdRequest {
	private final AdMobExtras extras;

	private AdRequest(Builder builder) {
		extras = builder.extras;
	}

	public AdMobExtras getNetworkExtras() {
		return extras;
	}

	public static final class Builder {
		private AdMobExtras extras;

		public Builder addNetworkExtras(AdMobExtras extras) {
			this.extras = extras;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
