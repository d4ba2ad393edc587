package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.R;
import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.cache.CacheManager;
import com.miritix.camera.android.collage.listener.CollagePhotoListener;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenInfo;
import com.miritix.stasm.BitmapToBytes;
import com.miritix.stasm.StasmSDKHelper;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows photos in a three-column grid. What a tap does depends on mFunctionId.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter {

    private GalleryActivity mActivity;
    private List<PhotoSourceBean> mPhotos;
    private boolean mSelectMode = false;
    private PhotoSelectListener mSelectListener;
    private CollagePhotoListener mCollageListener;
    private int mFunctionId = 0;
    private final PhotoPreviewListener mPreviewListener;

    public PhotoGridAdapter(GalleryActivity activity, List<PhotoSourceBean> photos, int functionId, PhotoPreviewListener previewListener) {
        mActivity = activity;
        mPhotos = photos;
        mFunctionId = functionId;
        mPreviewListener = previewListener;
    }

    public void setPhotos(List<PhotoSourceBean> photos) {
        mPhotos = photos;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.mSelectMode = selectMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.cq, viewGroup, false);
        ImageView imageView = view.findViewById(R.id.mj);
        View clip = view.findViewById(R.id.j4);
        // Three square columns fill the screen width minus 36dp. For example, if 36dp comes to
        // 108px on a 1080px-wide screen, each cell is (1080 - 108) / 3 = 324px.
        int sizePerRow = Math.round((ScreenInfo.screenWidth - DensityUtil.dpToPx(mActivity, 36.0F)) / 3.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizePerRow, sizePerRow);
        imageView.setLayoutParams(params);
        // The overlay gets the same size as the image so it covers the cell and receives the taps.
        clip.setLayoutParams(params);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        final PhotoSourceBean bean = mPhotos.get(i);
        viewHolder.bind(mActivity, bean, mSelectMode);
        // The listener captures the bean and the position from this bind.
        viewHolder.mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the first item of type 5 opens the camera
                if (bean.getType() == 5 && i == 0
                        && !mSelectMode) {
                    // This only picks the analytics event for the camera tile; the launch below
                    // does not depend on it.
                    if (mFunctionId == 0) {
                        EventTracker.trackEvent(mActivity, "GalleryCameraCli");
                    } else if (mFunctionId == 1) {
                        EventTracker.trackEvent(mActivity, "EditCameraCli");
                    } else if (mFunctionId == 3) {
                        EventTracker.trackEvent(mActivity, "BeautyCameraCli");
                    } else if (mFunctionId == 5) {
                        EventTracker.trackEvent(mActivity, "EffectsCameraCli");
                    } else if(mFunctionId == 35) {
                        EventTracker.trackEvent(mActivity, "GalleryTimeMachineCameraCli");
                    } else if(mFunctionId == 36) {
                        EventTracker.trackEvent(mActivity, "GalleryArtFilterCli");
                    }
                    // Ids 37 and 38 start the camera for a result with request code 30001, so the
                    // capture comes back to the gallery.
                    if (mFunctionId == 37 || mFunctionId == 38) {
                        Intent intent = new Intent(mActivity, HomeActivity.class);
                        intent.putExtra("fuction_id", mFunctionId);
                        mActivity.startActivityForResult(intent, 30001);
                    } else {
                        Intent intent = new Intent(mActivity, HomeActivity.class);
                        intent.putExtra("fuction_id", mFunctionId);
                        mActivity.startActivity(intent);
                    }
                } else if (mFunctionId == 30 || mFunctionId == 31) {
                    if (mCollageListener != null) {
                        ImageView imageView = (ImageView) viewHolder.mImage;
                        mCollageListener.onCollagePhotoSelected(imageView.getDrawable(), bean);
                    }
                } else if (mFunctionId == 32) {
                    WallpaperActivity.startWallPaperActivity(mActivity, bean, 1);
                    mActivity.finish();
                } else if (mFunctionId == 37) {
                    // Only the cutout path ignores repeated fast taps.
                    if (ClickUtils.isFastClickOn(v.getId())) {
                        return;
                    }
                    CutoutActivity.startCutoutActivity(mActivity, bean);
                } else if (mFunctionId == 38) {
                    // The chosen photo is returned under "res_bean" with result code 11002, and
                    // the gallery closes.
                    Intent intent = new Intent();
                    intent.putExtra("res_bean", bean);
                    mActivity.setResult(11002, intent);
                    mActivity.finish();
                } else if (mFunctionId == 36) {
                    ArtFilterActivity.startArtFilterActivity(mActivity, bean, 1);
                    AppsFlyerTracker.trackAppsFlyerEventWithLabel(mActivity,"ArtFilterEnt","home_edit");
                } else if(mFunctionId == 35) {
                    if(mPreviewListener != null) {
                        // Type 4 entries open the time machine screen directly. Others run face
                        // detection only while the toggle is on. With the toggle off, onStart is
                        // called but no detection result follows.
                        if(bean.getType() == 4) {
                            TimeMachineActivity.startTimeMachineActivity(mActivity,bean);
                        } else {
                            mPreviewListener.onStart();
                            if (FeatureToggle.isEnabled()) {
                                detectFaces(bean, new WeakReference<PhotoPreviewListener>
                                        (mPreviewListener));
                            }
                        }
                    }
                } else if (mFunctionId == 40) {
                    // Face swap always runs detection before continuing.
                    if(mPreviewListener != null) {
                        mPreviewListener.onStart();
                        detectFaces(bean, new WeakReference<PhotoPreviewListener>
                                (mPreviewListener));
                    }
                } else {
                    if (mFunctionId != 0) {
                        // The resource type and package are forwarded only when both are set: the
                        // type is not -1 and the package is non-empty.
                        if (mActivity.getResType() != -1 && !TextUtils.isEmpty(mActivity.getPkgName())) {
                            PhotoEditActivity.startPhotoEditActivity(mActivity, bean, mFunctionId,
                                    mActivity.getResType(), mActivity.getPkgName(), mActivity.getStoreTypeBean());
                        } else {
                            PhotoEditActivity.startPhotoEditActivity(mActivity, bean, mFunctionId);
                        }
                        if (mFunctionId == 0) {
                            EventTracker.trackEvent(mActivity, "GalleryPhotoCli");
                        } else if (mFunctionId != 1) {
                            if (mFunctionId == 3) {
                                EventTracker.trackEvent(mActivity, "BeautyEditEnt");
                            } else if (mFunctionId == 5) {
                                EventTracker.trackEvent(mActivity, "EffectsEditEnt");
                            }
                        }
                    } else {
                        // The camera tile is only reached here in select mode, where it is
                        // ignored.
                        if (bean.getType() == 5 && i == 0) {
                            return;
                        }
                        // The check is toggled, the listener is told, and only this cell is
                        // redrawn.
                        if (mSelectMode) {
                            if (bean.isCheck()) {
                                bean.setCheck(false);
                            } else {
                                bean.setCheck(true);
                            }
                            if (mSelectListener != null) {
                                mSelectListener.onItemChecked(bean);
                            }
                            notifyItemChanged(i);
                        } else {
                            EventTracker.trackEvent(mActivity, "GalleryPhotoCli");
                            if (mSelectListener != null) {
                                mSelectListener.onItemClicked(bean);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes the photo and finds face landmarks in the background, then acts on the result on the
     * main thread. The listener is held weakly so a pending detection does not keep it alive.
     */
    private void detectFaces(final PhotoSourceBean bean, final WeakReference<PhotoPreviewListener>
            previewListenerRef) {
        new AsyncTask<Void, Void, float[]>() {

            @Override
            protected float[] doInBackground(Void... voids) {
                float[] points = null;
                Bitmap bitmap = BitmapLoader.loadBitmap(bean);
                if (bitmap != null) {
                    byte[] bytes = BitmapToBytes.convert(bitmap);
                    points = StasmSDKHelper.detectFaceLandmarks(bitmap.getWidth(), bitmap.getHeight(), bytes);
                }
                return points;
            }

            @Override
            protected void onPostExecute(final float[] points) {
                super.onPostExecute(points);
                // 166 values per detected face
                int faceSize = (points != null ? points.length : 0) / 166;
                if (mFunctionId == 40) {
                    if (faceSize > 0) {
                        // the 162 landmark values of the first face start at index 4
                        float[] targetPoints = new float[162];
                        // Indices 4 to 165 stay within the first face's 166 values.
                        System.arraycopy(points, 4, targetPoints, 0, targetPoints.length);
                        float[] normalPoints = CacheManager.normalize(targetPoints);
                        FaceSwapActivity.startFaceSwapActivity(mActivity, bean, normalPoints);
                    }
                } else if (!mActivity.isFinishing()) {
                    // The time machine screen opens only when a face was found and the activity is
                    // not finishing.
                    if (faceSize > 0) {
                        TimeMachineActivity.startTimeMachineActivity(mActivity, bean);
                    }
                }
                final int finalFaceSize = faceSize;
                // The listener hears the outcome 300 ms later, whether or not a face was found.
                CameraApp.postDelayedRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListenerRef != null) {
                            PhotoPreviewListener previewListener = previewListenerRef.get();
                            if (previewListener != null) {
                                previewListener.onFaceDetected(finalFaceSize > 0);
                            }
                        }
                    }
                }, 300L);
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImage;
        private final ImageView mCheckBox;
        private final ImageView mGifBadge;
        private final ImageView mVideoBadge;
        private final ImageView mTypeBadge;
        private final View mItemView;
        private final View mOverlay;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            mImage = itemView.findViewById(R.id.mj);
            mCheckBox = itemView.findViewById(R.id.mf);
            mGifBadge = itemView.findViewById(R.id.mr);
            mVideoBadge = itemView.findViewById(R.id.my);
            mTypeBadge = itemView.findViewById(R.id.mx);
            mOverlay = itemView.findViewById(R.id.j4);
        }

        public void bind(Context context, PhotoSourceBean bean, boolean selectMode) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mItemView.getLayoutParams();
            // Types 4 and 5 load their image from a resource id; all other types load from the
            // path.
            if (bean.getType() == 4 || bean.getType() == 5) {
                Glide.with(context).asBitmap().load(Integer.valueOf(bean.getResouceId()))
                        .thumbnail(0.2F)
                        .into(mImage);
            } else {
                Glide.with(context).asBitmap()
                        .load(bean.getPath())
                        .thumbnail(0.1F)
                        .into(mImage);
            }

            if (bean.getType() == 4) {
                mTypeBadge.setVisibility(View.VISIBLE);
            } else {
                mTypeBadge.setVisibility(View.GONE);
            }

            // The camera tile never shows a checkbox. Hiding the checkbox also clears the check
            // flag, so leaving select mode unchecks each item as it is bound again.
            if (selectMode && bean.getType() != 5) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.GONE);
                bean.setCheck(false);
            }

            if (bean.isCheck()) {
                mCheckBox.setImageResource(R.drawable.m7);
            } else {
                mCheckBox.setImageResource(R.drawable.m9);
            }

            // Video is decided by type before gif is decided by path, so a video never shows the
            // gif badge.
            if (MediaTypeUtil.isVideo(bean.getType())) {
                mGifBadge.setVisibility(View.GONE);
                mVideoBadge.setVisibility(View.VISIBLE);
            } else if (MediaTypeUtil.isGif(bean.getPath())) {
                mGifBadge.setVisibility(View.VISIBLE);
                mVideoBadge.setVisibility(View.GONE);
            } else {
                mGifBadge.setVisibility(View.GONE);
                mVideoBadge.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectListener(PhotoSelectListener listener) {
        mSelectListener = listener;
    }

    public void setCollageListener(CollagePhotoListener mCollageListener) {
        this.mCollageListener = mCollageListener;
    }

    public interface PhotoSelectListener {
        void onItemClicked(PhotoSourceBean bean);

        void onItemChecked(PhotoSourceBean bean);
    }

    public interface PhotoPreviewListener {
        void onStart();

        void onFaceDetected(boolean detect);
    }
}
