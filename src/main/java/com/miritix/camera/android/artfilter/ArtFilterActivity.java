package com.miritix.camera.android.artfilter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.artfilter.postprocess.CompressedArtFilter;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;
import com.miritix.camera.android.edit.base.PhotoScreenActivity;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
import com.miritix.camera.android.image.source.PhotoSourceBean;

/**
 * An art filter on one photo: the photo in a GPUImageView under the camera's art-filter strip
 * (premium effects locked there), the chosen effect drawn as a CompressedArtFilter. Save renders
 * the effect off screen at full size, saves it and opens the saved photo.
 */
public class ArtFilterActivity extends PhotoScreenActivity implements ArtFilterListener, View.OnClickListener {

    private GPUImageView imageView;
    private Bitmap source;
    private int selected;

    /**
     * @param from 1 gallery, 2 camera
     */
    public static void startArtFilterActivity(Activity activity, PhotoSourceBean bean, int from) {
        activity.startActivity(photoIntent(activity, ArtFilterActivity.class, bean, from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_filter);
        imageView = (GPUImageView) findViewById(R.id.art_image);
        loadingView = findViewById(R.id.art_loading);
        findViewById(R.id.art_back).setOnClickListener(this);
        findViewById(R.id.art_save).setOnClickListener(this);
        RecyclerView strip = (RecyclerView) findViewById(R.id.art_strip);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new FilterThumbAdapter(this, this));
        imageView.setScaleType(GPUImageBase.ScaleType.FIT_CENTER);
        loadPhoto();
    }

    @Override
    protected void onPhotoLoaded(Bitmap photo) {
        source = photo;
        imageView.setImage(photo);
        onFilterSelected(selected);
    }

    @Override
    public void onFilterSelected(int position) {
        selected = position;
        imageView.setFilter(new CompressedArtFilter(this, position));
    }

    @Override
    public void onFilterClick(int position) {
        // A locked effect: the strip opens the subscribe screen and keeps the selection.
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.art_back) {
            finish();
        } else if (v.getId() == R.id.art_save && source != null) {
            EventTracker.trackEvent(this, "ArtFilterSave", FilterThumbAdapter.filterNames[selected]);
            savePhoto();
        }
    }

    @Override
    protected Bitmap renderResult() {
        // Full size: the compression is for the preview only.
        return imageView.getGPUImage().applyFilter(source, new CompressedArtFilter(this, selected, false));
    }
}
