/*
 * Supplies an endlessly swipeable ViewPager of banners, each page loading the banner's preview
 * image and handling taps on its overlay. getCount reports Integer.MAX_VALUE and instantiateItem
 * wraps the position onto the list, so the banners repeat as the user swipes. A tap whose param
 * contains the GalleryActivity marker opens the gallery or switches HomeActivity to camera type
 * 39. Any other param goes to PushHandler.
 * Without banners getCount reports 0.
 */
package com.miritix.camera.android.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.AppHelper;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.data.Bannerbean;
import com.miritix.camera.android.push.PushHandler;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class BannerAdapter extends PagerAdapter{
    private final Context context;
    private List<Bannerbean.DataBean> banners;

    /**
     * The click handler casts context, so it must be an Activity, and a HomeActivity for the
     * camera branch.
     */
    public BannerAdapter(Context context, List<Bannerbean.DataBean> banners) {

        this.context = context;
        this.banners = banners;
    }
    public void setBanners(List<Bannerbean.DataBean> banners){
        this.banners = banners;
        notifyDataSetChanged();
    }
    /**
     * Each page takes this fraction of the pager's width, leaving part of the next banner visible;
     * on a 1080 px pager a page is about 933 px wide.
     */
    @Override
    public float getPageWidth(int position) {
        return  0.86388886f;
    }

    @Override
    public int getCount() {
        return banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Wraps the huge position onto the list, e.g. position 7 with 3 banners shows
        // banners.get(1). The list must be non-empty, because the modulo divides by its size.
        position %= banners.size();
        final Bannerbean.DataBean banner = banners.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.dc, null);
        RelativeLayout rl_prize = (RelativeLayout) view.findViewById(R.id.xl);
        ImageView imageView = (ImageView) view.findViewById(R.id.o_);
        ImageView iv_bannerclick = (ImageView) view.findViewById(R.id.ob);
        loadPreview(imageView,banner);

        iv_bannerclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param = banner.getParam();
                if (!TextUtils.isEmpty(param)&& param.contains("GalleryActivity?type_album_or_edit=36@I")){
                    // shouldOpenAlbum chooses between opening the gallery with type 36 and request
                    // code 10002, and setting HomeActivity to camera type 39 before checking
                    // camera permissions.
                    if (AppHelper.getInstance().shouldOpenAlbum()) {
                        GalleryActivity.startGalleryForResultActivity((Activity) context,36,10002);
                        EventTracker.trackEvent(context, "HomeArtFilterclick");
                    }else{
                        HomeActivity homeActivity = (HomeActivity) context;
                        if(homeActivity != null){
                            homeActivity.setCameraType(39);
                            homeActivity.checkCameraPermissons(true);
                        }
                    }
                }else{
                    // Every other param, including null or empty, goes to PushHandler with the
                    // same request code 10002.
                    PushHandler.getInstance().handleAction((Activity) context, banner.getParam(), 10002);
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Loads the banner's preview URL with 8 dp rounded corners.
     */
    private void loadPreview(ImageView imageView,Bannerbean.DataBean banner){
        String url = banner.getPreview();
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp
                .getApplication(), 8.0F)))
                .placeholder(R.drawable.mw);
        Glide.with(context).load(url)
                .apply(options)
                .into(imageView);
    }
}
