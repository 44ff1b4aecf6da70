/*
 * Stand-in for the AdMob banner view, which no registry here serves. It fetches no ad: it takes
 * the banner size it is given and fills it with the background colour of the last request's
 * "color_bg" extra, so the banner shows where an ad would be and in the colours asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize adSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		// No ad is fetched, so the unit id is not needed.
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void loadAd(AdRequest request) {
		// A request without extras throws here; the real AdView loads it anyway.
		String background = request.getNetworkExtras().getExtras().getString("color_bg");
		if (background != null) {
			setBackgroundColor(Color.parseColor("#" + background.replace("#", "")));
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec));
	}
}
