/*
 * Drives the home screen: it wires the entry buttons to their screens, runs an auto-advancing
 * banner pager, and fills a two-column grid of content flows with an optional header row.
 * checkStoragePermission starts the work: with storage permission granted it calls loadFlows,
 * whose answer arrives in flowCallback, which falls back to a cached or built-in JSON text when
 * the request fails. The callback removes banner items from the grid list, fills stickerList for
 * the header, and calls setupGrid once. Shared state ties the lifecycle to the timers and dialogs:
 * stopped gates autoScrollTask, pendingRefresh makes each later show run the rating check, and
 * stateListeners passes install or delete changes to the header and the grid adapter.
 * showSubscribeDialog decides from counters kept in preferences whether the subscription dialog is
 * shown.
 */
package com.miritix.camera.android.main.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventReporter;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.AppHelper;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.flow.FlowLoader;
import com.miritix.camera.android.database.flow.FlowResult;
import com.miritix.camera.android.database.helper.FavoriteChecker;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.livewallpaper.view.WallpaperDialog;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.adapter.BannerAdapter;
import com.miritix.camera.android.main.adapter.HomeAdapter;
import com.miritix.camera.android.main.base.HomeItemListener;
import com.miritix.camera.android.main.bean.MarkConfigBean;
import com.miritix.camera.android.main.data.Bannerbean;
import com.miritix.camera.android.main.transformer.BannerPageTransformer;
import com.miritix.camera.android.main.view.HomeBannerHeaderView;
import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.setting.dialog.RatingDialog;
import com.miritix.camera.android.shoot.fragment.BaseCameraFragment;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.apply.BannerListener;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.store.apply.FlowCallback;
import com.miritix.camera.android.store.apply.GridSpacingDecoration;
import com.miritix.camera.android.store.apply.GridSpanLookup;
import com.miritix.camera.android.store.apply.ResourceActionDialog;
import com.miritix.camera.android.store.apply.StateListener;
import com.miritix.camera.android.store.apply.StoreResourceHelper;
import com.miritix.camera.android.store.detail.ArStickerDetailActivity;
import com.miritix.camera.android.subscribe.SubscribeDialog;
import com.miritix.camera.android.subscribe.billing.PriceFormatter;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.faceunity.util.FaceUnityConfig;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.android.LocaleUtil;

/**
 * 关于首页的Fragment
 */
public class HomeFragment extends BaseCameraFragment implements View.OnClickListener, HomeItemListener, BannerListener {

    /**
     * Set by onFragmentPause and read by onFragmentShow. Nothing here sets it back to false, so
     * after the first pause every show calls checkCountryPromotion. That method only acts while
     * AppPaths.needRefresh is true.
     */
    boolean pendingRefresh;
    /**
     * Built on the first call to showSubscribeDialog that decides to show it, then reused. The
     * dismiss listener is attached only at creation, so a listener passed on a later call is not
     * used.
     */
    private SubscribeDialog subscribeDialog;

    /**
     * autoScrollTask is posted on this view's handler. removeCallbacks on the same view is what
     * cancels a pending tick.
     */
    private ViewPager bannerPager;
    private NestedScrollView scrollView;
    private View cameraView;
    private TextView effectsText;
    private View editView;

    private View collageView;
    private View beautyView;
    private View stylistView;
    private TextView wallpaperText;
    private TextView galleryText;
    private View timeMachineView;
    private View cutoutView;
    private ImageView headerImage;
    /**
     * Written in onStart and onStop and read by autoScrollTask. A tick that was already queued
     * before onStop cannot move the banner while the fragment is stopped.
     */
    boolean stopped;

    private BannerAdapter bannerAdapter;
    private RecyclerView recyclerView;
    /**
     * Null until the first onFlowsLoaded. After that call it holds the distinct flows taken from
     * the sticker map. setupGrid shows them as the grid header when the list is not empty.
     */
    private ArrayList<Flow> stickerList;
    /**
     * The same list object is handed to HomeAdapter, so the adapter shows whatever onFlowsLoaded
     * appended here before setupGrid ran.
     */
    private ArrayList<Flow> itemList = new ArrayList<>();
    /**
     * Created only when the header list is not empty. Once it is non-null, setupGrid installs
     * GridSpanLookup so the header gets its own span size.
     */
    private HomeBannerHeaderView bannerHeader;

    /**
     * Filled by setupGrid, with the header first when there is one and the adapter after it.
     * onStateChange calls each listener in that order.
     */
    protected ArrayList<StateListener> stateListeners = new ArrayList<>();
    /**
     * Starts at 0, so showSubscribeDialog does nothing until setSelectedIndex(-1) has been called.
     */
    private int selectedIndex;
    private final float bannerRatio = 0.585443f;

