/*
 * The pager's pages come from setImages. The adapter inflates each page from one layout and lets
 * the listener bind it, and page-change events go to that same listener. startRoll posts a task
 * that re-posts itself, so auto-advance runs until stopRoll or detaching from the window removes
 * it.
 */
package com.miritix.camera.android.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The subscribe screen's banner header: one page per image, each inflated from one layout and
 * bound by the host; once rolling it turns to the next page every interval, back to the first
 * after the last.
 */
public class SubBannerViewPager extends ViewPager {

    public interface BannerPageListener {
        void onScrollStateChanged(int state);

        void onPageSelected(int position);

        void onBindView(View view, int pos);
    }

    /**
     * Set by startRoll and read each time rollTask re-posts itself.
     */
    private int rollInterval;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With one page or none there is nothing to turn to. The adapter is read on every run,
            // and with 3 pages on page 2, (2 + 1) % 3 = 0 wraps to the first.
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            // The task re-posts even when it did not turn a page, so only removeCallbacks ends the
            // chain.
            postDelayed(this, rollInterval);
        }
    };

    public SubBannerViewPager(@NonNull Context context) {
        super(context);
    }

    public SubBannerViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param offscreenLimit pages kept alive on each side of the shown one
     */
    public void setImages(Context context, final List<Integer> images, final int layoutRes,
                          final BannerPageListener listener, int offscreenLimit) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        setOffscreenPageLimit(offscreenLimit);
        // Clearing first means a second setImages replaces the old listener instead of adding one
        // that would report every event twice.
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onScrollStateChanged(state);
            }
        });
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = inflater.inflate(layoutRes, container, false);
                listener.onBindView(page, position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void startRoll(int intervalMs) {
        rollInterval = intervalMs;
        // Removing any pending run first keeps a repeated startRoll from leaving two chains that
        // turn pages twice per interval.
        removeCallbacks(rollTask);
        postDelayed(rollTask, intervalMs);
    }

    public void stopRoll() {
        removeCallbacks(rollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the self-re-posting task before the view leaves the window.
        stopRoll();
        super.onDetachedFromWindow();
    }
}
