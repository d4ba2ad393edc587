/*
 * Shows the device's photos and videos in a three-column grid, with an album list that slides in
 * over it, and a mode number read from the launching Intent changes much of its behaviour.
 * onCreate reads the extras, binds the views, then starts two background AsyncTasks: one queries
 * the current bucket and one loads the folder list. Both results pass through setAlbumFolders,
 * which adds a synthetic recent album only once recentPhotos and the folder list are both known.
 * The mode decides whether a camera entry or placeholder resources go at the top of the list,
 * whether grid picks go to a collage tray or are returned to the caller, and which loading UI
 * appears when a grid item starts processing. Deleting and PhotoDeletedEvent both query the
 * current bucket, the folders and the recent list again, then rebuild the grid.
 */
package com.miritix.camera.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.AppHelper;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.collage.PhotoCollageActivity;
import com.miritix.camera.android.collage.listener.CollagePhotoListener;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.misc.PhotoDeletedEvent;
import com.miritix.camera.android.gallery.adapter.AlbumAdapter;
import com.miritix.camera.android.gallery.adapter.PhotoGridAdapter;
import com.miritix.camera.android.gallery.model.AlbumBean;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.source.PhotoSourceLoader;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.callback.SubscribeCallback;
import com.miritix.camera.android.store.apply.GridSpacingDecoration;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ShareUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onClick is the listener for every view wired in initViews. The grid adapter calls
 * onCollagePhotoSelected only in modes 30 and 31, the delete dialog calls delete, and the
 * subscribe flow calls subSuccess.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener,
        CollagePhotoListener, DeleteDialogFragment.DeleteListener ,SubscribeCallback {
    /**
     * Request code checked in onActivityResult. With RESULT_HOME_FORE_CODE the returned bean is
     * opened in CutoutActivity, and with RESULT_HOME_BACKGROUND_CODE it is passed back to this
     * activity's own caller.
     */
    public static final int REQUSET_HOME_CODE = 30001;
    public static final int RESULT_HOME_FORE_CODE = 30002;
    /**
     * Set to true when the album list or the video layer starts a transition, and cleared in
     * onAnimationEnd of the enter and exit animations. While it is true, both toggle methods
     * return at once, so one transition cannot start while the other is running.
     */
    private boolean animating;
    private View normalTopBar;
    private View selectTopBar;
    private TextView albumTitleView;
    private TextView selectedCountView;
    private TextView collageTitleView;
    private View moreView;
    private RecyclerView albumListView;

    private RecyclerView photoGridView;
    private View emptyView;
    private PhotoGridAdapter photoAdapter;
    /**
     * Kept equal to checkedPhotos.size() by onItemChecked and reset to 0 by setTopBarVisible. The
     * delete button does nothing while it is 0.
     */
    private int selectedCount;
    /**
     * Beans ticked in select mode, in the order they were ticked. After the first check,
     * selectedPhotos refers to this same list object, and setTopBarVisible clears both.
     */
    private List<PhotoSourceBean> checkedPhotos = new ArrayList<PhotoSourceBean>();
    private List<PhotoSourceBean> selectedPhotos = new ArrayList<PhotoSourceBean>();

    /**
     * Mode taken from the "type_album_or_edit" extra, 0 when it is absent. Mode 0 keeps the more
     * button, and any other value hides it and shows the collage title. The is...Mode helpers test
     * single values such as 30, 31, 35 and 40.
     */
    private int albumOrEditType;
    private View albumToggleView;
    private View arrowView;
    /**
     * Stays null until a folder result is stored by setAlbumFolders. Once the recent album has
     * been inserted it sits at index 0.
     */
    private List<AlbumBean> albumFolders;
    private AlbumAdapter albumAdapter;

    /**
     * Drawable resources that addRecentPlaceholders puts at the top of the recent list in mode 35,
     * one RESOURCE entry each, in array order.
     */
    private int[] placeholderResIds = new int[]{R.drawable.ot,
            R.drawable.ou, R.drawable.ov};
    /**
     * Resolved once, when the class is initialised, from the application's string resource. It is
     * the bucket id that marks the recent query, the name of the synthetic recent album and the
     * starting value of currentBucketId.
     */
    public static final String RECENT_IMG = CameraApp.getApplication().getString(
            R.string.eq);
    private String pkgName;
    private StoreTypeBean storeTypeBean;
    private String currentBucketId = RECENT_IMG;
    /**
     * Copy of the latest recent query, with the camera entry if one was added but without the mode
     * 35 placeholders. setAlbumFolders reads it for the recent album's count and cover.
     */
    private ArrayList<PhotoSourceBean> recentPhotos = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private View loadingView;
    private FrameLayout overlayLayout;

    private View collageBar;
    private TextView collageButton;
    private TextView collageCountView;
    private HorizontalScrollView collageScrollView;
    private LinearLayout collageContainer;

    private View videoContainer;
    private VideoView videoView;
    /**
     * Created only in mode 30, by setupModeViews, and null in every other mode. The collage button
     * listener is attached only in that mode, so its click case can use this list.
     */
    private ArrayList<PhotoSourceBean> collageSelection;
    private int resType;
    /**
     * List shown in the grid. It is null until the first query returns, and setAlbumFolders uses
     * that null to decide whether to store the folder list.
     */
    private List<PhotoSourceBean> photoList;
    private View firstTab;
    private View secondTab;
    private View thirdTab;
    private ImageView pulseImage;
    private Animation pulseInAnimation;
    private Animation pulseOutAnimation;
    public static final int RESULT_HOME_BACKGROUND_CODE = 30003;
    private View faceswapLoadingLayout;
    private ImageView faceswapLoadingImage;
    private AnimationDrawable faceswapLoadingAnimation;

    /**
     * readIntentExtras has to come before initViews, because setupModeViews reads albumOrEditType.
     * loadData has to come after initViews, because it uses loadingView and the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        ActivityStack.getInstance().push(this);
        readIntentExtras();
        initViews();
        loadData();
        EventBus.getDefault().register(this);
        FeatureToggle.register(this);
    }

    /**
     * 读取意图携带的参数，本地使用模式，资源包名，资源类型
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        albumOrEditType = intent.getIntExtra("type_album_or_edit", 0);
        pkgName = intent.getStringExtra("res_package_name");
        storeTypeBean = (StoreTypeBean) intent.getSerializableExtra("extra_res_store_type_bean");
        // -1 when the caller did not pass a resource type.
        resType = intent.getIntExtra("res_type", -1);
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        albumTitleView = (TextView) findViewById(R.id.a3t);

        selectedCountView = (TextView) findViewById(R.id.a3r);
        collageTitleView = (TextView) findViewById(R.id.j_);

        albumListView = (RecyclerView) findViewById(R.id.ak);
        photoGridView = (RecyclerView) findViewById(R.id.j9);
        emptyView = findViewById(R.id.v9);

        collageBar = findViewById(R.id.ec);
        collageButton = (TextView) findViewById(R.id.ed);
        collageCountView = (TextView) findViewById(R.id.eb);

        collageScrollView = (HorizontalScrollView) findViewById(R.id.yx);
        collageContainer = (LinearLayout) findViewById(R.id.yy);

        albumToggleView = findViewById(R.id.j7);
        arrowView = findViewById(R.id.j6);

        normalTopBar = findViewById(R.id.a3z);
        selectTopBar = findViewById(R.id.yu);
        moreView = findViewById(R.id.mo);
        loadingView = findViewById(R.id.nz);
        videoContainer = findViewById(R.id.a11);
        videoView = (VideoView) findViewById(R.id.a2t);
        firstTab = findViewById(R.id.a2k);
        secondTab = findViewById(R.id.a2m);
        thirdTab = findViewById(R.id.a2o);
        pulseImage = (ImageView) findViewById(R.id.a2s);
        faceswapLoadingLayout = findViewById(R.id.i0);
        faceswapLoadingImage = (ImageView) findViewById(R.id.i1);

        // The overlay's close child hides it in onClick. The overlay's own id has no case in
        // onClick, and its listener makes it clickable so that taps on it do not reach the grid
        // underneath. loadingView and videoContainer are wired below for the same reason.
        overlayLayout = (FrameLayout) findViewById(R.id.hy);
        findViewById(R.id.hz).setOnClickListener(this);
        overlayLayout.setOnClickListener(this);

        // Runs before the shared listeners are attached, and it attaches the collage button
        // listener itself only in mode 30.
        setupModeViews();
        albumToggleView.setOnClickListener(this);
        findViewById(R.id.mo).setOnClickListener(this);
        findViewById(R.id.mq).setOnClickListener(this);
        findViewById(R.id.mm).setOnClickListener(this);
        findViewById(R.id.mk).setOnClickListener(this);
        findViewById(R.id.a2r).setOnClickListener(this);
        findViewById(R.id.a2q).setOnClickListener(this);
        findViewById(R.id.a2p).setOnClickListener(this);
        findViewById(R.id.a2n).setOnClickListener(this);
        findViewById(R.id.a2l).setOnClickListener(this);
        findViewById(R.id.ja).setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        findViewById(R.id.mp).setOnClickListener(this);
    }

    /**
     * Every nonzero mode shows the collage title and hides the more button. Mode 30 also shows the
     * collage bar, sets its count to "0" and creates collageSelection with room for 9, the same
     * limit onCollagePhotoSelected enforces.
     */
    private void setupModeViews() {
        if (albumOrEditType != 0) {
            collageTitleView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
            if (isCollageMode()) {
                collageTitleView.setText(R.string.h0);
                collageBar.setVisibility(View.VISIBLE);
                collageButton.setOnClickListener(this);
                collageCountView.setText("0");
                collageSelection = new ArrayList<>(9);
            }
        } else {
            collageTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * The visible loadingView also makes onClick ignore every tap until the first photo query
     * hides it. The photo and folder tasks run in parallel and can finish in either order.
     */
    private void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        refleshPhotoDatasWithBuketId(currentBucketId);
        loadAlbumFolders();
    }

    private void loadAlbumFolders() {
        new AsyncTask<Void, Void, ArrayList<AlbumBean>>() {
            @Override
            protected ArrayList<AlbumBean> doInBackground(Void... params) {
                return PhotoSourceLoader.getAllGallFolderDatas(GalleryActivity.this,
                        isAlbumOrEditMode());
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumBean> folders) {
                super.onPostExecute(folders);
                // If the folders arrive first, recentPhotos is still empty and photoList is null,
                // so setAlbumFolders only stores them. The photo task later calls
                // setAlbumFolders(albumFolders) to add the recent album.
                setAlbumFolders(folders);
            }
        }.execute();
    }

    /**
     * 查询相册数据
     */
    public void refleshPhotoDatasWithBuketId(final String bucketId) {
        // Runs queryPhotos off the main thread, then updates the grid, the empty view and the
        // album list on the main thread. bucketId is captured, so a later change to
        // currentBucketId does not change which list this result belongs to.
        new AsyncTask<Void, Void, List<PhotoSourceBean>>() {
            @Override
            protected List<PhotoSourceBean> doInBackground(Void... params) {
                return queryPhotos(bucketId);
            }

            @Override
            protected void onPostExecute(List<PhotoSourceBean> photos) {
                super.onPostExecute(photos);
                loadingView.setVisibility(View.GONE);
                // recentPhotos is filled before addRecentPlaceholders runs on the same list
                // object, so the placeholders reach the grid but not recentPhotos.
                if (RECENT_IMG.equals(bucketId)) {
                    recentPhotos.clear();
                    recentPhotos.addAll(photos);
                    addRecentPlaceholders(photos);
                }
                photoList = photos;
                // Calling this again with the stored folders lets the recent album be added now
                // that recentPhotos is filled, whichever task finished first.
                setAlbumFolders(albumFolders);
                setupPhotoGrid(photoList);
                updateEmptyState();
            }
        }.execute();
    }

    /**
     * Does something only in mode 35. With a non-empty list each placeholder goes in at index i,
     * so they keep their array order ahead of the queried items: [a, b] becomes [p0, p1, p2, a,
     * b]. An empty list gets them appended, in the same order.
     */
    private void addRecentPlaceholders(List<PhotoSourceBean> photos) {
        int size = photos.size();
        PhotoSourceBean bean;
        if (isPlaceholderMode()) {
            new PhotoSourceBean().setDate(0L);
            for (int i = 0; i < placeholderResIds.length; i++) {
                bean = new PhotoSourceBean();
                bean.setPath("");
                bean.setResouceId(placeholderResIds[i]);
                bean.setType(PhotoSourceBean.PhotoSourceType.RESOURCE);
                if (size > 0) {
                    photos.add(i, bean);
                } else {
                    photos.add(bean);
                }
            }
        }
    }

    /**
     * Called only from background tasks. A camera entry with an empty path goes in at index 0 only
     * outside restricted modes and only when the query returned items, so an empty bucket stays
     * empty and the empty view is shown.
     */
    private List<PhotoSourceBean> queryPhotos(String bucketId) {
        List<PhotoSourceBean> photos;
        if (RECENT_IMG.equals(bucketId)) {
            photos = PhotoSourceBean.getRecentPhotosOrVideoes(GalleryActivity.this,
                    isAlbumOrEditMode());
        } else {
            photos = PhotoSourceBean.fetchPhotoWithBucketId(GalleryActivity.this, bucketId,
                    isAlbumOrEditMode());
        }

        if (!isRestrictedMode() && (photos != null && photos.size() > 0 || isPlaceholderMode())) {
            PhotoSourceBean cameraBean = new PhotoSourceBean();
            cameraBean.setPath("");
            cameraBean.setType(PhotoSourceBean.PhotoSourceType.CAMERA);
            cameraBean.setResouceId(R.drawable.m4);
            photos.add(0, cameraBean);
        }
        return photos;
    }

    /**
     * 设置相册数据
     */
    private void setAlbumFolders(List<AlbumBean> folders) {
        // The check on folders.get(0)'s name keeps the recent album from being inserted twice. The
        // same list object is stored in albumFolders and passed in again by later calls.
        if (recentPhotos.size() > 0 && folders != null && folders.size() > 0) {
            AlbumBean albumBean = folders.get(0);
            if (!RECENT_IMG.equals(albumBean.getName())) {
                AlbumBean recentAlbum = new AlbumBean();
                recentAlbum.setBucketId(RECENT_IMG);
                recentAlbum.setName(RECENT_IMG);
                PhotoSourceBean bean = recentPhotos.get(0);
                int size = recentPhotos.size();
                // The album count leaves out the camera entry (type 5) at the top, if there is one.
                // For example, 21 entries with a camera entry first show a count of 20.
                recentAlbum.setCount(bean.getType() == PhotoSourceBean.PhotoSourceType.CAMERA ? size - 1 : size);
                // The cover starts empty and takes the path of the first entry whose path is not
                // empty. The camera entry has an empty path and is skipped, so [camera, p1, p2]
                // gives p1's path.
                recentAlbum.setCoverPath("");
                for (PhotoSourceBean photoSourceBean : recentPhotos) {
                    if (!TextUtils.isEmpty(photoSourceBean.getPath())) {
                        recentAlbum.setCoverPath(photoSourceBean.getPath());
                        break;
                    }
                }
                folders.add(0, recentAlbum);
            }
            albumFolders = folders;
            setupAlbumAdapter();
        } else {
            // With no recent items or no folders, the folders are stored only before the first
            // photo result. After that, the earlier albumFolders is kept.
            if (photoList == null) {
                albumFolders = folders;
            }
        }
    }

    /**
     * The first call creates the layout manager, the adapter and the click listener, and later
     * calls only pass the current list to the adapter. A tap on an album closes the list, records
     * its bucket id, updates the title and the highlighted row, then queries that bucket.
     */
    private void setupAlbumAdapter() {
        if (albumAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            albumListView.setLayoutManager(layoutManager);
            albumAdapter = new AlbumAdapter(this, albumFolders, currentBucketId);
            albumListView.setAdapter(albumAdapter);
            albumAdapter.setClickListener(new AlbumAdapter.AlbumClickListener() {
                @Override
                public void onAlbumClick(AlbumBean album) {
                    photoGridView.setVisibility(View.VISIBLE);
                    toggleAlbumList(false);
                    currentBucketId = album.getBucketId();
                    albumTitleView.setText(album.getName());
                    albumAdapter.setSelectedId(currentBucketId);
                    refleshPhotoDatasWithBuketId(currentBucketId);
                }
            });
        } else {
            albumAdapter.setAlbums(albumFolders);
        }
    }

    /**
     * Each call turns the arrow another 180 degrees, so it points the other way after every
     * toggle. Hiding does not set GONE here: the exit animation's onAnimationEnd does that. In
     * mode 0 the more button is hidden while the list is open.
     */
    private void toggleAlbumList(boolean visible) {
        if (animating) {
            return;
        }
        animating = true;
        arrowView.animate().rotation(arrowView.getRotation() + 180f);
        if (visible) {
            albumListView.setVisibility(View.VISIBLE);
            albumListView.startAnimation(getAnimationRightIn());
        } else {
            albumListView.startAnimation(getAnimationLeftOut());
        }
        if (albumOrEditType == 0) {
            moreView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows or hides the promo video layer through the same animating flag as the album list.
     * Hiding clears the pulse animation and stops playback at once, and the container becomes GONE
     * when the exit animation ends.
     */
    private void toggleVideoLayer(boolean visible) {
        if (animating) {
            return;
        }
        animating = true;

        if (visible) {
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.startAnimation(getAnimationRightIn());
            EventTracker.trackEvent(this,"TimeMachineVideoShow");
        } else {
            pulseImage.clearAnimation();
            videoContainer.startAnimation(getAnimationLeftOut());
            videoView.stopPlayback();
        }

    }

    /**
     * 选择图片
     */
    private void setupPhotoGrid(List<PhotoSourceBean> photos) {
        if (photoAdapter == null) {
            // The grid has three columns with 6 dp spacing. The adapter and listeners are created
            // once and later calls only swap the data.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            photoGridView.setLayoutManager(layoutManager);
            photoGridView.addItemDecoration(new GridSpacingDecoration(false, 6, 6, true, true));
            photoAdapter = new PhotoGridAdapter(this, photos, albumOrEditType, new PhotoGridAdapter.PhotoPreviewListener() {
                @Override
                public void onFaceDetected(boolean faceFound) {
                    // A face-detection result ends every loading UI that onStart may have shown:
                    // the loading view here and the animated layout below.
                    loadingView.setVisibility(View.GONE);

                    // The overlay is shown only when no face was found and only while the activity
                    // is not finishing.
                    if (overlayLayout != null && !faceFound && !isFinishing()) {
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                    hideFaceswapLoadingLayout();
                }

                @Override
                public void onStart() {
                    // Mode 40 shows the animated layout. Otherwise, when FeatureToggle is enabled,
                    // the plain loading view is shown and it blocks onClick until onFaceDetected
                    // hides it. When it is disabled, the promo video plays and its layer slides
                    // in.
                    if (albumOrEditType == 40) {
                        showFaceswapLoading();
                    } else if (FeatureToggle.isEnabled()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        playVideoAndPulse();
                        toggleVideoLayer(true);
                    }
                }
            });
            photoGridView.setAdapter(photoAdapter);
            photoGridView.setItemAnimator(null);
            photoAdapter.setSelectListener(new PhotoGridAdapter.PhotoSelectListener() {
                @Override
                public void onItemChecked(PhotoSourceBean bean) {
                    // The adapter has already set the bean's check state when this is called. A
                    // bean that was unchecked is removed by equals, and the count text is built
                    // from the list size.
                    if (bean.isCheck()) {
                        checkedPhotos.add(bean);
                    } else {
                        checkedPhotos.remove(bean);
                    }
                    selectedCount = checkedPhotos.size();
                    selectedCountView.setText(selectedCount + " " + CameraApp.getApplication().getText(R.string.ai));
                    selectedPhotos = checkedPhotos;
                }

                @Override
                public void onItemClicked(PhotoSourceBean bean) {
                    Intent intent = new Intent(GalleryActivity.this, BigPhotoActivity.class);
                    // indexOf compares with equals over the full list, including the camera entry
                    // when there is one.
                    int index = photoList.indexOf(bean);
                    // The list to page through goes to the static AppPaths.photoCache, which gets
                    // a new list on every tap. The Intent carries only the index.
                    AppPaths.photoCache = new ArrayList<PhotoSourceBean>();
                    // In unrestricted modes queryPhotos puts the camera entry at position 0, and
                    // only when the query already returned items, so a list longer than one always
                    // starts with it. That entry is dropped from photoCache and the index
                    // shifted down by one. For example, tapping grid position 4 opens item 3 of
                    // photoCache.
                    if (!isRestrictedMode() && photoList.size() > 1) {
                        ArrayList<PhotoSourceBean> photoLisTemp = new ArrayList<>();
                        photoLisTemp.addAll(photoList);
                        photoLisTemp.remove(0);
                        intent.putExtra("index", index - 1);
                        AppPaths.photoCache.addAll(photoLisTemp);
                        photoLisTemp.clear();
                    } else {
                        intent.putExtra("index", index);
                        AppPaths.photoCache.addAll(photoList);
                    }
                    startActivity(intent);
                }
            });
            // Only modes 30 and 31 get this listener, so onCollagePhotoSelected is never called in
            // any other mode.
            if (isCollageMode() || isPickForResult()) {
                photoAdapter.setCollageListener(this);
            }
        } else {
            photoAdapter.setPhotos(photos);
        }
        photoGridView.setVisibility(View.VISIBLE);

    }

    private void playVideoAndPulse() {
        playVideo();
        startPulseInAnimation();
    }

    private void playVideo() {
        // Builds an android.resource URI from the package name and the numeric id of the raw
        // video, so the promo video plays from the app's own resources.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.time_machine_promo;

        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }

    /**
     * 图片列表空视图的处理
     */
    private void updateEmptyState() {
        // A null or empty list hides the grid and the album list and shows the empty view. A
        // non-empty list only hides the empty view, because setupPhotoGrid has already made the
        // grid visible.
        if (photoList != null && photoList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            photoGridView.setVisibility(View.GONE);
            albumListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the video only while its layer is visible. onStop pauses it.
        if (videoView != null && videoContainer.getVisibility() == View.VISIBLE) {
            videoView.start();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps repeated quickly on the same view id are dropped. Every tap is ignored while
        // loadingView is visible.
        if (ClickUtils.isFastClickOn(view.getId())) {
            return;
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.j7:
                // The folder check guards only the toggle call. setTopBarVisible(false) runs on
                // every tap, even when there are no folders.
                if (albumFolders != null && albumFolders.size() > 0)
                    toggleAlbumList(albumListView.getVisibility() == View.VISIBLE ? false : true);
                //当点击相册列表的时候应该是退出多选相册的效果
                setTopBarVisible(false);
                break;
            case R.id.mk:
                handleBackNavigation();
                break;
            case R.id.mo:
                EventTracker.trackEvent(this, "GalleryMoreCli");
                // Enters multi-select, which shows the share and delete bar.
                photoAdapter.setSelectMode(true);
                setTopBarVisible(true);
                break;
            case R.id.mq:
                // Builds one URI per selected item, in selection order, and counts videos and
                // pictures apart with MediaTypeUtil.isVideo. Two photos and one video give
                // picCount 2, videoCount 1 and three URIs.
                if (selectedPhotos.size() > 0) {
                    EventTracker.trackEvent(this, "GalleryShareCli");
                    ArrayList<Uri> uriLists = new ArrayList<>();
                    int picCount = 0;
                    int videoCount = 0;
                    for (PhotoSourceBean bean : selectedPhotos) {
                        if (MediaTypeUtil.isVideo(bean.mType)) {
                            videoCount++;
                        } else {
                            picCount++;
                        }
                        uriLists.add(bean.getUri());
                    }
                    ShareUtil.share(this, "", "", uriLists, picCount, videoCount);
                }
                break;
            case R.id.mm:
                // With nothing selected no dialog is shown. When the user confirms, the dialog
                // calls delete() through the listener set here.
                if (selectedCount == 0)
                    return;
                DeleteDialogFragment deleteDialog = DeleteDialogFragment.newInstance();
                deleteDialog.show(getSupportFragmentManager(), "");
                deleteDialog.setDeleteListener(this);
                EventTracker.trackEvent(this, "GalleryDelCli");
                break;
            case R.id.ed:
                // An empty tray only shows a toast. Both branches log the tray size, which is 0 in
                // the else branch.
                if (collageSelection.size() > 0) {
                    PhotoCollageActivity.startPhotoCollageActivity(this, collageSelection);
                    EventTracker.trackEvent(this,"CollageStartCli",String.valueOf(collageSelection.size()));
                } else {
                    Toast.makeText(this, R.string.bj, Toast.LENGTH_SHORT).show();
                    EventTracker.trackEvent(this,"CollageStartCli",String.valueOf(0));
                }
                break;
            case R.id.hz:
                overlayLayout.setVisibility(View.GONE);
                break;
            case R.id.a2r:
            case R.id.ja:
                SubscribeActivity.startActivity(GalleryActivity.this,19);
                break;
            case R.id.a2q:
                toggleVideoLayer(false);
                break;

            case R.id.a2l:
                switchTab(0);
                break;
            case R.id.a2n:
                switchTab(1);
                break;
            case R.id.a2p:
                switchTab(2);
                break;

            // Leaves select mode and then falls through to default, which does nothing more.
            case R.id.mp:
                setTopBarVisible(false);
            default:
                break;

        }
    }

    /**
     * Shows only the tab matching pos, and any value other than 0 or 1 shows the third tab.
     * Playback is stopped and started again, so the video restarts from its beginning on every tab
     * switch.
     */
    private void switchTab(int pos) {
        if (pos == 0) {
            firstTab.setVisibility(View.VISIBLE);
            secondTab.setVisibility(View.GONE);
            thirdTab.setVisibility(View.GONE);
        } else if (pos == 1) {
            secondTab.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.GONE);
            thirdTab.setVisibility(View.GONE);
        } else {
            thirdTab.setVisibility(View.VISIBLE);
            secondTab.setVisibility(View.GONE);
            firstTab.setVisibility(View.GONE);
        }
        videoView.stopPlayback();
        playVideo();
    }

    /**
     * Swaps the normal and select top bars. Every call resets the count to 0 and clears both
     * selection lists, so entering or leaving select mode starts with nothing chosen. Only leaving
     * turns the adapter's select mode off, and the more-button case turns it on itself.
     */
    private void setTopBarVisible(boolean visible) {
        selectTopBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        normalTopBar.setVisibility(!visible ? View.VISIBLE : View.GONE);
        selectedCount = 0;
        selectedCountView.setText(selectedCount + " " + CameraApp.getApplication().getText(R.string.ai));
        checkedPhotos.clear();
        selectedPhotos.clear();
        if (!visible) {
            photoAdapter.setSelectMode(false);
        }

    }

    /**
     * Closes the topmost layer first, in the order album list, video layer, overlay, and finishes
     * the activity only when none of them is visible.
     */
    private void handleBackNavigation() {
        if (albumListView != null && albumListView.getVisibility() == View.VISIBLE) {
            toggleAlbumList(false);
        } else if (videoContainer != null && videoContainer.getVisibility() == View.VISIBLE) {
            toggleVideoLayer(false);
        } else if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While select mode is on, back only leaves select mode.
        if (selectTopBar.getVisibility() == View.VISIBLE) {
            setTopBarVisible(false);
        } else {
            handleBackNavigation();
        }
    }

    /**
     * Passed to both loaders, so any nonzero mode loads in album-or-edit form.
     */
    private boolean isAlbumOrEditMode() {
        return 0 != albumOrEditType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the data of that request and result pair on to this activity's caller, then
        // finishes.
        if (requestCode == 20001 && resultCode == 11001) {
            setResult(11001, data);
            finish();
        } else if (requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_FORE_CODE) {
            PhotoSourceBean photoSourceBean = EditResultUtil.getResultBean(data);
            CutoutActivity.startCutoutActivity(this, photoSourceBean);
        } else if (requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_BACKGROUND_CODE) {
            // Returns the edited bean under "res_bean" with result code 11002, then finishes.
            PhotoSourceBean photoSourceBean = EditResultUtil.getResultBean(data);
            Intent intent = new Intent();
            intent.putExtra("res_bean", photoSourceBean);
            setResult(11002, intent);
            finish();
        }
    }

    private boolean isCollageMode() {
        return albumOrEditType == 30;
    }

    /**
     * 是否是受限模式（不在列表首位插入额外项）
     */
    private boolean isRestrictedMode() {
        // In these modes queryPhotos adds no camera entry and onItemClicked passes photoList on
        // without shifting the index. Mode 36 counts only while AppHelper.shouldOpenAlbum()
        // returns true.
        return isCollageMode() || isPickForResult()
                || isModeFive() || isModeSix()
                || isModeTwentySevenOrEight()
                || isModeTwentyFive() || isModeTwentyTwo()
                || isModeThirtyTwo()
                || (AppHelper.getInstance().shouldOpenAlbum() && isModeThirtySix())
                || isModeForty()
                || isPlaceholderMode()
                ;
    }

    private boolean isPickForResult() {
        return albumOrEditType == 31;
    }

    private boolean isModeTwentyTwo() {
        return albumOrEditType == 22;
    }

    private boolean isModeTwentySevenOrEight() {
        return albumOrEditType == 27
                || albumOrEditType == 28;
    }

    private boolean isModeSix() {
        return albumOrEditType == 6;
    }

    private boolean isModeFive() {
        return albumOrEditType == 5;
    }

    private boolean isModeThirtyTwo() {
        return albumOrEditType == 32;
    }

    private boolean isModeTwentyFive() {
        return albumOrEditType == 25;
    }

    private boolean isModeThirtySix() {
        return albumOrEditType == 36;
    }

    private boolean isModeForty() {
        return albumOrEditType == 40;
    }

    /**
     * 是否是使用占位符的模式
     */
    private boolean isPlaceholderMode(){
        return albumOrEditType == 35;
    }

    /**
     * The loading dialog is created on the first delete and reused. The background step deletes
     * every checked bean whose check is still set, then queries the current bucket and the
     * folders. It queries the recent list as well only when the current bucket is not the recent
     * one, so the result holds either 2 or 3 elements.
     */
    @Override
    public void delete() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(GalleryActivity.this);
        }
        loadingDialog.show();
        new AsyncTask<Void, Void, ArrayList<Object>>() {
            @Override
            protected ArrayList<Object> doInBackground(Void... params) {
                ArrayList<Object> all = new ArrayList<>();
                for (PhotoSourceBean bean : checkedPhotos) {
                    if (bean.isCheck()) {
                        bean.delete(GalleryActivity.this);
                    }
                }
                all.add(queryPhotos(currentBucketId));
                all.add(PhotoSourceLoader.getAllGallFolderDatas(GalleryActivity.this,
                        isAlbumOrEditMode()));
                if (!RECENT_IMG.equals(currentBucketId)) {
                    all.add(queryPhotos(RECENT_IMG));
                }
                return all;
            }

            @Override
            protected void onPostExecute(ArrayList<Object> objects) {
                super.onPostExecute(objects);
                // Leaves select mode, which clears checkedPhotos. The background loop has already
                // finished with it.
                setTopBarVisible(false);
                ArrayList<PhotoSourceBean> beanList = (ArrayList<PhotoSourceBean>) objects.get(0);
                photoList = beanList;
                // With 2 elements the current bucket is the recent bucket, so its list also
                // becomes recentPhotos. With 3 elements, as with [folderPhotos, folders, recent],
                // element 2 fills recentPhotos.
                if (objects.size() != 3) {
                    beanList = (ArrayList<PhotoSourceBean>) photoList;
                } else {
                    beanList = (ArrayList<PhotoSourceBean>) objects.get(2);
                }
                recentPhotos.clear();
                recentPhotos.addAll(beanList);
                // A new folder list is passed each time, so the recent album is built again from
                // the refreshed recentPhotos.
                setAlbumFolders((ArrayList<AlbumBean>) objects.get(1));

                setupPhotoGrid(photoList);
                updateEmptyState();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }.execute();
    }

    @Override
    public void onCollagePhotoSelected(Drawable drawable, final PhotoSourceBean photoBean) {
        if (photoBean == null)
            return;
        if (isCollageMode()) {
            if (collageSelection.size() >= 9) {
                Toast.makeText(GalleryActivity.this, R.string.bh, Toast.LENGTH_SHORT).show();
                return;
            }
            collageSelection.add(photoBean);
            int size = collageSelection.size();
            collageCountView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            collageCountView.setText(String.valueOf(size));
            if (size > 0) {
                collageButton.setBackgroundResource(R.drawable.lt);
            } else {
                collageButton.setBackgroundResource(R.drawable.ls);
            }
            final View v = getLayoutInflater().inflate(R.layout.bf, null, false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first thumbnail gets a 12 dp left margin, the ninth a 5 dp right margin and the
            // others a 3 dp right margin. For example, the second pick gets 3 dp on its right.
            if (size == 1) {
                params.leftMargin = DensityUtil.dpToPx(this, 12);
            } else if (size == 9) {
                params.rightMargin = DensityUtil.dpToPx(this, 5);
            } else {
                params.rightMargin = DensityUtil.dpToPx(this, 3);
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.w9);
            // A BitmapDrawable from the grid is reused directly. Any other drawable is replaced by
            // loading the bean's path with Glide, with a 0.1 thumbnail.
            if (!(drawable instanceof BitmapDrawable)) {
                Glide.with(this).asBitmap()
                        .load(photoBean.getPath()).thumbnail(0.1F).into(imageView);
            } else {
                imageView.setImageDrawable(drawable);
            }

            ImageView del = (ImageView) v.findViewById(R.id.x0);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removes the bean by equals and updates the count and button background. If
                    // the removed view was the first one, the new first child gets the 12 dp left
                    // margin, so the tray keeps its leading inset.
                    collageSelection.remove(photoBean);
                    int size = collageSelection.size();
                    collageCountView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                    collageCountView.setText(String.valueOf(size));
                    if (size > 0) {
                        collageButton.setBackgroundResource(R.drawable.lt);

                    } else {
                        collageButton.setBackgroundResource(R.drawable.ls);
                    }
                    collageContainer.removeView(v);
                    if (collageContainer.getChildCount() > 0) {
                        View firstChild = collageContainer.getChildAt(0);
                        LinearLayout.LayoutParams firstChildParams = (LinearLayout.LayoutParams) firstChild.getLayoutParams();
                        firstChildParams.leftMargin = DensityUtil.dpToPx(GalleryActivity.this, 12);
                        firstChild.setLayoutParams(firstChildParams);
                    }
                }
            });
            collageContainer.addView(v, params);
            // Posted so the scroll runs after the new child has been laid out, which brings the
            // newest thumbnail into view at the right end.
            collageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    collageScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        } else if (isPickForResult()) {
            Intent data = new Intent();
            // The picked bean goes back under Intent.EXTRA_SUBJECT with RESULT_OK.
            data.putExtra(Intent.EXTRA_SUBJECT, photoBean);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Reloads the photos and folders whenever a PhotoDeletedEvent is posted. It runs on the main
     * thread, and the query itself runs in the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refleshDataEvent(PhotoDeletedEvent event) {
        reloadPhotoData();
    }

    /**
     * Works like the second half of delete: it queries the current bucket, the folders and, when
     * needed, the recent list, then rebuilds the grid. It also leaves select mode, so any
     * selection is lost whenever the event arrives.
     */
    private void reloadPhotoData() {
        new AsyncTask<Void, Void, ArrayList<Object>>() {
            @Override
            protected ArrayList<Object> doInBackground(Void... params) {
                ArrayList<Object> objects = new ArrayList<>();
                objects.add(queryPhotos(currentBucketId));
                objects.add(PhotoSourceLoader.getAllGallFolderDatas(GalleryActivity.this, isAlbumOrEditMode()));
                if (!RECENT_IMG.equals(currentBucketId)) {
                    objects.add(queryPhotos(RECENT_IMG));
                }
                return objects;
            }

            @Override
            protected void onPostExecute(ArrayList<Object> objects) {
                super.onPostExecute(objects);
                setTopBarVisible(false);
                ArrayList<PhotoSourceBean> beanList = (ArrayList<PhotoSourceBean>) objects.get(0);
                photoList = beanList;
                if (objects.size() != 3) {
                    beanList = (ArrayList<PhotoSourceBean>) photoList;
                } else {
                    beanList = (ArrayList<PhotoSourceBean>) objects.get(2);
                }
                recentPhotos.clear();
                recentPhotos.addAll(beanList);
                setAlbumFolders((ArrayList<AlbumBean>) objects.get(1));

                setupPhotoGrid(photoList);
                updateEmptyState();
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from FeatureToggle and EventBus and removes itself from ActivityStack,
        // matching the registrations in onCreate. videoView is stopped and set to null, so the
        // null checks in onResume and onStop skip it afterwards.
        super.onDestroy();
        FeatureToggle.unregister(this);
        if (collageSelection != null) {
            collageSelection.clear();
        }
        if (recentPhotos != null) {
            recentPhotos.clear();
        }
        if (photoList != null) {
            photoList.clear();
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        ActivityStack.getInstance().remove(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loaded once and reused. Each getter resets the animation and replaces its listener before
     * returning it.
     */
    private Animation exitAnimation;
    private Animation enterAnimation;

    /**
     * On end it clears animating and sets GONE on the album list and the video container,
     * whichever of them is visible. The caller does not need to hide the view itself.
     */
    private Animation getAnimationLeftOut() {
        if (exitAnimation == null) {
            exitAnimation = AnimationUtils.loadAnimation(this, R.anim.a2);
        }
        exitAnimation.reset();
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (albumListView.getVisibility() == View.VISIBLE) {
                    albumListView.setVisibility(View.GONE);
                }
                if (videoContainer.getVisibility() == View.VISIBLE) {
                    videoContainer.setVisibility(View.GONE);
                }
            }
        });
        return exitAnimation;
    }

    /**
     * On end it only clears animating, because callers make the target visible before starting the
     * animation.
     */
    public Animation getAnimationRightIn() {
        if (enterAnimation == null) {
            enterAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.a1);
        }
        enterAnimation.reset();
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;

            }
        });
        return enterAnimation;
    }

    /**
     * Accessors for the resource type, package name and store bean read by readIntentExtras.
     */
    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public StoreTypeBean getStoreTypeBean() {
        return storeTypeBean;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * 相册或编辑页面跳转
     */
    public static void startGalleryActivity(Activity context, int albumOrEditMode) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", albumOrEditMode);
        context.startActivity(intent);
    }

    public static void startGalleryForResultActivity(Activity context, int albumOrEditMode, int requestCode) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", albumOrEditMode);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts in mode 31, so a single tap on a photo returns it to the requester under
     * Intent.EXTRA_SUBJECT.
     */
    public static void startGalleryToCollage(Activity context, int requestCode) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", 31);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the mode, resource type, package name and store bean under the same keys that
     * readIntentExtras reads.
     */
    public static void startGalleryActivity(Activity context, int albumOrEditMode, int resType, String packageName,
                                            StoreTypeBean storeTypeBean) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", albumOrEditMode);
        intent.putExtra("res_package_name", packageName);
        intent.putExtra("extra_res_store_type_bean", storeTypeBean);
        intent.putExtra("res_type", resType);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument launcher, with a null store bean.
     */
    public static void startGalleryActivity(Activity context, int albumOrEditMode, int resType, String packageName) {
        startGalleryActivity(context, albumOrEditMode, resType, packageName, null);
    }

    /**
     * Same as the six-argument launcher, with a null store bean.
     */
    public static void startGalleryForResultActivity(Activity context, int albumOrEditMode, int resType, String packageName,
                                                     int requestCode) {
        startGalleryForResultActivity(context, albumOrEditMode, resType, packageName, null, requestCode);
    }

    public static void startGalleryForResultActivity(Activity context, int albumOrEditMode, int resType, String packageName,
                                                     StoreTypeBean storeTypeBean, int requestCode) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", albumOrEditMode);
        intent.putExtra("res_package_name", packageName);
        intent.putExtra("extra_res_store_type_bean", storeTypeBean);
        intent.putExtra("res_type", resType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void subSuccess() {
        if (videoContainer.getVisibility() == View.VISIBLE) {
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The in and out animations start each other from their onAnimationEnd, so the pulse loops for
     * as long as the video layer shows it. toggleVideoLayer(false) clears it.
     */
    private void startPulseInAnimation() {
        pulseImage.clearAnimation();
        if (pulseInAnimation == null) {
            pulseInAnimation = AnimationUtils.loadAnimation(this, R.anim.o);
        }
        pulseImage.startAnimation(pulseInAnimation);
        pulseInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startPulseOutAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startPulseOutAnimation() {
        pulseImage.clearAnimation();
        if (pulseOutAnimation == null) {
            pulseOutAnimation = AnimationUtils.loadAnimation(this, R.anim.p);
        }
        pulseImage.startAnimation(pulseOutAnimation);
        pulseOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startPulseInAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The cast means the R.drawable.c8 drawable has to be an AnimationDrawable, or a
     * ClassCastException is thrown. The animation is stored so that hideFaceswapLoadingLayout can
     * stop it.
     */
    private void showFaceswapLoading() {
        faceswapLoadingLayout.setVisibility(View.VISIBLE);
        faceswapLoadingImage.setImageResource(R.drawable.c8);
        faceswapLoadingAnimation = (AnimationDrawable) faceswapLoadingImage.getDrawable();
        faceswapLoadingAnimation.start();
    }

    /**
     * Stops the animation only if showFaceswapLoading has ever run, and it always hides the
     * layout.
     */
    public void hideFaceswapLoadingLayout() {
        if (faceswapLoadingAnimation != null) {
            faceswapLoadingAnimation.stop();
        }
        faceswapLoadingLayout.setVisibility(View.GONE);
    }
}
