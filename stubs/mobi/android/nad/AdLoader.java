/*
 * Stand-in for mobi.android.nad.AdLoader of the vendor ad SDK (proprietary, not published):
 * a loaded native ad. Showing it puts a plain placeholder view with the word "Ad" into the container.
 */
package mobi.android.nad;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdLoader {

    private final l.a_2 listener;

    AdLoader(l.a_2 listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        TextView adView = new TextView(container.getContext());
        adView.setText("Ad");
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.DKGRAY);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
