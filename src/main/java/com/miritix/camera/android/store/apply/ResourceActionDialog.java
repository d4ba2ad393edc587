/*
 * Shows a cancelable popup with two actions for a store resource, apply and gallery, whose targets
 * depend on arMode and on the type of the owning activity. showFor stores the package name and
 * bean that the click handler later forwards, so it must run before either button is pressed;
 * setArMode can be called any time before the click. Every handled click dismisses the dialog, and
 * when the host is a RecommendActivity it also finishes that activity.
 */
package com.miritix.camera.android.store.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.recommend.RecommendActivity;

public class ResourceActionDialog extends Dialog {

    private View applyButton;
    private View galleryButton;
    private Activity activity;
    private String packageName;
    private StoreTypeBean resourceBean;
    /**
     * Selects the AR paths: apply goes to HomeActivity.applyHotAR, and the gallery is started for
     * a result instead of as a plain activity.
     */
    boolean arMode =false;

    public ResourceActionDialog(Activity activity) {
        super(activity, R.style.nm);
        this.activity = activity;

        View mainView = LayoutInflater.from(this.activity).inflate(
                R.layout.ge, null);
        setContentView(mainView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setupViews(mainView);
    }

    private void setupViews(View mainView) {
        WindowManager.LayoutParams winParams = this.getWindow().getAttributes();
        // The dialog is first placed top-left at wrap-content size; showFor later switches the
        // gravity to centre before showing it.
        winParams.gravity = Gravity.LEFT | Gravity.TOP;
        winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        winParams.format = PixelFormat.RGBA_8888;
        this.getWindow().setAttributes(winParams);

        applyButton = mainView.findViewById(R.id.cj);
        galleryButton = mainView.findViewById(R.id.gr);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-AR apply opens HomeActivity, passing -1 and request code 102 when launched
                // from a RecommendActivity; AR apply does nothing unless the host is already a
                // HomeActivity.
                if(v == applyButton){
                    if (!arMode){
                        if(activity instanceof RecommendActivity){
                            HomeActivity.startActivity(activity,-1,packageName,resourceBean,102);
                        }else{
                            HomeActivity.startActivity(activity,packageName,resourceBean);
                        }
                    }else{
                        if(activity instanceof HomeActivity){
                            ((HomeActivity)activity).applyHotAR(-1,packageName,false);
                        }
                    }

                } else if(v == galleryButton){
                    // Both gallery paths pass 6 and the filter type code; the AR path also asks
                    // for a result with HomeActivity.RESTART_REQUEST_CODE.
                    if (arMode){
                        GalleryActivity.startGalleryForResultActivity(activity,6, StickerType.FILTER.getCode(),packageName,resourceBean, HomeActivity.RESTART_REQUEST_CODE);
                    }else{
                        GalleryActivity.startGalleryActivity(activity,6, StickerType.FILTER.getCode(),packageName,resourceBean);
                    }
                }
                // Dismissing after the next screen has started runs any dismiss listener the
                // caller set, such as the one StoreResourceHelper attaches for type 1.
                dismiss();
                if(activity instanceof  RecommendActivity){
                    activity.finish();
                }
            }
        };
        applyButton.setOnClickListener(onClickListener);
        galleryButton.setOnClickListener(onClickListener);

        WindowManager wm = (WindowManager)CameraApp.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Each call replaces the stored package and bean, so a reused dialog forwards the latest
     * resource.
     */
    public void showFor(String packageName,StoreTypeBean beantype){
        this.packageName = packageName;
        this.resourceBean = beantype;
        WindowManager.LayoutParams winParams = this.getWindow().getAttributes();
        winParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(winParams);

        show();
    }

    public void setArMode(boolean arMode) {
        this.arMode = arMode;
    }
}
