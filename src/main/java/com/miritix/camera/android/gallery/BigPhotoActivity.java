/*
 * Shows full-screen, swipeable previews of gallery photos and videos, with a top bar, a bottom bar
 * of share, delete and edit actions, and a page counter. onCreate takes the list in one of two
 * ways: from the shared AppPaths.photoCache at the intent's index, or, when the index is -1, by
 * loading AppPaths.photoDir in the background. Both ways end in setupPager, which builds the
 * adapter and the tap handler that slides the bars away and back. Deletion goes through
 * DeleteDialogFragment calling back into delete(), and a page-change listener keeps the counter
 * and button states in step with the current bean. onDestroy releases tile resources and clears
 * the shared cache.
 */
package com.miritix.camera.android.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.misc.PhotoDeletedEvent;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.gallery.adapter.PreviewPagerAdapter;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.cache.TileLoadCallback;
import com.miritix.camera.android.image.tile.view.TileImageView;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ShareUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mobi.android.nad.l;
import mobi.android.nad.m;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * Big photo preview
 *
 */
public class BigPhotoActivity extends AppCompatActivity implements View.OnClickListener, DeleteDialogFragment.DeleteListener {
    /**
     * Static weak handle, set in onCreate; loadPhotos passes its referent as the context for
     * fetching.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Beans behind the pager, indexed by viewPager.getCurrentItem(). It may be the shared
     * AppPaths.photoCache list itself. It grows by one when onAdLoaded inserts a page and shrinks
     * on each successful delete.
     */
    private ArrayList<PhotoSourceBean> photos;
    private PreviewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ConstraintLayout toolbar;
    private RelativeLayout topBar, bottomBar, editLayout;
    /**
     * Each animator is kept so that a repeated tap can cancel the still-running one of the same
     * kind before starting a new one.
     */
    private ObjectAnimator hideTopAnimator, showTopAnimator, hideBottomAnimator, showBottomAnimator;
    /**
     * Starting page: the intent's "index" extra, or -1 meaning load from disk; loadPhotos then
     * resets it to 0.
     */
    private int currentIndex;
    private AcromMediumTextView pageIndicator;
    private ImageView deleteButton;
    private ImageView shareButton;
    private View statusView;
    private AsyncTask<Void, Void, Boolean> deleteTask;
    private LoadingDialog loadingDialog;
    /**
     * Passed to every PreviewPagerAdapter this activity creates, and released in onDestroy.
     */
    private TileLoadCallback tileCache = new TileLoadCallback();
    /**
     * True while both bars are on screen; flipped by each tap in the pager.
     */
    private boolean controlsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);

        // Registered on ActivityStack so that finishAndStaBigAct and other screens can find and
        // finish this instance; onDestroy removes it.
        ActivityStack.getInstance().push(this);

        activityRef = new WeakReference<Activity>(this);
        viewPager = (ViewPager) findViewById(R.id.a4f);
        toolbar = (ConstraintLayout) findViewById(R.id.fi);
        topBar = (RelativeLayout) findViewById(R.id.xf);
        statusView = findViewById(R.id.a37);
        bottomBar = (RelativeLayout) findViewById(R.id.x_);
        toolbar.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.mm);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.mk).setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.mq);
        shareButton.setOnClickListener(this);
        findViewById(R.id.ml).setOnClickListener(this);
        pageIndicator = (AcromMediumTextView) findViewById(R.id.a3i);
        editLayout = (RelativeLayout) findViewById(R.id.xa);
        editLayout.setOnClickListener(this);

        // An index of -1 means start from disk: photos are fetched from AppPaths.photoDir and
        // AppPaths.needReload is raised. Any other value reuses AppPaths.photoCache and opens at
        // that position. If that cache is null, for example after an earlier instance's onDestroy
        // cleared it, setupPager finishes the activity at once.
        if ((currentIndex = getIntent().getIntExtra("index", 0)) == -1) {
            loadPhotos();
            AppPaths.needReload = true;
        } else {
            photos = AppPaths.photoCache;
            setupPager(currentIndex, photos);
        }

        // The extra pager page is requested only when FeatureToggle.isEnabled() is false.
        if (!FeatureToggle.isEnabled()) {
            requestAd(this);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs each time a page is selected; a null bean leaves the counter and buttons as
                // they were.
                PhotoSourceBean photoSourceBean = photos.get(position);
                if (photoSourceBean == null) {
                    return;
                }
                // position + 1 is added as ints before string concatenation, so position 2 of 5
                // beans shows "3/5".
                pageIndicator.setText(position + 1 + "/" + photos.size());
                // A bean with an empty path, meaning a page with no file behind it, gets disabled
                // delete and share with the de/df drawables and no edit button. A bean with a file
                // re-enables both and lets updateEditButton decide on edit.
                if (TextUtils.isEmpty(photoSourceBean.getPath())) {
                    deleteButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.de));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.df));
                    editLayout.setVisibility(View.GONE);
                } else {
                    deleteButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.d_));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.dc));
                    updateEditButton(photoSourceBean);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches on a background thread, then builds the pager on the main thread at index 0; until
     * then photos is null and no adapter is set.
     */
    private void loadPhotos() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                photos = PhotoSourceBean.fetchPhotoWithPath(activityRef.get(), AppPaths.photoDir);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                currentIndex = 0;
                setupPager(currentIndex, photos);
            }
        }.execute();
    }

    /**
     * The parameters shadow the fields of the same name, and callers pass the field values. A null
     * list finishes the activity, since there is nothing to page. For 4 beans starting at index 0
     * the counter reads "1/4".
     */
    private void setupPager(int currentIndex, ArrayList<PhotoSourceBean> photos) {
        if (photos != null) {
            pagerAdapter = new PreviewPagerAdapter(this, photos, tileCache);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentIndex);
            if (photos.size() > 0) {
                updateEditButton(photos.get(currentIndex));
            }
            pageIndicator.setText(currentIndex + 1 + "/" + photos.size());
            // Each tap moves both bars together and toggles controlsVisible, so the next tap does
            // the opposite.
            pagerAdapter.setTapListener(new PreviewPagerAdapter.PreviewTapListener() {
                @Override
                public void onTap() {
                    if (controlsVisible) {
                        hideBottomBar(bottomBar);
                        hideToolbar(topBar);
                        controlsVisible = false;
                    } else {
                        showBottomBar(bottomBar);
                        showToolbar(topBar);
                        controlsVisible = true;
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Edit is hidden for video, detected first by the bean's type and then by its path, and shown
     * otherwise; a null bean leaves visibility unchanged.
     */
    private void updateEditButton(PhotoSourceBean bean) {
        if (bean == null) {
            return;
        }

        if (MediaTypeUtil.isVideo(bean.getType())) {
            editLayout.setVisibility(View.GONE);
            return;
        }

        if (MediaTypeUtil.isVideoPath(bean.getPath())) {
            editLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only direct pager children that are TileImageView are recycled; other child types are
     * skipped.
     */
    private void recycleTiles() {
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);
            if (child instanceof TileImageView) {
                ((TileImageView) child).recycle();
            }
        }
    }

    /**
     * Called by DeleteDialogFragment after the user confirms. Shows a reused LoadingDialog and
     * deletes the bean at the current page off the main thread. Back on the main thread it drops
     * that bean from the list, refreshes the adapter, and updates the counter and buttons for
     * whatever page is now current; an empty list finishes the activity.
     */
    @Override
    public void delete() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        deleteTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                PhotoSourceBean currentPhoto = photos.get(viewPager.getCurrentItem());
                if (currentPhoto == null) {
                    return false;
                }
                // Success is whatever PhotoSourceBean.delete reports; false skips the list update
                // below but still dismisses the loading dialog.
                return currentPhoto.delete(BigPhotoActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                super.onPostExecute(deleted);
                PhotoSourceBean currentPhoto = photos.get(viewPager.getCurrentItem());
                if (currentPhoto == null) {
                    return;
                }

                // delete the photo in adapter
                if (deleted) {
                    // A PhotoDeletedEvent is posted on the default EventBus only after a successful
                    // delete, for its subscribers.
                    EventBus.getDefault().post(new PhotoDeletedEvent());
                    photos.remove(currentPhoto);
                    // The adapter is handed the list again and notified so that the removed page
                    // disappears from the pager.
                    pagerAdapter.setPhotos(photos);
                    pagerAdapter.notifyDataSetChanged();
                    if (photos.size() <= 0) {
                        finish();
                    }
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Once the last bean is gone the method returns before reading any page. Otherwise
                // the counter is rebuilt from getCurrentItem() and the new size; for example,
                // current item 2 with 4 beans left reads "3/4".
                if (photos.size() <= 0) {
                    finish();
                    return;
                } else {
                    pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + photos.size());
                }

                // Same button rules as onPageSelected, applied here because the shown page changes
                // without the user swiping.
                int position = viewPager.getCurrentItem();
                PhotoSourceBean photoSourceBean = photos.get(position);
                if (TextUtils.isEmpty(photoSourceBean.getPath())) {
                    deleteButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.de));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.df));
                    editLayout.setVisibility(View.GONE);
                } else {
                    deleteButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.d_));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources().getDrawable(R.mipmap.dc));
                    updateEditButton(photoSourceBean);
                }
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
            }
        }.execute();
    }

    /**
     * Order: super first, then the tile cache is released and pager tiles recycled. The shared
     * photo cache is cleared, so a later launch with an index other than -1 finishes at once
     * unless the cache is set again. Finally any open loading dialog is closed and the stack entry
     * removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tileCache.release();
        recycleTiles();
        AppPaths.photoCache = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast for the same view id are dropped; this covers
        // every button below.
        if (ClickUtils.isFastClickOn(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.mk:
                finish();
                break;
            case R.id.mq:
                if (photos == null || photos.size() <= 0) {
                    return;
                }

                PhotoSourceBean photoSourceBean = photos.get(viewPager.getCurrentItem());
                if (photoSourceBean == null) {
                    return;
                }

                // A single Uri is shared; video beans (judged by mType) and other beans pass
                // different trailing arguments to ShareUtil.share.
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(photoSourceBean.getUri());
                if (MediaTypeUtil.isVideo(photoSourceBean.mType)) {
                    ShareUtil.share(this, "", "", uris, 0, 1);
                } else {
                    ShareUtil.share(this, "", "", uris, 1, 0);
                }
                EventTracker.trackEvent(this, "SharePhotoCli");
                break;
            case R.id.ml:
                // Opens HomeActivity with the extra key "fuction_id", spelled exactly so, set to
                // 1.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fuction_id", 1);
                startActivity(intent);
                break;
            // Edit opens PhotoEditActivity for the current bean with 1 as its last argument, only
            // when the list is non-empty and that bean is not null.
            case R.id.xa:
                if (photos != null && photos.size() > 0) {
                    if (photos.get(viewPager.getCurrentItem()) == null) {
                        return;
                    }
                    EventTracker.trackEvent(this, "EidtPageEnt");
                    PhotoEditActivity.startPhotoEditActivity(this, photos.get(viewPager.getCurrentItem()), 1);
                }

                break;
            case R.id.mm:
                // The listener is attached after show(); the fragment reads it only when its
                // confirm button is clicked.
                DeleteDialogFragment fragment = DeleteDialogFragment.newInstance();
                fragment.show(getSupportFragmentManager(), "");
                fragment.setDeleteListener(this);
                EventTracker.trackEvent(this, "DeletePhotoCli");
                break;
            case R.id.a4f:
                break;
            default:
                break;
        }
    }

    /**
     * Slides the given view (topBar, from the tap handler) up by 55dp over 200 ms, then turns the
     * separate toolbar field black and hides statusView. The parameter shadows that field, hence
     * the explicit BigPhotoActivity.this.toolbar.
     */
    private void hideToolbar(View toolbar) {
        toolbar.clearAnimation();
        if (hideTopAnimator != null) {
            hideTopAnimator.cancel();
        }
        hideTopAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", 0, -DensityUtil.dpToPx(this, 55));
        hideTopAnimator.setDuration(200);
        hideTopAnimator.start();
        // Attached right after start() in the same main-thread call, before any frame runs, so the
        // end callback is not missed. onAnimationEnd also fires when this animator is cancelled by
        // the next hide.
        hideTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                BigPhotoActivity.this.toolbar.setBackgroundColor(Color.BLACK);
                statusView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reverse of hideToolbar: slides from -55dp back to 0, then sets a white toolbar background
     * and shows statusView.
     */
    private void showToolbar(View toolbar) {
        toolbar.clearAnimation();
        if (showTopAnimator != null) {
            showTopAnimator.cancel();
        }
        showTopAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", -DensityUtil.dpToPx(this, 55), 0);
        showTopAnimator.setDuration(200);
        showTopAnimator.start();
        showTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                BigPhotoActivity.this.toolbar.setBackgroundColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Moves the bottom bar down by 52dp over 200 ms; there is no end listener because only its
     * translation changes.
     */
    private void hideBottomBar(View bottomBar) {
        bottomBar.clearAnimation();
        if (hideBottomAnimator != null) {
            hideBottomAnimator.cancel();
        }
        hideBottomAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, DensityUtil.dpToPx(this, 52));
        hideBottomAnimator.setDuration(200);
        hideBottomAnimator.start();
    }

    /**
     * Reverse slide, from 52dp back to 0.
     */
    private void showBottomBar(View bottomBar) {
        if (showBottomAnimator != null) {
            showBottomAnimator.cancel();
        }
        bottomBar.clearAnimation();
        showBottomAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", DensityUtil.dpToPx(this, 52), 0);
        showBottomAnimator.setDuration(200);
        showBottomAnimator.start();
    }

    /**
     * Reopens the preview from disk. It finishes any CutoutTemplateActivity, then finishes an
     * existing BigPhotoActivity if there is one, otherwise GalleryActivity. It then starts a new
     * BigPhotoActivity with index -1 and finishes the caller.
     */
    public static void finishAndStaBigAct(Activity activity) {
        Activity bigPhotoActivity = ActivityStack.getInstance().findActivity(BigPhotoActivity.class);
        Activity templateActivity = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
        if (templateActivity != null) {
            ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
        }
        if (bigPhotoActivity != null) {
            ActivityStack.getInstance().finishActivity(BigPhotoActivity.class);
        } else {
            ActivityStack.getInstance().finishActivity(GalleryActivity.class);
        }

        Intent intent = new Intent(activity, BigPhotoActivity.class);
        intent.putExtra("index", -1);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Like finishAndStaBigAct, but leaves any BigPhotoActivity or GalleryActivity on the stack;
     * only a CutoutTemplateActivity is finished before the new index -1 preview starts.
     */
    public static void startBigAct(Activity activity) {
        Activity templateActivity = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
        if (templateActivity != null) {
            ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
        }
        Intent intent = new Intent(activity, BigPhotoActivity.class);
        intent.putExtra("index", -1);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Logs the request, then builds the loader with the given context, a string id and layout
     * R.layout.d7, and registers adListener, whose callbacks do the rest.
     */
    private void requestAd(Context context) {
        EventTracker.trackEvent(this, "AdRequest", "big_photo_ad");
        l loader = new l(context, "05002", R.layout.d7);
        loader.a(adListener);
        loader.a(1);
    }

    /**
     * A field initialiser, so it is already set when onCreate calls requestAd.
     */
    private l.a_2 adListener = new l.a_2() {
        @Override
        public void onAdLoaded(m nativeAd) {
            /* Ad has finished loading; insert it as a page after the current one */
            if (photos != null && photos.size() > 1 && pagerAdapter != null) {
                // Needs at least two beans and a built adapter. An empty PhotoSourceBean is
                // inserted right after the current page, and the adapter is given that index. With
                // current item 2 of 5, the new page goes to index 3, the list becomes 6 long and
                // the counter reads "3/6".
                photos.add(viewPager.getCurrentItem() + 1, new PhotoSourceBean());
                pagerAdapter.setAdLoader(nativeAd, viewPager.getCurrentItem() + 1);
                pageIndicator.setText(viewPager.getCurrentItem() + 1 + "/" + photos.size());
                pagerAdapter.setPrimaryPosition(viewPager.getCurrentItem() + 1);
            }
            // Logged even when no page was inserted.
            EventTracker.trackEvent(BigPhotoActivity.this, "AdShow", "big_photo_ad");
        }

        @Override
        public void onAdClicked() {
            /* This callback occurs when the ad is clicked. */
            EventTracker.trackEvent(BigPhotoActivity.this, "AdCli", "big_photo_ad");
        }

        @Override
        public void onError(mobi.android.nad.a_2 error) {
            /* Ad load failure callback */

        }
    };
}
