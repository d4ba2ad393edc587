/*
 * Shows the subscription offer screen with a monthly and a yearly plan row, and starts a purchase
 * of the selected SKU when the buy button is tapped. onCreate wires the views and draws fallback
 * prices. It then builds a PurchaseManager whose listener callbacks drive the VIP and non-VIP
 * layouts, the store prices and the analytics, and calls setup. selectedSku, purchaseState and
 * skuDetailsMap are shared between the click handlers and those callbacks. The header is either a
 * rolling banner pager or a looping raw video, chosen by the entrance code passed through
 * startActivity. The lifecycle methods pause, resume and release the video, the pager and the
 * billing helper.
 */
package com.miritix.camera.android.subscribe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.subscribe.billing.PriceFormatter;
import com.miritix.camera.android.subscribe.billing.PurchaseListener;
import com.miritix.camera.android.subscribe.billing.PurchaseManager;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SkuDetails;
import com.miritix.camera.android.subscribe.view.SubBannerViewPager;
import com.miritix.camera.android.subscribe.view.SubscribeDialog;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.DialogUtils;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener: onClick routes by view id to the buy button, the close view and
 * the two plan rows.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fallback price strings drawn in onCreate before any store data arrives; applySkuPrices
     * replaces each one only when the store returned details for that SKU.
     */
    public static final String DEFAULT_MONTH_PRICE = "$25.99";
    public static final String DEFAULT_YEAR_PRICE = "$95.88";
    
    private LinearLayout titleContainer;
    private ImageView yearlyIcon;
    private TextView originalPriceText;
    private ImageView discountBadge;
    private LinearLayout monthlyLayout;
    private LinearLayout yearlyLayout;
    private ImageView hintImage;
    private LinearLayout subscribeButton;
    private LinearLayout vipLayout;
    private LinearLayout nonVipLayout;
    private VideoView videoView;
    private TextView titleText;
    private TextView monthlyDescText;
    private TextView yearlyDescText;
    private TextView yearlyPriceText;
    private TextView subscribeButtonText;
    private TextView yearlyTitleText;
    private TextView monthlyPriceText;
    private TextView monthlyTitleText;
    private ImageView monthlyCheckIcon;
    
    /**
     * Loaded once in onCreate and swapped between the two plan rows, so the selected row and the
     * other row always show opposite looks.
     */
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    
    private ProgressDialog progressDialog;
    private Animation pulseAnimation;
    private Animation pulseReverseAnimation;
    
    /**
     * Holds the resource ids of one banner set; refreshBanner shows the pager only when this list
     * is non-empty, otherwise the video stays as the header.
     */
    private ArrayList<Integer> bannerImages = new ArrayList<>();
    private SubBannerViewPager bannerPager;
    /**
     * Each of the three sets is picked by entrance code in refreshBanner.
     */
    private int[] bannerSetOne = {R.drawable.oq, R.drawable.or, R.drawable.os};
    private int[] bannerSetTwo = {R.drawable.ny, R.drawable.nz, R.drawable.o0};
    private int[] bannerSetThree = {R.drawable.p_, R.drawable.op, R.drawable.pa};
    
    /**
     * Assigned in onCreate before setupPriceTexts and PurchaseManager run, because both pass it on
     * (TextAppearanceSpan needs a context); the listener callbacks also read it.
     */
    private Activity activity;
    private PurchaseManager billingHelper;
    /**
     * Product details keyed by SKU, set only in onProductsLoaded; it stays null until then, which
     * is why handleExit and refreshSelection check it before any lookup.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    private View trialView;
    
    /**
     * Entrance code from the launching intent; it selects the banner set and prefixes analytics
     * labels, e.g. entrance 3 with label L gives "3&&L".
     */
    private int entranceType;
    /**
     * When true, the page-show event is logged twice, with labels 8 and 10, instead of once with
     * the entrance code.
     */
    private boolean useTwoResource;
    /**
     * SKU handed to PurchaseManager.purchase; yearly by default, switched by the plan rows, and
     * forced back to yearly by the exit dialog path and the extend state.
     */
    private String selectedSku = "yearlyvip9588.apluscam";
    // -1: not subscribed, 0: subscribed, 1: subscription can be extended
    private int purchaseState = -1;
    
    /**
     * Binds banner pages for the pager; the image tag caches the bound resource id as a string.
     */
    SubBannerViewPager.BannerPageListener bannerListener = new SubBannerViewPager.BannerPageListener() {

        @Override
        public void onScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onBindView(View view, int pos) {
            ImageView imageView = view.findViewById(R.id.mu);
            Object tag = imageView.getTag();
            // Reloads the image only when the tag is missing or holds another id, so a reused page
            // already showing this id skips setImageResource; pos indexes bannerImages directly
            // and must stay below its size.
            if (tag == null || (!TextUtils.equals((String) tag, "" + bannerImages.get(pos)))) {
                imageView.setImageResource(bannerImages.get(pos));
                imageView.setTag("" + bannerImages.get(pos));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById below, or they return null.
        setContentView(R.layout.gj);
        
        // Defaults to 0 when the extra is absent, and 0 falls through to the video header in
        // refreshBanner.
        entranceType = getIntent().getIntExtra("extra_entrance", 0);
        
        subscribeButton = findViewById(R.id.ns);
        subscribeButton.setOnClickListener(this);
        hintImage = findViewById(R.id.mw);
        monthlyDescText = findViewById(R.id.a3l);
        yearlyDescText = findViewById(R.id.a3k);
        titleText = findViewById(R.id.a3t);
        titleContainer = findViewById(R.id.a30);
        bannerPager = findViewById(R.id.a12);
        // Sets a match-parent width and a height of screen width times 0.6180556, truncated; e.g.
        // 1080 px gives 667 px.
        setBannerHeight(bannerPager);
        
        findViewById(R.id.ns).setOnClickListener(this);
        // The close view shares handleExit with the back key.
        findViewById(R.id.mh).setOnClickListener(this);
        monthlyLayout = findViewById(R.id.nr);
        yearlyLayout = findViewById(R.id.nw);
        yearlyLayout.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        monthlyCheckIcon = findViewById(R.id.ly);
        monthlyPriceText = findViewById(R.id.a3p);
        monthlyTitleText = findViewById(R.id.a3q);
        yearlyIcon = findViewById(R.id.lz);
        yearlyPriceText = findViewById(R.id.a3u);
        yearlyTitleText = findViewById(R.id.a3v);
        vipLayout = findViewById(R.id.nt);
        nonVipLayout = findViewById(R.id.nv);
        trialView = findViewById(R.id.a4h);
        subscribeButtonText = findViewById(R.id.a3h);
        videoView = findViewById(R.id.a47);
        originalPriceText = findViewById(R.id.gc);
        // ORs the strike-through flag into the existing paint flags, so the original price appears
        // crossed out while its other flags are kept.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountBadge = findViewById(R.id.a10);
        
        selectedBackground = CameraApp.getApplication().getResources().getDrawable(R.drawable.eg);
        unselectedBackground = CameraApp.getApplication().getResources().getDrawable(R.drawable.eh);
        checkedIcon = CameraApp.getApplication().getResources().getDrawable(R.mipmap.dn);
        uncheckedIcon = CameraApp.getApplication().getResources().getDrawable(R.mipmap.dp);
        // Matches the yearly-selected look drawn by the two update calls below.
        selectedSku = "yearlyvip9588.apluscam";
        
        // resizeVideoView casts the video's layout params to LinearLayout.LayoutParams, so the
        // VideoView must sit inside a LinearLayout.
        resizeVideoView();
        setupVideoPlayer();
        
        activity = this;
        // Draws the starting state with fallback prices: monthly unselected and yearly selected,
        // in line with the default selectedSku.
        updateMonthlyOption(false, DEFAULT_MONTH_PRICE);
        updateYearlyOption(true, DEFAULT_YEAR_PRICE, DEFAULT_MONTH_PRICE);
        subscribeButtonText.setText(R.string.i4);
        setupPriceTexts();
        
        // Each callback below runs after setup; onProductsLoaded is the first point where
        // skuDetailsMap is non-null.
        billingHelper = new PurchaseManager(activity, new PurchaseListener() {
            
            @Override
            public void onSetupFinished(boolean success) {
                LogUtils.debug("SubscribeActivity", "onSetupFinished");
                // Shows the toast only on failure, and never once the activity is finishing.
                if (!success && activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.ie), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onShowProgress(boolean show) {
               // Any Throwable from creating, showing or dismissing the dialog is swallowed, so
               // progress handling never interrupts the billing callbacks.
               try {
                    if (show) {
                        // The first show request only builds the dialog through DialogUtils; later
                        // requests reuse it and show it only when hidden.
                        if (progressDialog == null) {
                            progressDialog = DialogUtils.createProgressDialog(activity, true, false);
                        } else {
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Throwable throwable) {
                }
            }
            
            @Override
            public void onProductsLoaded(Map<String, SkuDetails> detailsMap) {
                skuDetailsMap = detailsMap;
                // VIP users get the member layout and the state-based button through
                // updateVipVisibility; other users get store prices applied to the plan rows.
                if (FeatureToggle.isVip()) {
                    vipLayout.setVisibility(View.VISIBLE);
                    nonVipLayout.setVisibility(View.GONE);
                    showDefaultTitle();
                    updateVipVisibility(FeatureToggle.isVip());
                } else {
                    applySkuPrices(detailsMap);
                    vipLayout.setVisibility(View.GONE);
                    nonVipLayout.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onPurchaseSuccess(String sku, boolean isVip) {
                LogUtils.debug("SubscribeActivity", "onPurchaseSuccess");
                // purchaseState picks the analytics: -1 logs a first subscription and redraws from
                // the new VIP flag, and 1 logs an extension, hides the buy button and moves to 0.
                // In state 0 neither branch runs, but the success toast still shows.
                if (purchaseState == -1) {
                    EventTracker.trackEvent(activity, "SubscribeSucc", entranceType + "&&" + PriceFormatter.getPurchasedEventLabel());
                    AppsFlyerTracker.trackAppsFlyerEventWithLabel(activity, "SubscribeSucc", entranceType + "&&" + PriceFormatter.getPurchasedSku());
                    refreshSelection(FeatureToggle.isVip());
                } else if (purchaseState == 1) {
                    EventTracker.trackEvent(activity, "SubscribeExtendSucc");
                    AppsFlyerTracker.trackAppsFlyerEvent(activity, "SubscribeExtendSucc");
                    List<String> yearSkus = SubscribeHelper.getInstance().getYearSubscribe();
                    if (yearSkus != null && yearSkus.size() > 0 && skuDetailsMap != null && skuDetailsMap.size() > 0) {
                        SkuDetails details = skuDetailsMap.get(yearSkus.get(0));
                        if (details != null) {
                            details.getPrice();
                        }
                    }
                    subscribeButton.setVisibility(View.INVISIBLE);
                    purchaseState = 0;
                }
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.ii), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onPurchaseFailed(String sku) {
                LogUtils.debug("SubscribeActivity", "onPurchaseFailed");
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.ij), Toast.LENGTH_SHORT).show();
                }
            }
        }, 0);
        billingHelper.setup();
        // Runs with the cached VIP flag before products load; onPurchaseSuccess calls it again
        // after a first purchase.
        refreshSelection(FeatureToggle.isVip());
        refreshBanner();
        
        // Read after the billing setup, so it only affects the page-show analytics below.
        useTwoResource = getIntent().getBooleanExtra("extra_is_use_two_resource", false);
        if (useTwoResource) {
            EventTracker.trackEvent(this, "SubscribePageShow", "8");
            EventTracker.trackEvent(this, "SubscribePageShow", "10");
            AppsFlyerTracker.trackAppsFlyerEventWithLabel(this, "SubscribePageShow", "8");
            AppsFlyerTracker.trackAppsFlyerEventWithLabel(this, "SubscribePageShow", "10");
        } else {
            EventTracker.trackEvent(this, "SubscribePageShow", "" + entranceType);
            AppsFlyerTracker.trackAppsFlyerEventWithLabel(this, "SubscribePageShow", "" + entranceType);
        }
        
    }

    private void refreshBanner() {
        // Maps the entrance code to a banner set, e.g. entrance 8 picks the second set and
        // entrance 11 falls through to the video.
        if (entranceType == 1 || entranceType == 4 ||
        entranceType == 9 || entranceType == 10 ||
        entranceType == 6) {
            loadBannerImages(bannerSetOne);
        } else if (entranceType == 3 || entranceType == 8) {
            loadBannerImages(bannerSetTwo);
        } else if (entranceType == 2 || entranceType == 5 || entranceType == 7 || entranceType == 13) {
            loadBannerImages(bannerSetThree);
        } else {
            // Hides the pager and resets the video size and source for the video header.
            bannerPager.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            resizeVideoView();
            setupVideoPlayer();
        }
        
        // Any matched set makes the list non-empty, so the pager replaces the video and starts
        // rolling with an argument of 3000.
        if (bannerImages.size() > 0) {
            bannerPager.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            bannerPager.setImages(activity, bannerImages, R.layout.d2, bannerListener, 6);
            bannerPager.startRoll(3000);
        }
    }

    /**
     * Appends to bannerImages and returns that same list; refreshBanner calls it at most once, so
     * the list holds one set of three ids.
     */
    private ArrayList<Integer> loadBannerImages(int[] bannerSet) {
        for (int i = 0; i < bannerSet.length; ++i) {
            bannerImages.add(bannerSet[i]);
        }
        return bannerImages;
    }

    /**
     * The month and year SKU lists from SubscribeHelper only gate each block, while prices are
     * looked up under the fixed SKU keys. A row with no details keeps its fallback price, and a
     * missing monthly entry leaves monthPrice empty without stopping the yearly update. The rows
     * keep the plan the user has chosen selected.
     */
    private void applySkuPrices(Map<String, SkuDetails> detailsMap) {
        String monthPrice = "";
        List<String> monthSkus = SubscribeHelper.getInstance().getMonthSubscribe();
        if (monthSkus != null && monthSkus.size() > 0) {
            SkuDetails details = detailsMap.get("monthlyvip2599.apluscam");
            if (details != null) {
                monthPrice = details.getPrice();
                updateMonthlyOption("monthlyvip2599.apluscam".equals(selectedSku), details.getPrice());
            }
        }
        
        List<String> yearSkus = SubscribeHelper.getInstance().getYearSubscribe();
        if (yearSkus != null && yearSkus.size() > 0) {
            SkuDetails details = detailsMap.get("yearlyvip9588.apluscam");
            if (details != null) {
                updateYearlyOption("yearlyvip9588.apluscam".equals(selectedSku), details.getPrice(), monthPrice);
            }
        }
    }

    private void setBannerHeight(View bannerPager) {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenInfo.screenWidth * 0.6180556F));
        bannerPager.setLayoutParams(params);
    }

    /**
     * Builds both plan descriptions with one substring styled by R.style.no. The monthly key is
     * formatted into i6 and the yearly segment into i_, and indexOf locates each. The formatted
     * text must contain the key, because a -1 index would give setSpan a negative start; indexOf
     * styles only the first occurrence.
     */
    private void setupPriceTexts() {
        String firstSegment = CameraApp.getApplication().getResources().getString(R.string.i6);
        String monthlyKey = CameraApp.getApplication().getResources().getString(R.string.i7);
        String formatted = String.format(firstSegment, monthlyKey);
        SpannableString ss = new SpannableString(formatted);
        int startIndex = formatted.indexOf(monthlyKey);
        ss.setSpan(new TextAppearanceSpan(activity, R.style.no), startIndex, startIndex + monthlyKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        monthlyDescText.setText(ss);
        
        String secondSegment = CameraApp.getApplication().getResources().getString(R.string.i9);
        String yearlyKey = CameraApp.getApplication().getResources().getString(R.string.i_, secondSegment);
        int yearIndex = yearlyKey.indexOf(secondSegment);
        SpannableString yearSs = new SpannableString(yearlyKey);
        yearSs.setSpan(new TextAppearanceSpan(activity, R.style.no), yearIndex, yearIndex + secondSegment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        yearlyDescText.setText(yearSs);
    }

    /**
     * A non-VIP user only gets the hint pulse restarted. For a VIP user the stored subscribe state
     * picks the layout. State 1 shows the extend label, the trial view and the member layout and
     * hides the hint. State 0 shows the trial view and hides the buy button while keeping its
     * space. Any other value resets to -1 and pulses.
     */
    private void refreshSelection(boolean isVip) {
        if (!isVip) {
            startPulseAnimation();
            return;
        }
        
        int state = PriceFormatter.getSubscribeState();
        purchaseState = state;
        if (state == 1) {
            showDefaultTitle();
            subscribeButtonText.setText(CameraApp.getApplication().getText(R.string.ia));
            trialView.setVisibility(View.VISIBLE);
            // selectedSku is forced to yearly only when products have loaded and a yearly SKU is
            // configured.
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                List<String> yearSkus = SubscribeHelper.getInstance().getYearSubscribe();
                if (yearSkus != null && yearSkus.size() > 0) {
                    selectedSku = "yearlyvip9588.apluscam";
                }
            }
            vipLayout.setVisibility(View.VISIBLE);
            nonVipLayout.setVisibility(View.GONE);
            hintImage.clearAnimation();
            hintImage.setVisibility(View.GONE);
            purchaseState = 1;
        } else if (state == 0) {
            trialView.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.INVISIBLE);
            hintImage.clearAnimation();
            purchaseState = 0;
        } else {
            purchaseState = -1;
            startPulseAnimation();
        }
    }

    /**
     * Runs only from onProductsLoaded. It sets the buy button and trial view for the VIP state
     * without changing purchaseState or the layouts, and for a non-VIP user it restores the trial
     * view and the buy button.
     */
    private void updateVipVisibility(boolean isVip) {
        if (isVip) {
            int state = PriceFormatter.getSubscribeState();
            if (state == 1) {
                subscribeButtonText.setText(CameraApp.getApplication().getText(R.string.ia));
                trialView.setVisibility(View.VISIBLE);
                List<String> yearSkus = SubscribeHelper.getInstance().getYearSubscribe();
                if (yearSkus != null && yearSkus.size() > 0) {
                    selectedSku = "yearlyvip9588.apluscam";
                }
                hintImage.setVisibility(View.GONE);
            } else if (state == 0) {
                trialView.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.INVISIBLE);
                hintImage.clearAnimation();
            }
        } else {
            trialView.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);
            startPulseAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same exit path as the close view, so the retention dialog
        // can appear.
        handleExit();
    }

    @Override
    public void onClick(View view) {
        // ClickUtils drops rapid repeat clicks on the same id before they are dispatched.
        if (ClickUtils.isFastClickOn(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.ns:
                onSubscribeClicked();
                break;
                
            case R.id.mh:
                handleExit();
                break;
                
            case R.id.nr:
                // Passes empty prices so each row keeps its current price text and only its
                // selected look changes.
                selectedSku = "monthlyvip2599.apluscam";
                updateMonthlyOption(true, "");
                updateYearlyOption(false, "", "");
                break;
                
            case R.id.nw:
                selectedSku = "yearlyvip9588.apluscam";
                updateYearlyOption(true, "", "");
                updateMonthlyOption(false, "");
                break;
                
            default:
                break;
        }
        
    }

    private void handleExit() {
        // The retention dialog appears only when the second-confirm preference is on and the user
        // is not VIP. Every path without yearly product details finishes at once. selectedSku is
        // forced to yearly before the dialog shows, so Continue buys yearly even if monthly was
        // picked, and Cancel closes the screen.
        if (PreferenceUtil.getBoolean(CameraApp.getApplication(), "isSecond_confirm", false) && !FeatureToggle.isVip()) {
            SubscribeDialog dialog = new SubscribeDialog(this);
            dialog.setListener(new SubscribeDialog.SubscribeListener() {
                @Override
                public void onSubscribe() {
                    startPurchase();
                }
                
                @Override
                public void onDismiss() {
                    finish();
                }
            });
            List<String> yearSkus = SubscribeHelper.getInstance().getYearSubscribe();
            if (yearSkus != null && yearSkus.size() > 0) {
                selectedSku = "yearlyvip9588.apluscam";
                if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                    SkuDetails details = skuDetailsMap.get(selectedSku);
                    if (details != null) {
                        dialog.showDialog(details.getFreeTrialDays(), details.getPrice(), entranceType);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void onSubscribeClicked() {
        // purchase runs before the analytics, and its result only decides whether the unavailable
        // toast shows; state 0 logs nothing.
        boolean available = billingHelper.purchase(selectedSku);
        if (purchaseState == 1) {
            EventTracker.trackEvent(activity, "SubscribeExtendCli");
            AppsFlyerTracker.trackAppsFlyerEvent(activity, "SubscribeExtendCli");
        } else if (purchaseState == -1) {
            // The first-purchase label is the entrance code plus the event label for the selected
            // SKU type, e.g. "2&&" followed by that label.
            EventTracker.trackEvent(this, "SubscribeContinueCli", entranceType + "&&" + PriceFormatter.getEventLabel(PriceFormatter.getSkuType(selectedSku)));
            AppsFlyerTracker.trackAppsFlyerEventWithLabel(this, "SubscribeContinueCli", entranceType + "&&" + selectedSku);
        }
        
        if (!available) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.ie), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the same purchase call as the buy button but logs no analytics; used by the exit
     * dialog's Continue.
     */
    private void startPurchase() {
        boolean available = billingHelper.purchase(selectedSku);
        if (!available) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.ie), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The billing helper, its progress dialog and the pager roll are released here. videoView
        // is nulled after stopping, so the null checks in onResume and onPause skip it afterwards.
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bannerPager != null) {
            bannerPager.stopRoll();
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase-flow results go to PurchaseManager first, and this method handles nothing else.
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * Alternates two animations on the hint image: the end listener of each one starts the other,
     * so the pair keeps looping. Each animation is loaded once and reused, and its listener is set
     * again on every call.
     */
    private void startPulseAnimation() {
        hintImage.clearAnimation();
        if (pulseAnimation == null) {
            pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.o);
        }
        hintImage.startAnimation(pulseAnimation);
        pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                startPulseReverseAnimation();
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
    }

    private void startPulseReverseAnimation() {
        hintImage.clearAnimation();
        if (pulseReverseAnimation == null) {
            pulseReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.p);
        }
        hintImage.startAnimation(pulseReverseAnimation);
        pulseReverseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                startPulseAnimation();
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
    }

    /**
     * Uses the screen width as width and width*25/36 as height in integer math; e.g. 1080 px gives
     * 27000/36 = 750 px.
     */
    private void resizeVideoView() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = ScreenInfo.screenWidth;
        layoutParams.height = ScreenInfo.screenWidth * 25 / 36;
        videoView.setLayoutParams(layoutParams);
    }

    private void setupVideoPlayer() {
        // Playback starts only after preparation, and on completion the player restarts and then
        // loops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.start();
                player.setLooping(true);
            }
        });
        
        try {
            // Addresses the raw video by its resource id inside an android.resource URI; a failure
            // while setting it is printed and ignored.
            String videoPath = "android.resource://" + getPackageName() + "/raw/" + R.raw.launch_purchase_video;
            Uri videoUri = Uri.parse(videoPath);
            videoView.setVideoURI(videoUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for VIP views: sets the default title text and hides titleContainer.
     */
    private void showDefaultTitle() {
        titleText.setText(CameraApp.getApplication().getText(R.string.i5));
        titleContainer.setVisibility(View.GONE);
    }

    /**
     * The price line shows only while selected, and the discount badge and original price are
     * hidden on every call. An empty yearPrice keeps the last price text, which lets row clicks
     * change the look without repricing.
     */
    private void updateYearlyOption(boolean selected, String yearPrice, String monthPrice) {
        yearlyPriceText.setVisibility(selected ? View.VISIBLE : View.GONE);
        yearlyLayout.setBackground(selected ? selectedBackground : unselectedBackground);
        yearlyIcon.setImageDrawable(selected ? checkedIcon : uncheckedIcon);
        yearlyTitleText.setTextColor(selected ? getResources().getColor(R.color.sub_select_text_color) : getResources().getColor(R.color.sub_unselect_text_color));
        discountBadge.setVisibility(View.GONE);
        originalPriceText.setVisibility(View.GONE);
        yearlyTitleText.setText(R.string.hw);
        if (!TextUtils.isEmpty(yearPrice)) {
            // yearly price spread over 12 months
            String monthly = PriceFormatter.multiplyPrice(yearPrice, 0.083333336f);
            yearlyPriceText.setText(CameraApp.getApplication().getResources().getString(R.string.ix, monthly));
        }
    }

    /**
     * The title shows only while selected; the price stays visible in both states with only its
     * colour switched, and an empty monthPrice keeps the last text.
     */
    private void updateMonthlyOption(boolean selected, String monthPrice) {
        monthlyLayout.setBackground(selected ? selectedBackground : unselectedBackground);
        monthlyTitleText.setVisibility(selected ? View.VISIBLE : View.GONE);
        monthlyPriceText.setTextColor(selected ? getResources().getColor(R.color.sub_select_text_color) : getResources().getColor(R.color.sub_unselect_text_color));
        if (!TextUtils.isEmpty(monthPrice)) {
            monthlyPriceText.setText(CameraApp.getApplication().getResources().getString(R.string.ig, monthPrice));
        }
        monthlyCheckIcon.setImageDrawable(selected ? checkedIcon : uncheckedIcon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video only while it exists and is not already playing.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
        }
    }

    public static void startActivity(Context context, final int source) {
        // Defaults useTwoResource to false.
        startActivity(context, source, false);
    }

    public static void startActivity(Context context, final int source, boolean useTwoResource) {
        final Intent intent = new Intent(context, SubscribeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_entrance", source);
        intent.putExtra("extra_is_use_two_resource", useTwoResource);
        context.startActivity(intent);
    }
}
