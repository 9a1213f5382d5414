// Stand-in for Google Mobile Ads' banner: no network, a loaded ad is a plain bar saying "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		TextView bar = new TextView(getContext());
		bar.setText("Ad");
		bar.setGravity(Gravity.CENTER);
		bar.setBackgroundColor(Color.LTGRAY);
		bar.setTextColor(Color.BLACK);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, 50));
	}

	public void resume() {
	}

	public void pause() {
	}

	/**
	 * This does nothing in the stub, whereas the real AdView.destroy frees the banner's resources.
	 */
	public void destroy() {
	}
}
