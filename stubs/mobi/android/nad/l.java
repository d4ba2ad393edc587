/*
 * Stand-in for mobi.android.nad.l of the vendor ad SDK (proprietary, not published): the native ad loader
 * for one slot. Nothing is fetched: a(count) answers at once on the main thread, with a placeholder ad
 * when the device is online, otherwise with an error.
 */
package mobi.android.nad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class l {

    public interface a_2 {
        void onAdLoaded(m ad);

        void onAdClicked();

        void onError(mobi.android.nad.a_2 error);
    }

    private final Context context;
    private final String slotId;
    private a_2 listener;

    public l(Context context, String slotId, int layoutRes) {
        this.context = context.getApplicationContext();
        this.slotId = slotId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads count ads for the slot.
     */
    public void a(final int count) {
        final a_2 target = listener;
        if (target == null) {
            return;
        }
        final boolean online = isOnline();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    target.onError(new mobi.android.nad.a_2("no network for slot " + slotId));
                    return;
                }
                for (int i = 0; i < count; i++) {
                    target.onAdLoaded(new m(target));
                }
            }
        });
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
