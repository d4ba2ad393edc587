/*
 * Runs the camera screen's bottom bar, where three text labels pick live, photo or video mode and
 * taps on the gallery, art filter, delete-one and finish icons go to one
 * CameraBottomActionListener. Mode state lives in currentMode and videoLocked: setCameraMode sets
 * them from outside, and onClick updates currentMode before changeMode recolors the labels and
 * reports the new mode. The host drives visibility through recordingView, stopView, restoreView
 * and the preview and art camera setters, each showing or hiding a fixed set of children. Until a
 * listener is registered, every tap is ignored.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.shoot.config.CameraMode;
import com.miritix.camera.android.util.ScreenInfo;
import com.miritix.camera.android.shoot.helper.ShootUiUtils;
import com.miritix.camera.android.shoot.helper.CameraPrefs;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.util.DensityUtil;

public class CameraButtomView extends FrameLayout implements View.OnClickListener {
    TextView liveText;
    TextView photoText;
    public ImageView videoRecordDeleteOneIv;
    ImageView videoRecordFinishIv;
    ImageView leftControlIv;
    ImageView rightControlIv;
    ImageView centerControlIv;
    private CameraBottomActionListener listener;
    private ControlFragment controlFragment;
    private Context context;

    TextView videoText;
    private ImageView artCameraFilterIv;
    private ImageView artGalleryIv;
    private ImageView artFilterIv;
    /**
     * Becomes true only when initViews has run adjustBottomMargins, so callers can learn through
     * isReSetMagrin that the control icons were moved.
     */
    boolean resetMargin = false;
    /**
     * Starts at PHOTO, so a tap on the photo label does nothing until setCameraMode or another
     * mode tap changes it.
     */
    CameraMode currentMode = CameraMode.PHOTO;

    private int reservedHeight;
    /**
     * Set only through setCameraMode; while true, tapping the video label shows a toast instead of
     * switching mode.
     */
    boolean videoLocked = false;

    public boolean isReSetMagrin() {
        return resetMargin;
    }

    /**
     * Refreshed from CameraPrefs at construction and on each handled tap, and overwritten by
     * changeMode; a value of 0 makes the unselected labels white in photo and video mode.
     */
    private int previewType;

    public CameraButtomView(@NonNull Context context) {
        this(context, null);
    }

    public CameraButtomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraButtomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate first, because initViews looks up the inflated children. The context field must
        // also be set before initViews, which uses it for dpToPx.
        LayoutInflater.from(context).inflate(R.layout.ba, this);
        this.context = context;
        initViews();
        previewType = CameraPrefs.getInt(context, "camera_preview_type");
    }

    private void initViews() {
        liveText = (TextView) findViewById(R.id.a1d);
        photoText = (TextView) findViewById(R.id.a1e);
        videoText = (TextView) findViewById(R.id.a1f);
        videoRecordDeleteOneIv = (ImageView) findViewById(R.id.a45);
        videoRecordFinishIv = (ImageView) findViewById(R.id.a46);
        artFilterIv = (ImageView) findViewById(R.id.cf);
        artCameraFilterIv = (ImageView) findViewById(R.id.cg);
        artGalleryIv = (ImageView) findViewById(R.id.ay);
        leftControlIv = (ImageView) findViewById(R.id.ck);
        rightControlIv = (ImageView) findViewById(R.id.cm);
        centerControlIv = (ImageView) findViewById(R.id.ch);
        // Example: if dpToPx gives 456 px for 152 dp on a 1080 x 1800 screen, reservedHeight is
        // 1800 - 1440 = 360, so the margins get adjusted.
        int reserved = DensityUtil.dpToPx(context, 152.0F);
        // space left below a 4:3 preview
        reservedHeight = ScreenInfo.screenHeight - ScreenInfo.screenWidth * 4 / 3;
        // Only screens with less room than the 152 dp bar needs get their icons moved; otherwise
        // the layout's own margins stay.
        if (reserved > reservedHeight) {
            adjustBottomMargins();
            resetMargin = true;
        }
        liveText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        artGalleryIv.setOnClickListener(this);
        artCameraFilterIv.setOnClickListener(this);
        videoRecordDeleteOneIv.setOnClickListener(this);
        videoRecordFinishIv.setOnClickListener(this);
    }

    /**
     * Gives the center, left and right control icons the same bottom margin, which is the reserved
     * height less 90 dp. In the 360 px example, with 90 dp at 270 px, that margin is 90 px.
     */
    private void adjustBottomMargins() {
        ConstraintLayout.LayoutParams centerControlLp = (ConstraintLayout.LayoutParams) centerControlIv.getLayoutParams();
        centerControlLp.bottomMargin = reservedHeight - DensityUtil.dpToPx(context, 90.0F);
        centerControlIv.setLayoutParams(centerControlLp);

        ConstraintLayout.LayoutParams leftControlLp = (ConstraintLayout.LayoutParams) leftControlIv.getLayoutParams();
        leftControlLp.bottomMargin = reservedHeight - DensityUtil.dpToPx(context, 90.0F);
        leftControlIv.setLayoutParams(leftControlLp);

        ConstraintLayout.LayoutParams rightControlLp = (ConstraintLayout.LayoutParams) rightControlIv.getLayoutParams();
        rightControlLp.bottomMargin = reservedHeight - DensityUtil.dpToPx(context, 90.0F);
        rightControlIv.setLayoutParams(rightControlLp);
    }

    @Override
    public void onClick(View view) {
        // The check comes first, so without a listener the mode labels also stop switching and the
        // preference is not reread.
        if (null == listener) {
            return;
        }
        // Reread on each tap so that changeMode colors the labels for the current preview type,
        // not the one from construction.
        previewType = CameraPrefs.getInt(context, "camera_preview_type");
        switch (view.getId()) {
            case R.id.ay:
                listener.onGalleryClick();
                break;
            case R.id.cg:
                listener.onArtFilterClick();
                break;
            // The live event is logged before the same-mode check, so it fires even when live is
            // already selected.
            case R.id.a1d:///Live
                EventTracker.trackEvent(getContext(), "LivePageEnt");
                if (currentMode == CameraMode.LIVE) {
                    return;
                }
                // Mode 39 from the control fragment adds an extra event; the fragment is optional
                // and is skipped when null.
                if (controlFragment != null && controlFragment.getMode() == 39) {
                    EventTracker.trackEvent(getContext(), "ArtFilterLiveEnt");
                }
                // currentMode has to be set before changeMode, because changeMode picks the label
                // colors from it.
                currentMode = CameraMode.LIVE;
                changeMode(previewType, R.id.a1d);
                break;
            case R.id.a1e:// photo
                if (currentMode == CameraMode.PHOTO) {
                    return;
                }
                if (controlFragment != null && controlFragment.getMode() == 39) {
                    EventTracker.trackEvent(getContext(), "ArtFilterCamEnt");
                }
                currentMode = CameraMode.PHOTO;
                EventTracker.trackEvent(getContext(), "PhotopageEnt");
                changeMode(previewType, R.id.a1e);
                break;
            case R.id.a1f:
                EventTracker.trackEvent(getContext(), "VideoPageEnt");
                // The video event is logged before the lock check, and the lock check comes before
                // the same-mode check, so a locked tap always shows the toast.
                if (videoLocked) {
                    Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.b8), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (currentMode == CameraMode.VIDEO) {
                    return;
                }
                if (controlFragment != null && controlFragment.getMode() == 39) {
                    EventTracker.trackEvent(getContext(), "ArtFilterVideoEnt");
                }
                currentMode = CameraMode.VIDEO;
                changeMode(previewType, R.id.a1f);
                break;
            case R.id.a45:// delete one
                listener.onDeleteOneClick();
                break;
            case R.id.a46:// finish
                listener.onFinishClick();
                break;
        }
    }


    /**
     * Hides every child used while shooting, including the delete and finish icons; artGalleryIv
     * keeps whatever visibility it had.
     */
    public void recordingView() {
        photoText.setVisibility(GONE);
        videoText.setVisibility(GONE);
        liveText.setVisibility(GONE);
        leftControlIv.setVisibility(GONE);
        rightControlIv.setVisibility(GONE);
        centerControlIv.setVisibility(GONE);
        artFilterIv.setVisibility(GONE);
        artCameraFilterIv.setVisibility(GONE);
        videoRecordDeleteOneIv.setVisibility(GONE);
        videoRecordFinishIv.setVisibility(GONE);
    }

    /**
     * Ends recording: brings back the delete buttons and art filter icon. Mode labels and the art
     * camera's filter and gallery icons stay as recordingView left them.
     */
    public void stopView(boolean isArtCamera) {
        leftControlIv.setVisibility(isArtCamera ? GONE : VISIBLE);
        rightControlIv.setVisibility(isArtCamera ? GONE : VISIBLE);
        centerControlIv.setVisibility(isArtCamera ? GONE : VISIBLE);
        artFilterIv.setVisibility(VISIBLE);
        videoRecordDeleteOneIv.setVisibility(VISIBLE);
        videoRecordFinishIv.setVisibility(VISIBLE);
    }

    /**
     * Only the live and video labels are toggled, and the photo label is left unchanged either
     * way.
     */
    public void setPreviewMode( boolean photoOnly) {
        if (photoOnly) {
            liveText.setVisibility(GONE);
            videoText.setVisibility(GONE);
        } else {
            liveText.setVisibility(VISIBLE);
            videoText.setVisibility(VISIBLE);
        }
    }
    /**
     * Hides all three mode labels; of the methods here, only restoreView and the last branch of
     * setArtCameraMode show them again.
     */
    public void setPreviewMode_forFaceSwapAndOld(){
        photoText.setVisibility(GONE);
        liveText.setVisibility(GONE);
        videoText.setVisibility(GONE);
    }
    /**
     * Only the last branch makes the mode labels visible again. The art camera and face mode
     * branches leave them as they were.
     */
    public void setArtCameraMode(boolean isArtCamera, boolean isFaceMode, boolean isPhotoMode) {
        if (isArtCamera) {
            artCameraFilterIv.setVisibility(VISIBLE);
            // In the art camera, the gallery icon appears only in photo mode.
            artGalleryIv.setVisibility(isPhotoMode ? VISIBLE : GONE);
            leftControlIv.setVisibility(GONE);
            rightControlIv.setVisibility(GONE);
            centerControlIv.setVisibility(GONE);
            artFilterIv.setVisibility(GONE);
        } else {
            if (isFaceMode) {
                artCameraFilterIv.setVisibility(GONE);
                artGalleryIv.setVisibility(VISIBLE);
                // The face mode branch also tints the gallery icon with R.color.icon_black.
                ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, artGalleryIv, context);
                leftControlIv.setVisibility(GONE);
                rightControlIv.setVisibility(GONE);
                centerControlIv.setVisibility(GONE);
                artFilterIv.setVisibility(GONE);
            } else {
                artCameraFilterIv.setVisibility(GONE);
                photoText.setVisibility(VISIBLE);
                videoText.setVisibility(VISIBLE);
                artGalleryIv.setVisibility(GONE);
                liveText.setVisibility(VISIBLE);
                leftControlIv.setVisibility(VISIBLE);
                rightControlIv.setVisibility(VISIBLE);
                centerControlIv.setVisibility(VISIBLE);
                artFilterIv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the gallery and art filter icons together, and leaves every other child as it
     * is.
     */
    public void changeArtImgVisibilityState(boolean visible) {
        artGalleryIv.setVisibility(visible ? VISIBLE : GONE);
        artFilterIv.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Goes back to the idle bar: the mode labels and art filter icon are shown, the delete and
     * finish icons are hidden, and the art camera hides the three control icons.
     */
    public void restoreView(boolean isArtCamera) {
        photoText.setVisibility(VISIBLE);
        videoText.setVisibility(VISIBLE);
        liveText.setVisibility(VISIBLE);
        leftControlIv.setVisibility(isArtCamera ? GONE : VISIBLE);
        rightControlIv.setVisibility(isArtCamera ? GONE : VISIBLE);
        centerControlIv.setVisibility(isArtCamera ? GONE : VISIBLE);
        artFilterIv.setVisibility(VISIBLE);
        videoRecordDeleteOneIv.setVisibility(GONE);
        videoRecordFinishIv.setVisibility(GONE);
    }

    /**
     * Recolors the mode labels from currentMode, which callers must set beforehand; the id only
     * goes to the listener.
     */
    public void changeMode(int previewtype, int id) {
        previewType = previewtype;
        // Live mode uses camera_bottom_title_color for the other labels whatever the preview type
        // is.
        if (currentMode == CameraMode.LIVE) {
            liveText.setTextColor(getResources().getColor(R.color.main_color));
            photoText.setTextColor(getResources().getColor(R.color.camera_bottom_title_color));
            videoText.setTextColor(getResources().getColor(R.color.camera_bottom_title_color));

        } else if (currentMode == CameraMode.VIDEO) {
            videoText.setTextColor(getResources().getColor(R.color.main_color));
            // Example: when video is selected with preview type 0, live and photo turn icon_white;
            // any other type gives camera_bottom_title_color.
            if (previewtype == 0) {
                liveText.setTextColor(getResources().getColor(R.color.icon_white));
                photoText.setTextColor(getResources().getColor(R.color.icon_white));
            } else {
                liveText.setTextColor(getResources().getColor(R.color.camera_bottom_title_color));
                photoText.setTextColor(getResources().getColor(R.color.camera_bottom_title_color));
            }
        } else {
            photoText.setTextColor(getResources().getColor(R.color.main_color));
            if (previewtype == 0) {
                liveText.setTextColor(getResources().getColor(R.color.icon_white));
                videoText.setTextColor(getResources().getColor(R.color.icon_white));
            } else {
                liveText.setTextColor(getResources().getColor(R.color.camera_bottom_title_color));
                videoText.setTextColor(getResources().getColor(R.color.camera_bottom_title_color));
            }
        }

        // An id of -1 recolors the labels without telling the listener, which lets a caller sync
        // colors after setCameraMode without firing onModeChanged.
        if (listener != null && id != -1)
            listener.onModeChanged(currentMode, id);

    }

    /**
     * Only stores the state and does not recolor the labels; changeMode has to follow to update
     * them.
     */
    public void setCameraMode(CameraMode mode, boolean videoLocked) {
        this.videoLocked = videoLocked;
        this.currentMode = mode;
    }

    public void setControlFraghment(ControlFragment controlFragment) {
        this.controlFragment = controlFragment;
    }

    public void setOnItemClickListener(CameraBottomActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every action from the bar; onModeChanged passes the new mode and the id of the
     * label that caused it, or of the caller's id.
     */
    public interface CameraBottomActionListener {
        void onGalleryClick();

        void onArtFilterClick();

        void onModeChanged(CameraMode state, int id);

        void onDeleteOneClick();

        void onFinishClick();
    }
}
