package com.miritix.camera.android.shoot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.main.base.HomeCallback;

/**
 * A page of the home pager (home, camera). It inflates getLayoutId() into rootView, then runs
 * initViews, initData and checkStoragePermission. The pager tells it when it shows and hides:
 * onFragmentShow and onResumeCamera, onFragmentPause and onPauseCamera.
 */
public abstract class BaseCameraFragment extends Fragment {

    protected View rootView;
    protected Context context;
    private BaseActivity activity;
    private HomeCallback callback;
    private boolean pageShowing;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (activity == null && context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initData();
        checkStoragePermission();
        return rootView;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setCallback(HomeCallback callback) {
        this.callback = callback;
    }

    public BaseActivity hostActivity() {
        return activity;
    }

    /**
     * The home page's name for hostActivity.
     */
    public BaseActivity getHostActivity() {
        return hostActivity();
    }

    /**
     * True between onPageShow and onPageHide.
     */
    public boolean isCurrentPage() {
        return pageShowing;
    }

    public void onPageShow() {
        pageShowing = true;
        onFragmentShow();
        onResumeCamera();
    }

    public void onPageHide() {
        pageShowing = false;
        onFragmentPause();
        onPauseCamera();
    }

    public void onFragmentShow() {
    }

    public void onFragmentPause() {
    }

    public void onResumeCamera() {
    }

    public void onPauseCamera() {
    }

    /**
     * Loads what needs storage, once the page is set up; nothing by default.
     */
    public void checkStoragePermission() {
    }

    /**
     * The saved settings changed; the page reads them again.
     */
    public void onReloadData() {
    }

    /**
     * A store resource (package) was installed, or deleted when deleted is true.
     */
    public void onStateChange(String packageName, boolean deleted) {
    }

    /**
     * Lets the pager page away (the host may first ask for the camera permissions).
     */
    public void enableScroll(Fragment fragment) {
        if (callback != null) {
            callback.enableScroll(fragment);
        }
    }

    public void unEnableScroll() {
        if (callback != null) {
            callback.unEnableScroll();
        }
    }
}
