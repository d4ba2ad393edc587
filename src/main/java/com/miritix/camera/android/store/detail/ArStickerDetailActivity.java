/*
 * Displays one AR sticker, a Flow read from the launch intent, with its title, size and rounded
 * icon, and drives a single action button through download, install and apply. onClick picks the
 * step from the sticker's state: installed stickers are applied through StoreResourceHelper,
 * installable ones are installed by ArInstaller, and the rest start a download whose progress
 * reaches the button through the DownloadListener built in bindData. updateProgress is the one
 * place that maps a progress value to the button's state, text and colour and to the progress bar.
 * Callers start the screen with startActivityForResult, because applying may set a result and
 * finish it.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.DownloadListenerAdapter;
import com.miritix.camera.android.install.callback.InstallResultCallback;
import com.miritix.camera.android.install.worker.ArDownloader;
import com.miritix.camera.android.install.worker.ArInstaller;
import com.miritix.camera.android.store.apply.StoreResourceHelper;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class ArStickerDetailActivity extends ResourceInistallBaseActivity implements View.OnClickListener{
    public static final String EXTRA_BEAN_DATA = "data";

    private TextView titleView;
    private TextView sizeView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView actionText;
    private View actionButton;

    private Flow sticker;
    private ArInstaller installer;
    /**
     * Created in bindData only when the sticker is not yet installed, so it stays null for
     * installed stickers.
     */
    private DownloadListener downloadListener;

    /**
     * Passed to applyResourceDefault as the resource type, so it decides whether applying opens a
     * screen or returns a result. Defaults to 0.
     */
    private int entrance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);
        Intent data = getIntent();
        if(data != null){
            sticker = (Flow) getIntent().getSerializableExtra(EXTRA_BEAN_DATA);
            entrance = data.getIntExtra("extra_entrance",0);
            // Finishing here, before views are bound, keeps bindData from reading a null sticker.
            if(sticker == null) { finish(); return; }
        }

        bindViews();
        bindData();

        // Created after binding; onClick checks it for null before installing.
        installer = new ArInstaller(this);
    }

    private void bindData(){

        titleView.setText(sticker.getTitle());
        sizeView.setText(sticker.getSize() + " kb");
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(),12)));
        // The icon corners are rounded by 12dp, converted to pixels at bind time.
        Glide.with(this).load(sticker.getIconUrl()).apply(requestOptions).into(iconView);

        if(!sticker.isInstalled()){
            downloadListener = createDownloadListener();
        }
    }

    private void bindViews(){
        titleView  = (TextView) findViewById(R.id.v5);
        sizeView  = (TextView) findViewById(R.id.zn);
        iconView  = (ImageView) findViewById(R.id.bb);
        progressBar  = (ProgressBar) findViewById(R.id.wk);
        actionText  = (TextView) findViewById(R.id.gk);
        actionButton = findViewById(R.id.ge);

        findViewById(R.id.b8).setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private DownloadListener createDownloadListener(){
        // Each callback funnels into updateProgress: completion is reported as 100 and errors as
        // -1.
        return new DownloadListenerAdapter(this) {
            @Override
            public void onProgress(BaseDownloadTask task, int percent) {
                updateProgress(percent,progressBar,actionText,actionButton);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                updateProgress(100,progressBar,actionText,actionButton);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                updateProgress(-1,progressBar,actionText,actionButton);
            }
        };
    }

    /**
     *
     * @param progress 下载进度
     * @param progressBar 下载进度条
     */
    private void updateProgress(int progress,ProgressBar progressBar,TextView actionText,View actionBtn){
        // 下载失败
        if(progress < 0){
            // A negative value re-enables the button so the user can retry, and hides the bar.
            actionBtn.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setDownText(actionText,CameraApp.getApplication().getString(R.string.da), R.drawable.hn, R.color.store_free_text_color);
        } else if(progress >= 0 && progress < 100){// 下载中
            // Values from 0 to 99 disable the button so taps are ignored while downloading; for
            // example, 42 shows "42%" and fills the bar to 42.
            actionBtn.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String text = progress + "%";
            progressBar.setProgress(progress);
            setDownText(actionText,text, R.drawable.hn, R.color.store_downloading_text_color);
        }else{// 下载完成
            // 100 or more counts as finished and restores the button with the completed style.
            actionBtn.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setDownText(actionText,CameraApp.getApplication().getString(R.string.hp), R.drawable.hm, R.color.white);
        }

    }

    public void setDownText(TextView actionTextView, String str, int resId, int colorId) {
        // Text, colour and background are set together, so each state fully replaces the previous
        // one.
        actionTextView.setText(str);
        actionTextView.setTextColor(CameraApp.getApplication().getResources().getColor(colorId));
        actionTextView.setBackgroundResource(resId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.b8){
            finish();
        } else if(id == R.id.ge){
            // 已安装则使用
            if(sticker.isInstalled()) {
                applySticker();
            // 已下载但未安装，则执行安装
            }else if(sticker.isArInstallable()){
                // Installation runs only when the installer exists; on success the view switches
                // to the finished state, then the sticker is handed to the download manager and to
                // ArDownloader with no listener or callback.
                if(installer != null){
                    installer.install(this, sticker, new InstallResultCallback() {
                        @Override
                        public void onResult(boolean installed) {
                            if(installed){
                                // 100 switches the button to Use: the sticker is installed.
                                updateProgress(100,progressBar,actionText,actionButton);
                                ActivityListenerManager.getInstance().download(sticker,null);
                                new ArDownloader().install(ArStickerDetailActivity.this,sticker,null);
                            }
                        }
                    });
                }
            // 未下载
            }else{
                // The callback ignores its installed flag: the view resets to 0% and the listener
                // made in bindData is attached to the download.
                new ArDownloader().install(this,sticker,new InstallResultCallback(){
                    @Override
                    public void onResult(boolean installed) {
                        updateProgress(0,progressBar,actionText,actionButton);
                        ActivityListenerManager.getInstance().download(sticker,downloadListener);
                    }
                });
            }
        }
    }

    /**
     * For entrance 0 or 1, StoreResourceHelper opens a screen for the package; any other entrance
     * returns it as this activity's result and finishes the activity.
     */
    private void applySticker() {
        // -10, the downloaded sticker list, as the feed's AR apply: the camera opens its sticker panel with it.
        StoreResourceHelper.applyResourceDefault(this, entrance, sticker.getPackageName(), -10);
    }

    /**
     * entrance travels as extra_entrance and becomes the type code used when applying; requestCode
     * is the caller's own.
     */
    public static void startActivityForResult(Activity activity, Flow sticker, int entrance, int requestCode) {
        Intent data = new Intent(activity, ArStickerDetailActivity.class);
        data.putExtra(EXTRA_BEAN_DATA, sticker);
        data.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(data, requestCode);
    }
}
