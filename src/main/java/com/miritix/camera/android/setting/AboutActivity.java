/*
 * Runs the about screen: it registers itself as click listener on six views, shows the app name
 * joined to the channel version info, and routes each tap by view id. The taps lead to a rating
 * flow, the website, Facebook, closing the screen, sharing the app, or the subscription page. The
 * rating flow reads a stored JSON config holding a country list and shows RatingDialog only when
 * the device country is listed; otherwise it opens the rate page directly.
 */
package com.miritix.camera.android.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.channel.ChannelUtil;
import com.miritix.camera.android.main.bean.MarkConfigBean;
import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.setting.dialog.RatingDialog;
import com.miritix.camera.android.share.ShareManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AppUtils;
import com.miritix.camera.android.util.HintUtil;
import com.google.gson.Gson;

import java.util.List;

import mobi.android.CountryUtil;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public static final String FACEBOOK_URL = "https://www.facebook.com/example.page";
    private TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        findViewById(R.id.zb).setOnClickListener(this);
        findViewById(R.id.za).setOnClickListener(this);
        findViewById(R.id.z2).setOnClickListener(this);
        findViewById(R.id.mk).setOnClickListener(this);
        findViewById(R.id.a3i).setOnClickListener(this);
        findViewById(R.id.j).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.a43);
        // The label is the app name, an underscore, then the version info, so a name "Cam" with
        // version info "2.1" shows "Cam_2.1".
        versionText.setText(getString(R.string.app_name) + "_" + ChannelUtil.getVersionInfo());
    }

    /**
     * 打开官网
     */
    private void openWebsite() {
        // Throwable is caught so that a device with no app to open the page, where startActivity
        // throws, only logs a stack trace instead of crashing the screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://sites.google.com/view/example-app/");
            intent.setData(uri);
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否特定国家，以便展示Rating弹框
     */
    private void checkCountryAndShowDialog() {
        String dataJsonString = AppSettings.getAppIconConfig();
        try {
            String countryString = CountryUtil.getCountryCode();
            // With no stored config the country check is skipped and the rate page opens directly.
            if (dataJsonString != null) {
                // A malformed config makes Gson throw, and the catch below only logs it, so in
                // that case neither the dialog nor the rate page appears.
                List<String> countryList = new Gson().fromJson(dataJsonString, MarkConfigBean.DataBean
                        .AppIconBean.class)
                        .getCountry();
                boolean isInCountry = false;
                // Matching is exact and case-sensitive; the loop keeps going after a hit, so
                // duplicate entries change nothing.
                for (String s : countryList) {
                    if (s.equals(countryString)) {
                        isInCountry = true;
                    }
                }
                if (isInCountry) {
                    // A dialog shown on a finishing activity would fail to attach its window, so
                    // the dialog is skipped then.
                    if (!isFinishing()) {
                        new RatingDialog(this).show();
                    }
                } else {
                    HintUtil.openRatePage(getApplicationContext());
                }
            } else {
                HintUtil.openRatePage(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.zb) {
            checkCountryAndShowDialog();
        } else if (id == R.id.za) {
            openWebsite();
        } else if (id == R.id.z2) {
            AppUtils.openFacebook(this);
        } else if (id == R.id.mk) {
            finish();
        } else if (id == R.id.a3i) {
            ShareManager.getInstance().shareApp(this);
        } else if (id == R.id.j) {
            SubscribeActivity.startActivity(this, 18);
            EventTracker.trackEvent(this, "SettingUpgradeCli");
        }
    }
}
