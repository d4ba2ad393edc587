/*
 * Stand-in for mobi.android.nad.m of the vendor ad SDK (proprietary, not published): the native ad that
 * a loader hands to onAdLoaded. a(ViewGroup) shows it, like AdLoader.showAd.
 */
package mobi.android.nad;

import android.view.ViewGroup;

public class m extends AdLoader {

    m(l.a_2 listener) {
        super(listener);
    }

    public void a(ViewGroup container) {
        showAd(container);
    }
}
