package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.store.ResourceStore;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.faceunity.FURenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The AR sticker panel: two tabs of sticker grids, the downloaded stickers (with the way to the
 * store first) and the app's own. The chosen sticker goes to the face-effects renderer: an
 * installed one as the sticker file in its resource folder, a built-in one as its image.
 */
public class ArStickerControlView extends FrameLayout implements View.OnClickListener {

    public interface StickerControlListener {
        void onStickerClick(Flow bean, int position, int storeId);

        void onStickerAction(Flow bean);

        void onPositionClick(int position);
    }

    /** Package of the sticker in use, "" for none. */
    public static String PASTER_NAME = "";
    /** Its position in its grid, -1 for none. */
    public static int SELECT_POSITION = -1;
    /** The tab shown when the panel opens: 0 downloaded, 1 the app's own. */
    public static int SELECT_VIEWPAGER = 1;

    private static final int PAGE_DOWNLOADED = 0;
    private static final int PAGE_LOCAL = 1;

    private final ViewPager pager;
    private final TextView[] tabs = new TextView[2];
    private final List<ArStickerListView> pages = new ArrayList<>();
    private Activity activity;
    private FURenderer fuRenderer;
    private ControlFragment.OuterItemClickListener outerListener;
    private boolean vipSelected;

    public ArStickerControlView(Context context) {
        this(context, null);
    }

    public ArStickerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camera_ar_sticker_panel, this);
        pager = findViewById(R.id.camera_sticker_pager);
        tabs[PAGE_DOWNLOADED] = findViewById(R.id.camera_sticker_tab_downloaded);
        tabs[PAGE_LOCAL] = findViewById(R.id.camera_sticker_tab_local);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnFUControlListener(FURenderer renderer) {
        fuRenderer = renderer;
    }

    public void setOuterArStickerItemClickListener(ControlFragment.OuterItemClickListener listener) {
        outerListener = listener;
    }

    private final StickerControlListener controlListener = new StickerControlListener() {
        @Override
        public void onStickerClick(Flow bean, int position, int storeId) {
            for (ArStickerListView page : pages) {
                page.clearPaster();
            }
            pages.get(storeId == 0 ? PAGE_LOCAL : PAGE_DOWNLOADED).setSelectPaster(bean.getGuid());
            SELECT_POSITION = position;
            SELECT_VIEWPAGER = storeId == 0 ? PAGE_LOCAL : PAGE_DOWNLOADED;
            apply(bean.getPackageName(), bean.getPreviewUrl(), bean.isVip());
            if (outerListener != null) {
                outerListener.onItemClick();
            }
        }

        @Override
        public void onStickerAction(Flow bean) {
            if (bean.getId() == -1001 && activity != null) {
                StoreActvity.startActivityForResult(activity, 10005, StickerType.AR_STICKER.getCode());
            }
        }

        @Override
        public void onPositionClick(int position) {
            clearPaster();
        }
    };

    private void apply(String packageName, String image, boolean vip) {
        PASTER_NAME = packageName;
        vipSelected = vip;
        if (fuRenderer != null) {
            fuRenderer.onStickerSelected(ResourceStore.isInstalled(packageName)
                    ? new File(ResourceStore.getResourceDir(packageName), "sticker.png").getAbsolutePath() : image);
        }
    }

    /**
     * Builds the two grids the first time (or again with reload).
     */
    public void checkInitDatasState(boolean reload) {
        if (activity == null || (!pages.isEmpty() && !reload)) {
            return;
        }
        pages.clear();
        pages.add(new ArStickerListView(activity, -10, new StoreTypeBean(-10, tabs[PAGE_DOWNLOADED].getText().toString()),
                new ArrayList<Flow>(), controlListener));
        pages.add(new ArStickerListView(activity, 0, new StoreTypeBean(0, tabs[PAGE_LOCAL].getText().toString()),
                new ArrayList<Flow>(), controlListener));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (PASTER_NAME.length() > 0) {
            pages.get(SELECT_VIEWPAGER).setSelectPaster(PASTER_NAME);
        }
    }

    /**
     * The panel opens on the tab of the sticker in use.
     */
    public void setNormalSelect() {
        checkInitDatasState(false);
        if (!pages.isEmpty()) {
            pager.setCurrentItem(SELECT_VIEWPAGER);
            selectTab(SELECT_VIEWPAGER);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    /**
     * No sticker.
     */
    public void clearPaster() {
        for (ArStickerListView page : pages) {
            page.clearPaster();
        }
        SELECT_POSITION = -1;
        apply("", null, false);
    }

    public boolean isUseVipResource() {
        return vipSelected && PASTER_NAME.length() > 0 && !FeatureToggle.isSubscribed();
    }

    /**
     * A store resource was installed or deleted: the grids are read again.
     */
    public void refleshDatas(String packageName, boolean deleted) {
        if (deleted && PASTER_NAME.equals(packageName)) {
            clearPaster();
        }
        updateResource();
    }

    public void updateResource() {
        if (!pages.isEmpty()) {
            checkInitDatasState(true);
        }
    }

    /**
     * A sticker chosen in the store: it is used at once.
     */
    public void setApplyDownLoadPaster(int id, String packageName) {
        setApplyData(-10, packageName);
    }

    /**
     * Uses the installed sticker of the package and marks it in its grid.
     */
    public void setApplyData(int storeKind, String packageName) {
        StickerInfo info = ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao()
                .findByPackageName(packageName);
        if (info == null) {
            return;
        }
        checkInitDatasState(true);
        SELECT_VIEWPAGER = storeKind == 0 ? PAGE_LOCAL : PAGE_DOWNLOADED;
        pages.get(SELECT_VIEWPAGER).setSelectPaster(packageName);
        apply(packageName, info.getPreview(), false);
        if (outerListener != null) {
            outerListener.onItemClick();
        }
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem(v == tabs[PAGE_DOWNLOADED] ? PAGE_DOWNLOADED : PAGE_LOCAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
