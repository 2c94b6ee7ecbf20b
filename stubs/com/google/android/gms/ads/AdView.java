// Stand-in for Google Mobile Ads (not served by any registry here): the banner is a grey strip
// once its ad has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        post(() -> setBackgroundColor(Color.LTGRAY));
    }
}