    // Advances the banner by one page unless the fragment is stopped
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The task is not re-posted here. Moving to a new page fires onPageSelected, which
            // posts the task again after 4000 ms, so the chain lasts as long as pages keep
            // changing. ViewPager clamps the index to the adapter's range, and when no page change
            // follows, no new tick is posted.
            if (bannerPager != null && !stopped) {
                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
            }
        }
    };

    /**
     * Flows are requested only when storage write permission is granted. The banner is set up
     * either way. The recommend count grows by one on a call whose stored recommend date differs
     * from today's date string. For example, a count of 1 with yesterday's date becomes 2, and
     * checkCountryPromotion then acts on exactly 2.
     */
    @Override
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            loadFlows();
        }
        // Every call builds a new banner adapter and adds one more page-change listener to the
        // same pager.
        initBanner();
        boolean recommend = AppSettings.isRecommendEnabled();
        String recommendTime = AppSettings.getRecommendTime();
        // A null stored time skips the increment. checkCountryPromotion treats that null case
        // separately and can show the rating dialog without the count.
        if (recommend && recommendTime != null && !recommendTime.equals(FaceUnityConfig.getCurrentDate())) {
            int num = AppSettings.getRecommendCount();
            AppSettings.setRecommendCount(num + 1);
        }
    }

    /**
     * Finds each view under rootView and registers this fragment as its click listener. All
     * routing then happens in onClick, keyed on the view id. The subscribe, settings and
     * art-filter views are only wired for clicks and are not kept in fields.
     */
    @Override
    protected void initViews() {
        bannerPager = rootView.findViewById(R.id.be);
        scrollView = rootView.findViewById(R.id.v7);
        cameraView = rootView.findViewById(R.id.ms);
        effectsText = rootView.findViewById(R.id.kx);
        editView = rootView.findViewById(R.id.kw);
        View vSubscribe = rootView.findViewById(R.id.mi);
        vSubscribe.setOnClickListener(this);

        collageView = rootView.findViewById(R.id.ku);
        beautyView = rootView.findViewById(R.id.kt);
        stylistView = rootView.findViewById(R.id.ky);
        wallpaperText = rootView.findViewById(R.id.kz);
        View vSetting = rootView.findViewById(R.id.mv);
        vSetting.setOnClickListener(this);

        galleryText = rootView.findViewById(R.id.l0);
        timeMachineView = rootView.findViewById(R.id.l2);
        cutoutView = rootView.findViewById(R.id.kv);
        headerImage = rootView.findViewById(R.id.kr);
        recyclerView = rootView.findViewById(R.id.xj);

        cameraView.setOnClickListener(this);
        effectsText.setOnClickListener(this);
        editView.setOnClickListener(this);
        collageView.setOnClickListener(this);
        beautyView.setOnClickListener(this);
        stylistView.setOnClickListener(this);
        wallpaperText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        cutoutView.setOnClickListener(this);
        timeMachineView.setOnClickListener(this);
        View vArtFilter = rootView.findViewById(R.id.ks);
        vArtFilter.setOnClickListener(this);

        // Keeps the grid from taking focus when it is filled. Inside a scroll view, a focused
        // child can make the page jump to it.
        recyclerView.setFocusable(false);

        // Glide loads the raw resource into the header image, with the request tied to the host
        // activity's lifecycle.
        Glide.with(getHostActivity()).load(R.raw.c).into(headerImage);
    }

    /**
     * Returns true only when the dialog is actually shown. The outer gate needs: not subscribed,
     * selectedIndex == -1, and the frist_subs_show flag not yet set. Inside it, sub_count counts
     * shows and sub_inv_count counts skips since the last show. It shows on the very first call
     * (sub_count 0), or when shows ≤ getTotal_count and skips ≥ getInterval_count. Example: total
     * 3, interval 2, sub_count 1, skips 2 → shown; skips become 0 and sub_count 2. With skips 1 it
     * returns false and skips become 2.
     */
    public boolean showSubscribeDialog(DialogInterface.OnDismissListener listener) {
        int isShowSubDialog = PreferenceUtil.getInt(getHostActivity(), "sub_count", 0);
        int subInvCount = PreferenceUtil.getInt(getHostActivity(), "sub_inv_count", 0);
        boolean isOpenRead = PreferenceUtil.getBoolean(getHostActivity(), "frist_subs_show", false);
        int interval_count = PreferenceUtil.getInt(getHostActivity(), "getInterval_count", 0);
        int total_count = PreferenceUtil.getInt(getHostActivity(), "getTotal_count", 0);
        LogUtils.debug("TAG", "---------isShowSubDialog:" + isShowSubDialog + "-------subInvCount:" + subInvCount + "------interval_count:" + interval_count + "------total_count:" + total_count);
        if (!FeatureToggle.isSubscribed() && selectedIndex == -1 && !isOpenRead) {
            // The second FeatureToggle.isSubscribed test repeats the outer one. The sub_count == 0
            // case shows the dialog even when the interval or total limits would block it.
            if ((isShowSubDialog <= total_count && !FeatureToggle.isSubscribed() && subInvCount >= interval_count) || isShowSubDialog == 0) {
                PreferenceUtil.putInt(getHostActivity(), "sub_inv_count", 0);
                PreferenceUtil.putInt(getHostActivity(), "sub_count", isShowSubDialog + 1);
                // The flag is set in both branches and never cleared here. While it stays true,
                // later calls skip both branches and return false.
                PreferenceUtil.putBoolean(getHostActivity(), "frist_subs_show", true);
                // The listener from this call is kept only if the dialog is created now. A reused
                // dialog keeps its first listener.
                if (subscribeDialog == null) {
                    subscribeDialog = new SubscribeDialog(getHostActivity());
                    subscribeDialog.setOnDismissListener(listener);
                }
                // Showing a dialog over a finishing activity fails because its window is gone. The
                // counters above are already written, so a skipped show still counts as shown.
                if (!getHostActivity().isFinishing()) {
                    subscribeDialog.show();
                    return true;
                }
            } else {
                PreferenceUtil.putBoolean(getHostActivity(), "frist_subs_show", true);
                PreferenceUtil.putInt(getHostActivity(), "sub_inv_count", subInvCount + 1);
            }

        }
        return false;
    }

    /**
     * Null until showSubscribeDialog has created the dialog.
     */
    public SubscribeDialog getSubscribeDialog() {
        return subscribeDialog;
    }

    /**
     * The adapter starts with locally cached banner data so the pager has pages at once.
     * Bannerbean.loadUrl then fetches fresh data, which arrives in onBannerLoaded. The weak
     * reference lets the fragment be collected while that request is still running.
     */
    private void initBanner() {
        bannerAdapter = new BannerAdapter(getHostActivity(), Bannerbean.getLocalCacheData());
        bannerPager.setPageTransformer(true, new BannerPageTransformer());
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Removing before posting keeps at most one pending tick. A manual swipe therefore
                // restarts the 4000 ms wait instead of adding a second timer.
                bannerPager.removeCallbacks(autoScrollTask);
                bannerPager.postDelayed(autoScrollTask, 4000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bannerPager.setAdapter(bannerAdapter);
        // The first page's selection does not fire onPageSelected, so this post starts the
        // auto-scroll chain.
        bannerPager.postDelayed(autoScrollTask, 4000);
        Bannerbean.loadUrl(new WeakReference<>(this));
    }

    /**
     * Runs once per view, because onFlowsLoaded returns early once the grid has an adapter. The
     * header is added only for a non-empty list. The grid has two columns, vertical, not reversed,
     * and gets a span lookup only when a header exists. The decoration is told whether a header is
     * present so it can space items to match.
     */
    private void setupGrid(ArrayList<Flow> stickerList) {

        // Returns if the view has not been created yet. The data already appended to itemList
        // stays for the adapter built on a later call.
        if (recyclerView == null) return;
        HomeAdapter adapter = new HomeAdapter(getHostActivity(), itemList, this);
        if (stickerList.size() > 0) {//生成banner视图
            bannerHeader = new HomeBannerHeaderView(getHostActivity(), this);
            bannerHeader.setData(stickerList);
            adapter.setHeaderView(bannerHeader);
            // Registered before the adapter, so a package state change reaches the header before
            // the grid items.
            stateListeners.add(bannerHeader);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 2, GridLayoutManager.VERTICAL, false);
        if (bannerHeader != null) {//为header view设置特定SpanSize
            layoutManager.setSpanSizeLookup(new GridSpanLookup(layoutManager));
        }
        recyclerView.setLayoutManager(layoutManager);
        // addItemDecoration stacks decorations. A second call on the same RecyclerView would add
        // spacing twice, which the run-once guard in onFlowsLoaded prevents.
        recyclerView.addItemDecoration(new GridSpacingDecoration(stickerList.size() > 0));
        stateListeners.add(adapter);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the outer NestedScrollView scrolls the banner, buttons and
        // grid as one page.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Fans a package install or delete event out to every registered listener, in registration
     * order. With no grid built yet, the list is empty and nothing happens.
     */
    @Override
    public void onStateChange(String packageName, boolean deleted) {
        for (StateListener listener : stateListeners) {
            listener.StateChange(packageName, deleted);
        }
    }

    /**
     * Clears the list and refills it with each flow from every group of the map, skipping
     * duplicates by Flow.equals. Example: groups [a, b] and [b, c] give [a, b, c]. An empty map
     * leaves the list empty, and setupGrid then adds no header. stickerList must already be
     * non-null, which onFlowsLoaded ensures just before calling this.
     */
    private void setStickerList(Map<StoreTypeBean, List<Flow>> flows) {
        stickerList.clear();
        for (List<Flow> list : flows.values()) {
            // A flow of several groups is listed once.
            for (Flow f : list) {
                if (!stickerList.contains(f)) {
                    stickerList.add(f);
                }
            }
        }
    }

    /**
     * Held in a field because the request gets only a weak reference to it. Without this strong
     * reference, the callback could be collected before the answer arrives.
     */
    private FlowCallback flowCallback = new FlowCallback() {
        @Override
        public void onFlowsLoaded(FlowResult flowResult) {
            // The grid is built once.
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                return;
            }
            // Both maps come either from a successful response or from parsing text. Each map
            // groups flows by their store type.
            Map<StoreTypeBean, List<Flow>> flows;
            Map<StoreTypeBean, List<Flow>> stickerFlows;
            // On failure or a null result, the flows come from the JSON text cached under
            // FLOW_CACHE. When that cache is missing or empty, the built-in default text below is
            // used instead.
            if (flowResult != null && flowResult.isSuccess()) {
                flows = flowResult.getFlows();
                stickerFlows = flowResult.getStickerFlows();
            } else {
                //本地获取分组数据
                String json = PreferenceUtil.getString(CameraApp.getApplication(), "FLOW_CACHE", "");
                if (TextUtils.isEmpty(json)) {
                    //默认格式
                    json = "{\n" +
                            "\t\"code\": 200,\n" +
                            "\t\"message\": \"OK\",\n" +
                            "\t\"data\": [{\n" +
                            "\t\t\"id\": 77,\n" +
                            "\t\t\"name\": \"Rainbow2\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
                            "\t\t\"isbanner\": 1,\n" +
                            "\t\t\"banner\": \"http://cdn.photo-studio.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/d183ea32bf001c8bbd4b38c8a0b5479c.zip\",\n" +
                            "\t\t\"images\": [],\n" +
                            "\t\t\"size\": 378208,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 0,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.filter.plugins.rainbow\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 69,\n" +
                            "\t\t\"name\": \"Hairstyle-Male\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/2f50ea851a257ec45a9022cba7052940_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/b26d3f57504687110fc67eb7c0f8fee2.zip\",\n" +
                            "\t\t\"images\": [\"http://cdn.photo-studio.example/images/201812/103/5934bb71df1f6ae740a8d8568fd9934b_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/e3eafdba1082cd7f08cde38cd9ef3a7a_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/2f382c93e75d32e161cb3c84b33ab271_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/90889df422c9df8aa05b15273c049971_640x640.png\", \"http://cdn.photo-studio.example/images/201812/057/1bdcc2449d22689ba0d4d00650fd3b1e_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/3db021cdaa326e222a58e96e9d454ab6_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/5da2ca4e061c82afa182f6baaef3b593_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/797cd340c75b949e0c8910fba8fa607d_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/83e295e928792a55035d21fd055577f9_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/902f68eeafecc70e1a9fcd08c2a02b6d_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/ac97f093e84e46b59fe31a27fceef6c7_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/3c3e5fd3169b9edb56859a24c8061755_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/b492a947238233780476f5e96bee166d_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/8cc475fe0e26b13fd32a80d35d8589e8_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/13f841ef4e6c629d166ac73f8884a7ed_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/54eee98a314a6c394fb8251efeb53aa7_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/ea10b101b5597ad64555c08b52ac851d_80x80.png\", \"http://cdn.photo-studio.example/images/201901/103/4ae4b7a63d00b0746f15f99a8a8c5273_256x256.png\"],\n" +
                            "\t\t\"size\": 1279927,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 1,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylemale\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 71,\n" +
                            "\t\t\"name\": \"Hairstyle-Female\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/a1e390cf95d7bca2683cd87d70c5723b_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/0bf3fdadadbd4d4f59b6e3a3ebe04b00.zip\",\n" +
                            "\t\t\"images\": [\"http://cdn.photo-studio.example/images/201812/103/87ace719a6e48675238777b7df61fc6a_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/33f39759cafa8bcf7da4168a8b5fc944_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/c21a7bc173d27b4f9824fcd5fff1addc_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/2fd770293a261ec07489df780309c4b5_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/993ef9843cf05956cbce83d02f2e2de1_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/534dd6837e1fbb0d61639f04b01137ad_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/0e20ee531ac02cec293ec47de91ef89d_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/d053f947e837a64bf5ea14a19849c094_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/6c6492ac14b25b31ecfbbcededf47727_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/0e8e79e4a477c7dcf59112b4f24b6210_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/0345e22f7db37c2f1720c37a0d43d0c7_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/bc6a604601d52447eb54840dd6a48d15_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/9f136b2273bbd8cbabf0bbfabd9f3990_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/9aea50331ab5429f9620aef82187f5f5_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/f4cf2b46882d650a121f66faa4ec367c_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/bbc379336ebe6ea4ea20f3773159160d_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/e258a291dfc804a045ddfe7aac4dcf3a_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/25b38d726b3d83c8e1f84dff5409f529_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/cb00ca22af62a1206283e0687fdf1fef_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/1b04f48cc7a4aa3bf092ef27744fd7c3_640x640.png\"],\n" +
                            "\t\t\"size\": 1863879,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 1,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylefemale\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 73,\n" +
                            "\t\t\"name\": \"Beard\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/8d0215aa82a5dd0309029995353861be_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201901/112/9ca13bd9f668065095055a4e9db694e8.zip\",\n" +
                            "\t\t\"images\": [\"http://cdn.photo-studio.example/images/201812/103/c6a2935d604f7523c952776b604a32bd_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/779d6caf0b8de7e5aa716071a52e0e35_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/3ff39db25458565be7cf1172b7aeb2fd_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/8294eeebb80a8ef0cba4567341e2013d_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/5ab4e38abe85b39b4d11b697945f71b3_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/5b60542020ea7bb14ba3c00fd26c9489_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/3b9d11e74f9406848a8bca62bddf466a_640x640.png\", \"http://cdn.photo-studio.example/images/201812/103/19ba672fb9c9f4cd740fa98a573cf1bc_640x640.png\"],\n" +
                            "\t\t\"size\": 1126164,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 1,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 1,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.sticker.beard\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 72,\n" +
                            "\t\t\"name\": \"Tattoo-4\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/7debed96fc9d3193f1e02861f9cf83d3_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/7a514ad5392c55c9873038207601c930.zip\",\n" +
                            "\t\t\"images\": [\"http://cdn.photo-studio.example/images/201812/103/bb0479907d83de89f54417829e0fbb10_500x500.png\", \"http://cdn.photo-studio.example/images/201812/057/710650ea2152b024a0157a8633039e97_500x500.png\", \"http://cdn.photo-studio.example/images/201812/103/74385ea97ba532efff64cc869b1f261c_500x500.png\", \"http://cdn.photo-studio.example/images/201812/103/9fa42a4dcca5133ca12ba273632cc9fd_500x500.png\", \"http://cdn.photo-studio.example/images/201812/103/9e22038519f7604db5eec58211681f60_450x507.png\", \"http://cdn.photo-studio.example/images/201812/103/244eacfe163a2407a47b5ee48e797d0e_500x500.png\", \"http://cdn.photo-studio.example/images/201812/057/06a0dc1ac3b72801d93d9260058187c0_500x500.png\", \"http://cdn.photo-studio.example/images/201812/103/07d51d53998763a21a2aeef4f23a3b83_500x500.png\", \"http://cdn.photo-studio.example/images/201812/103/56b34639fcc8ecb2fdd192b79551e250_500x500.png\", \"http://cdn.photo-studio.example/images/201812/103/dde62ff80f0890ab972c0354141e2aa2_500x500.png\"],\n" +
                            "\t\t\"size\": 443863,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 1,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.sticker.tattoo2\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 70,\n" +
                            "\t\t\"name\": \"Snowing\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/d6d6b943feca713ea0552ae07f66a4f2.zip\",\n" +
                            "\t\t\"images\": [],\n" +
                            "\t\t\"size\": 85651,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 2,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuejing\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 74,\n" +
                            "\t\t\"name\": \"snow-ear\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/cd8571ebad132177fc890160c683c323.zip\",\n" +
                            "\t\t\"images\": [],\n" +
                            "\t\t\"size\": 81822,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 2,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 1,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuehuaerduo\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 76,\n" +
                            "\t\t\"name\": \"miaomiao\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/33de24c35dbeea93a2475792a7940daf.zip\",\n" +
                            "\t\t\"images\": [],\n" +
                            "\t\t\"size\": 126581,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 2,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.arsticker.miaomaio\"\n" +
                            "\t}, {\n" +
                            "\t\t\"id\": 75,\n" +
                            "\t\t\"name\": \"lujiao-pink\",\n" +
                            "\t\t\"origin\": \"http://cdn.photo-studio.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n" +
                            "\t\t\"effect\": \"http://cdn.photo-studio.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n" +
                            "\t\t\"preview\": \"http://cdn.photo-studio.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n" +
                            "\t\t\"isbanner\": 0,\n" +
                            "\t\t\"banner\": \"\",\n" +
                            "\t\t\"icon\": \"\",\n" +
                            "\t\t\"file\": \"http://cdn.photo-studio.example/uploadonly/201812/112/59ccf0ed33fba25d0b3115d3053ef365.zip\",\n" +
                            "\t\t\"images\": [],\n" +
                            "\t\t\"size\": 97957,\n" +
                            "\t\t\"type\": [{\n" +
                            "\t\t\t\"id\": \"20\",\n" +
                            "\t\t\t\"name\": \"Hot Effects\",\n" +
                            "\t\t\t\"preview\": \"http://cdn.photo-studio.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n" +
                            "\t\t\t\"sort\": \"1\"\n" +
                            "\t\t}],\n" +
                            "\t\t\"flow_type\": 2,\n" +
                            "\t\t\"lock\": 0,\n" +
                            "\t\t\"subscribe\": 0,\n" +
                            "\t\t\"hot\": 0,\n" +
                            "\t\t\"new\": 0,\n" +
                            "\t\t\"package\": \"com.miritix.camera.android.arsticker.fenlujiao\"\n" +
                            "\t}]\n" +
                            "}";
                }
                // The fallback text goes through the same parser as a response, so the code below
                // does not care where the maps came from.
                FlowResult parsedResult = FlowLoader.parse(json);
                flows = parsedResult.getFlows();
                stickerFlows = parsedResult.getStickerFlows();
            }
            // The first group means the first one in the map's iteration order, which depends on
            // the map type FlowResult returns.
            Iterator<List<Flow>> iterator = flows.values().iterator();
            // Replaced on every load, which drops any earlier header list object. The header built
            // earlier still holds the old one.
            stickerList = new ArrayList<>();
            List<Flow> gridFlows = new ArrayList<>();
            // The first group that contains banner items has them taken out here; the grid below
            // leaves out the banner items of every group, and shows a flow of several groups once.
            boolean takeBanners = true;
            while (iterator.hasNext()) {
                List<Flow> list = iterator.next();
                // Favorite marks are applied only while banners are still being looked for.
                // Example: with groups A (no banners), B (has banners), C, the flows in A and B
                // are marked and those in C are not.
                if (takeBanners) {
                    for (Flow f : list) {
                        if (FavoriteChecker.isFavorite(f.getPackageName())) {
                            f.setFavorite(true);
                        }
                        if (f.isBanner()) {
                            stickerList.add(f);
                        }
                    }
                    // When a group has no banner items, the search goes on to the next group.
                    if (stickerList.size() > 0) {
                        // This changes the list held inside the map itself. Later readers of the
                        // same FlowResult see the group without its banner items.
                        list.removeAll(stickerList);
                        takeBanners = false;
                    }
                }
                for (Flow f : list) {
                    // The isBanner test also leaves out banner items of later groups, which were
                    // never removed from their own lists. contains uses Flow.equals, so a flow
                    // listed in several groups appears once.
                    if (!f.isBanner() && !gridFlows.contains(f)) {
                        gridFlows.add(f);
                    }
                }
            }
            // Clears the banner items gathered above out of stickerList and fills it from the
            // sticker map. The banner search therefore only decides what is removed from the grid,
            // not what the header shows.
            setStickerList(stickerFlows);

            // itemList is appended to, never cleared here; a second load returns above, once the
            // grid has its adapter.
            itemList.addAll(gridFlows);
            // The header is built from the sticker-map flows, and the grid from itemList.
            setupGrid(stickerList);
        }
    };

    /**
     * Relative path of the flows endpoint handed to FeedbackApi.
     */
    private String getFlowsPath() {
        return "/v1/flows";
    }

    /**
     * Called from checkStoragePermission once permission is granted. The result comes back through
     * flowCallback, whose run-once guard makes repeated calls harmless to the grid.
     */
    public void loadFlows() {
        FeedbackApi.requestFlows(getFlowsPath(), new WeakReference<>(flowCallback));
    }

    /**
     * Any tap is ignored while storage write permission is denied. Taps are also dropped when
     * ClickUtils.isFastClickOn reports true for the same view id. Each remaining case opens a
     * screen or dialog and records an analytics event.
     */
    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        if (ClickUtils.isFastClickOn(v.getId())) return;
        switch (v.getId()) {
            case R.id.mi:
                // The subscription screen opens in both states. Only the event name differs, with
                // the purchase label and parameters added when already subscribed.
                SubscribeActivity.startActivity(getHostActivity(), -1);
                if (FeatureToggle.isSubscribed()) {
                    EventTracker.trackEventWithValue(getHostActivity(), "BottomSubscribeSuccPageShow", PriceFormatter.getPurchasedEventLabel());
                    EventReporter.reportEvent(getHostActivity(), "BottomSubscribeSuccPageShow", PriceFormatter.getEventParams());
                } else {
                    EventTracker.trackEvent(getHostActivity(), "BottomSubscribeCli");
                    EventReporter.reportEvent(getHostActivity(), "BottomSubscribeCli", null);
                }
                break;
            case R.id.ms:
                EventTracker.trackEvent(getHostActivity(), "CameraCli");
                // The cast assumes the host is HomeActivity; any other host throws
                // ClassCastException.
                HomeActivity activity = (HomeActivity) getHostActivity();
                if (activity != null) {
                    activity.checkCameraPermissons(true);
                }
                break;
            case R.id.kt:
                // The gallery entries differ only in the int mode passed. They all use
                // HomeActivity.RESTART_REQUEST_CODE.
                GalleryActivity.startGalleryForResultActivity(getActivity(), 3, HomeActivity.RESTART_REQUEST_CODE);
                EventTracker.trackEvent(getActivity(), "BeautyCli");
                break;
            case R.id.ku:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 30, HomeActivity.RESTART_REQUEST_CODE);
                EventTracker.trackEvent(getActivity(), "CollageCli");
                break;
            case R.id.kv:
                Intent intent = new Intent(getHostActivity(), CutoutTemplateActivity.class);
                startActivity(intent);
                EventTracker.trackEvent(getHostActivity(), "CutoutCli");
                break;
            case R.id.kw:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 1, HomeActivity.RESTART_REQUEST_CODE);
                EventTracker.trackEvent(getActivity(), "EditCli");
                break;
            case R.id.kx:
                StoreActvity.startActivityForResult(getActivity(), HomeActivity.RESTART_REQUEST_CODE, 1);
                EventTracker.trackEvent(getActivity(), "EffectsCli");
                break;
            case R.id.ky:
                HomeActivity activity1 = (HomeActivity) getHostActivity();
                if (activity1 != null) {
                    // The camera type is set before the permission check so it is in place for
                    // whatever that check starts.
                    activity1.setCameraType(40);
                    activity1.checkCameraPermissons(true);
                }
                EventTracker.trackEvent(getContext(), "MyStylistCli");
                break;
            case R.id.kz:
                WallpaperDialog dialog = new WallpaperDialog(getHostActivity());
                dialog.show();
                // The listener is attached after show(), which still works because the dialog has
                // not been dismissed yet. It hides the bottom system UI again when the dialog
                // closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getHostActivity().hideBottomUIMenu();
                    }
                });
                EventTracker.trackEvent(getHostActivity(), "HomeWallpaperClick");
                break;
            case R.id.l0:
                GalleryActivity.startGalleryForResultActivity(getActivity(), 0, HomeActivity.RESTART_REQUEST_CODE);
                EventTracker.trackEvent(getActivity(), "GalleryCli");
                break;
            case R.id.mv:
                Intent intent2 = new Intent(getHostActivity(), AboutActivity.class);
                // Started from the host activity, so the result is delivered to HomeActivity, not
                // to this fragment.
                getHostActivity().startActivityForResult(intent2, HomeActivity.RESTART_REQUEST_CODE);
                EventTracker.trackEvent(getHostActivity(), "SettingCli");
                break;
            case R.id.ks:
                // When shouldOpenAlbum is false, the camera opens with type 39. Otherwise the
                // gallery opens in mode 36. HomeArtFilterclick is recorded on both paths.
                if (!AppHelper.getInstance().shouldOpenAlbum()) {
                    HomeActivity activity2 = (HomeActivity) getHostActivity();
                    if (activity2 != null) {
                        activity2.setCameraType(39);
                        activity2.checkCameraPermissons(true);
                    }
                    EventTracker.trackEvent(getContext(), "ArtFilterCamEnt");
                } else {
                    GalleryActivity.startGalleryForResultActivity(getHostActivity(), 36, HomeActivity.RESTART_REQUEST_CODE);
                }
                EventTracker.trackEvent(getHostActivity(), "HomeArtFilterclick");
                break;
            case R.id.l2:
                HomeActivity activity2 = (HomeActivity) getHostActivity();
                if (getHostActivity() != null) {
                    activity2.setCameraType(35);
                    activity2.checkCameraPermissons(true);
                }
                EventTracker.trackEvent(getHostActivity(), "HomeTimeMachineclick");
                break;
            default:
                break;
        }
    }

    /**
     * Scrolling is turned back on every time the fragment is shown. The rating check runs only
     * after at least one pause has set pendingRefresh.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        enableScroll(HomeFragment.this);
        if (pendingRefresh) {
            checkCountryPromotion(HomeActivity.RESTART_REQUEST_CODE);
        }
    }

    /**
     * Marks that the next show should run checkCountryPromotion.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pendingRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears stopped before restarting the timer, so the first tick after returning can move the
     * banner. removeCallbacks keeps a single pending tick when onStart follows a tick that is
     * already queued. The null check covers a start before initViews.
     */
    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        if (bannerPager != null) {
            bannerPager.removeCallbacks(autoScrollTask);
            bannerPager.postDelayed(autoScrollTask, 4000);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.de;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets stopped and cancels the pending tick so the banner does not advance while the fragment
     * is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        bannerPager.removeCallbacks(autoScrollTask);
    }

    /**
     * Looks up the flow's type from its package name. The outer branch depends on
     * isDownloadableType(1), not on the flow. AR stickers are applied through the host activity.
     * Filters open ResourceActionDialog, with AR mode and a dismiss handler when
     * isTrialOnlyType(1) is true. Normal stickers open the gallery in mode 5 with the type code.
     * Other types do nothing. When the outer test is false, StoreResourceHelper.returnResource
     * handles the package. A null flow is ignored.
     */
    @Override
    public void onItemClick(Flow flow) {
        if (flow != null) {
            //点击item的监听，主要是查询素材类型，并进行相应的跳转
            StickerType type = StoreResourceHelper.typeOfPackage(flow.getPackageName());
            if (StoreResourceHelper.ResourceTypes.isDownloadableType(1)) {
                if (type == StickerType.AR_STICKER) {
                    // getActivity can return null once the fragment is detached, so the null check
                    // keeps the apply call from failing. The event is still tracked.
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        activity.applyHotAR(-10, flow.getPackageName(), false);
                    }
                    EventTracker.trackEventWithValue(CameraApp.getApplication(), "ARStickerApply", flow.getPackageName());
                } else if (type == StickerType.FILTER) {
                    EventTracker.trackEventWithValue(CameraApp.getApplication(), "ShopFilterApply", flow.getPackageName());
                    if (StoreResourceHelper.ResourceTypes.isTrialOnlyType(1)) {
                        ResourceActionDialog dialog = new ResourceActionDialog(getHostActivity());
                        dialog.showFor(flow.getPackageName(), null);
                        // AR mode is set after showFor has already shown the dialog for the
                        // package.
                        dialog.setArMode(true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                getHostActivity().hideBottomUIMenu();
                            }
                        });
                    } else {
                        ResourceActionDialog dialog = new ResourceActionDialog(getHostActivity());
                        dialog.showFor(flow.getPackageName(), null);
                    }
                } else if (type == StickerType.NORMAL_STICKER) {
                    EventTracker.trackEventWithValue(CameraApp.getApplication(), "StickerApply", flow.getPackageName());
                    GalleryActivity.startGalleryForResultActivity(getHostActivity(), 5, type.getCode(), flow.getPackageName(),
                            HomeActivity.RESTART_REQUEST_CODE);
                }
            } else {
                StoreResourceHelper.returnResource(getHostActivity(), flow.getPackageName());
            }
        }
    }

    /**
     * A downloaded flow tapped in the grid or the header is applied as an item click.
     */
    @Override
    public void onApply(Flow flow) {
        onItemClick(flow);
    }

    /**
     * Resolves the type the same way as onItemClick. Normal stickers open ArStickerDetailActivity
     * with the flow and the values 1 and 2.
     */
    @Override
    public void onItemDetail(Flow flow) {
        if (flow != null) {
            StickerType type = StoreResourceHelper.typeOfPackage(flow.getPackageName());
            if (type == StickerType.NORMAL_STICKER) {
                ArStickerDetailActivity.startActivityForResult(getHostActivity(), flow, 1, 2);
            } else if (type == StickerType.AR_STICKER) {
            } else if (type == StickerType.FILTER) {
            }
        }
    }

    /**
     * Runs only while AppPaths.needRefresh is set, and clears it first. The rating dialog shows
     * only when the user has not rated and the device country is in the list parsed from the
     * stored app-icon config. The stored recommend count must also be 2, or no recommend time may
     * be stored yet. A count of 2 is moved to 3, so the count path fires once. Example: count 2,
     * time stored, country listed, not rated → count 3, dialog shown. Today's date is stored on
     * every run that gets past the config checks. Any exception, such as malformed config JSON, is
     * caught and printed.
     */
    public void checkCountryPromotion(int requestCode) {
        try {
            if (AppPaths.needRefresh) {
                // Cleared before the work, so a run that throws still uses up the flag.
                AppPaths.needRefresh = false;
                //推荐结果
                boolean recommend = AppSettings.hasRated();
                boolean countryListed = false;
                String config = AppSettings.getAppIconConfig();
                String country = LocaleUtil.getCountryCode();
                // With no stored config, the country check and the dialog are skipped, but the
                // date is still saved below.
                if (config != null) {
                    MarkConfigBean.DataBean.AppIconBean appIcon = new Gson().fromJson(config, MarkConfigBean.DataBean.AppIconBean.class);
                    List<String> list = appIcon.getCountry();
                    // Compares every entry without stopping early; one exact match is enough. A
                    // null country list throws inside the try and is only printed.
                    for (String ct : list) {
                        if (ct.equals(country)) {
                            countryListed = true;
                        }
                    }
                    if (!recommend && countryListed) {
                        int num = AppSettings.getRecommendCount();
                        String recommendTime = AppSettings.getRecommendTime();
                        if (num == 2 || recommendTime == null) {
                            if (num == 2) {
                                AppSettings.setRecommendCount(3);
                            }
                            // A finishing host cannot show a dialog, so the dialog is skipped
                            // there. The count bump above has already been stored.
                            if (!getHostActivity().isFinishing()) {
                                new RatingDialog(getHostActivity()).show();
                            }
                        }
                    }
                }
                //保存当前时间
                AppSettings.setRecommendTime(FaceUnityConfig.getCurrentDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresh banner data from Bannerbean.loadUrl replaces the cached pages only when it is non-null
     * and not empty. It is also ignored when initBanner has not created the adapter.
     */
    @Override
    public void onBannerLoaded(Bannerbean bannerbean) {
        if (bannerbean != null && bannerbean.getData().size() > 0 && bannerAdapter != null) {
            bannerAdapter.setBanners(bannerbean.getData());
        }
    }

    /**
     * Only showSubscribeDialog reads this value, and it acts only when the value is -1.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
