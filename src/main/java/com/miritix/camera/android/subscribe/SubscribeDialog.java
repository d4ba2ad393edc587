/*
 * Shows a full-screen subscription offer with a looping header video, a monthly and a yearly plan,
 * and a subscribe button, and drives the purchase through PurchaseManager. onCreate binds the
 * views, fills in placeholder prices and builds the PurchaseManager, whose callbacks feed back
 * into the dialog. show() starts billing and the video, and dismiss() releases them. When SKU
 * details arrive, the dialog either shows real prices or switches to a VIP status view based on
 * PriceFormatter's subscription state. The dialog, the billing callbacks and the analytics calls
 * all share selectedSku and subscribeState.
 */
package com.miritix.camera.android.subscribe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.subscribe.billing.PriceFormatter;
import com.miritix.camera.android.subscribe.billing.PurchaseListener;
import com.miritix.camera.android.subscribe.billing.PurchaseManager;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SkuDetails;
import com.miritix.camera.android.subscribe.view.SubscribeConfirmDialog;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.DialogUtils;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The dialog listens for its own clicks, and onClick switches on view ids. Back and the close
 * button both go through handleClose, which may show a confirm dialog before closing.
 */
public class SubscribeDialog extends Dialog implements View.OnClickListener {


    /**
     * The host activity supplies the context for toasts and analytics, hides the system bars on
     * dismiss, and provides the package name used to build the video URI.
     */
    private BaseActivity activity;
    private ImageView closeButton;
    private LinearLayout monthlyLayout;
    private LinearLayout yearlyLayout;
    private ImageView monthlyCheck;
    private TextView monthlyTitle;
    private TextView monthlyTag;
    private ImageView yearlyCheck;
    private TextView yearlyPriceText;
    private TextView yearlyTitle;
    private LinearLayout vipStatusLayout;
    private LinearLayout subscribeOptionsLayout;
    private TextView headerText;
    private TextView introText;
    private VideoView videoView;
    private View videoContainer;

    private View yearlyBadge;

    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    private ProgressDialog progressDialog;

    /**
     * The SKU that startPurchase and onSubscribeClick hand to launchPurchase. It defaults to
     * yearly and is reset to yearly in onCreate, in the expiring-soon branch and in handleClose.
     */
    private String selectedSku = "yearlyvip9588.apluscam";

    private LinearLayout subscribeButton;
    private TextView buttonText;
    private View daysLeftView;
    private TextView statusText;
    private ArrayList<Integer> pendingIds = new ArrayList<>();

    private PurchaseManager purchaseManager;

    private Animation animForward;

    private Animation animBackward;

    private LinearLayout extraLayout;

    private TextView originalPriceText;
    private Map<String, SkuDetails> skuDetailsMap;
    private ImageView loadingImage;

    // 1 or 0: subscription state reported by PriceFormatter, -1: not subscribed
    private int subscribeState = -1;

    /**
     * The activity field stays null with this constructor. Only the one-argument constructor sets
     * it.
     */
    public SubscribeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The context is cast to BaseActivity, so passing any other Context throws ClassCastException
     * here.
     */
    public SubscribeDialog(Context context) {
        this(context, R.style.ee);
        this.activity = (BaseActivity) context;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gi);
        // 默认选中年度订阅
        selectedSku = "yearlyvip9588.apluscam";
        // A page view is reported to both analytics back ends each time the dialog is created,
        // with the label "12".
        EventTracker.trackEvent(activity, "SubscribePageShow", "12");
        AppsFlyerTracker.trackAppsFlyerEventWithLabel(activity, "SubscribePageShow", "12");
        // The listener is built before the views are looked up, but its callbacks touch views such
        // as vipStatusLayout. They can only safely fire after the findViewById calls below, which
        // is one reason billing starts in show() rather than here.
        purchaseManager = new PurchaseManager(activity, new PurchaseListener() {

            @Override
            public void onSkuDetailsLoaded(Map<String, SkuDetails> skuDetails) {
                // Kept so handleClose can read the yearly SKU trial days and price for the confirm
                // dialog.
                skuDetailsMap = skuDetails;
                // A subscribed user sees the status panel in place of the plan picker, and
                // subscribeState is overwritten from PriceFormatter, so later success and click
                // events are tracked against the fresh state.
                if (PriceFormatter.isSubscribed()) {
                    vipStatusLayout.setVisibility(View.VISIBLE);
                    subscribeOptionsLayout.setVisibility(View.GONE);
                    int day = PriceFormatter.getSubscribeState();
                    subscribeState = day;
                    statusText.setText(CameraApp.getApplication().getText(R.string.between_days));
                    // State 1 turns the button into an extend action on the yearly SKU and stops
                    // the loading spinner. State 0 hides the button through setVipState(true). Any
                    // other value hides only the spinner and the button.
                    if (day == 1) {
                        // 即将过期的处理方式
                        buttonText.setText(CameraApp.getApplication().getText(R.string.extend_instructions));
                        daysLeftView.setVisibility(View.VISIBLE);
                        SubscribeHelper.getInstance().getYearSubscribe();
                        selectedSku = "yearlyvip9588.apluscam";
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                    } else if (day == 0) {
                        setVipState(true);
                    } else {
                        loadingImage.setVisibility(View.GONE);
                        subscribeButton.setVisibility(View.GONE);
                    }
                } else {
                    // 初始化对应的价格
                    updatePrices(skuDetails);
                    // A non-subscriber gets the real store prices written over the placeholders,
                    // and the plan picker is made visible.
                    vipStatusLayout.setVisibility(View.GONE);
                    subscribeOptionsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPurchaseFailed(boolean canceled) {
                LogUtils.debug("SubsDialog", "onPurchaseFailed");
                // A purchase the user cancelled ends quietly. Only real failures show a toast, and
                // only while the activity is still alive.
                if (!canceled) {
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, CameraApp.getApplication().getText(R.string.purchase_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onVerifyFailed(String s) {
                LogUtils.debug("SubsDialog", "onVerifyFailed");
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.vip_authorization_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPurchaseSuccess(String purchaseSKU, boolean success) {
                LogUtils.debug("SubsDialog", "onPurchaseSuccess");
                // The success event depends on the state captured earlier. Subscribing from -1
                // logs SubscribeSucc with the purchased SKU, extending from 1 logs
                // SubscribeExtendSucc, and state 0 logs nothing.
                if (subscribeState == -1) {
                    EventTracker.trackEvent(activity, "SubscribeSucc", "12&&" + PriceFormatter.getPurchasedEventLabel());
                    AppsFlyerTracker.trackAppsFlyerEventWithLabel(activity, "SubscribeSucc", "12&&" + PriceFormatter.getPurchasedSku());
                } else if (subscribeState == 1) {
                    EventTracker.trackEvent(activity, "SubscribeExtendSucc");
                    AppsFlyerTracker.trackAppsFlyerEvent(activity, "SubscribeExtendSucc");
                }
                // The dialog closes on success only when a toast can be shown. If the activity is
                // finishing, it stays open.
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, CameraApp.getApplication().getText(R.string.vip_success), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onShowProgress(boolean show) {
                // On the first show request the progress dialog is created through DialogUtils,
                // and later requests re-show that same instance. Any Throwable from creating,
                // showing or hiding it is swallowed, so the callback never throws back into
                // PurchaseManager.
                try {
                    if (show) {
                        if (progressDialog == null) {
                            progressDialog = DialogUtils.createProgressDialog(activity, true, false);
                        } else {
                            progressDialog.show();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }, 0);
        // The window is stretched to fill the screen. The theme alone does not do this for a
        // Dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingImage = findViewById(R.id.mw);
        closeButton = findViewById(R.id.mh);
        headerText = findViewById(R.id.a3k);
        introText = findViewById(R.id.a3l);
        monthlyLayout = findViewById(R.id.nr);
        yearlyLayout = findViewById(R.id.nw);
        yearlyLayout.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        monthlyCheck = findViewById(R.id.ly);
        monthlyTitle = findViewById(R.id.a3p);
        monthlyTag = findViewById(R.id.a3q);
        yearlyCheck = findViewById(R.id.lz);
        yearlyPriceText = findViewById(R.id.a3u);
        yearlyTitle = findViewById(R.id.a3v);
        vipStatusLayout = findViewById(R.id.nt);
        subscribeOptionsLayout = findViewById(R.id.nv);
        daysLeftView = findViewById(R.id.a4h);
        statusText = findViewById(R.id.a3t);
        videoView = findViewById(R.id.a47);
        videoContainer = findViewById(R.id.a44);
        extraLayout = findViewById(R.id.a30);

        originalPriceText = findViewById(R.id.gc);
        // The strike-through flag is OR-ed into the existing paint flags, so flags already set are
        // kept.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | originalPriceText.getPaint().getFlags());

        yearlyBadge = findViewById(R.id.a10);

        selectedBackground = CameraApp.getApplication().getResources().getDrawable(R.drawable.eg);
        unselectedBackground = CameraApp.getApplication().getResources().getDrawable(R.drawable.eh);
        selectedIcon = CameraApp.getApplication().getResources().getDrawable(R.mipmap.dn);
        unselectedIcon = CameraApp.getApplication().getResources().getDrawable(R.mipmap.dp);

        // adjustLayout needs videoView and videoContainer, so it must run after both are looked up
        // above.
        adjustLayout();
        yearlyLayout.setEnabled(true);
        subscribeButton = findViewById(R.id.ns);
        subscribeButton.setOnClickListener(this);
        buttonText = findViewById(R.id.a3h);
        closeButton.setOnClickListener(this);
        // Fixed price strings fill the plans until onSkuDetailsLoaded calls updatePrices with
        // store prices. Yearly starts selected, which matches the default selectedSku.
        updateMonthlyOption(false, "$25.99");
        updateYearlyOption(true, "$95.88", "$25.99");
        buttonText.setText(R.string.contribute_member);
        // Only a VIP passes true, so for a non-VIP this call leaves subscribeState at -1.
        updateSubscribeState(FeatureToggle.isVip());
        setupTexts();
        startRotateAnimation();

    }

    /**
     * Dialog.show() runs onCreate on first use, so purchaseManager and videoView already exist by
     * the time they are used below.
     */
    @Override
    public void show() {
        super.show();
        // Billing starts here, once onCreate has bound the views, and again after a dismiss released it.
        purchaseManager.init();
        startVideo();
    }

    /**
     * The monthly price starts empty and is only filled when SubscribeHelper lists monthly
     * products and the map holds the monthly SKU. Otherwise the yearly update receives an empty
     * monthly price.
     */
    private void updatePrices(Map<String, SkuDetails> skuDetails) {
        String monthlyPrice = "";
        List<String> monthlySubs = SubscribeHelper.getInstance().getMonthSubscribe();
        if (monthlySubs != null && monthlySubs.size() > 0) {
            SkuDetails monthlyDetails = skuDetails.get("monthlyvip2599.apluscam");
            if (monthlyDetails != null) {
                monthlyPrice = monthlyDetails.getPrice();
                updateMonthlyOption(false, monthlyDetails.getPrice());
            }
        }
        // The yearly option is refreshed only when both the helper list and the map contain the
        // yearly SKU. It stays selected (true) however the user last chose.
        List<String> yearlySubs = SubscribeHelper.getInstance().getYearSubscribe();
        if (yearlySubs != null && yearlySubs.size() > 0) {
            SkuDetails yearlyDetails = skuDetails.get("yearlyvip9588.apluscam");
            if (yearlyDetails != null) {
                updateYearlyOption(true, yearlyDetails.getPrice(), monthlyPrice);
            }
        }
    }

    /**
     * Toggles between a VIP look (days-left view shown, button invisible but still taking space,
     * spinner stopped and hidden) and a plain look (button shown, spinner loop restarted).
     */
    private void setVipState(boolean isVip) {
        if (isVip) {
            daysLeftView.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.INVISIBLE);
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        } else {
            daysLeftView.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);
            startRotateAnimation();
        }

    }

    /**
     * Reads the locally known subscription state before any billing data arrives. Non-VIP callers
     * change nothing. For a VIP, state 1 shows the extend layout, state 0 shows the days-left view
     * and hides the button, and any other value resets subscribeState to -1.
     */
    private void updateSubscribeState(boolean isContributeNow) {
        if (!isContributeNow) {
            return;
        }
        int day = PriceFormatter.getSubscribeState();
        // 有效期
        if (day == 1) {
            statusText.setText(CameraApp.getApplication().getText(R.string.between_days));
            buttonText.setText(CameraApp.getApplication().getText(R.string.extend_instructions));
            daysLeftView.setVisibility(View.VISIBLE);
            vipStatusLayout.setVisibility(View.VISIBLE);
            subscribeOptionsLayout.setVisibility(View.GONE);
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
            subscribeState = 1;
        } else if (day == 0) {
            daysLeftView.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.INVISIBLE);
            loadingImage.clearAnimation();
            subscribeState = 0;
        } else {
            subscribeState = -1;
        }
    }

    /**
     * Tear-down order after the window closes: hide the progress dialog, release billing, restore
     * immersive mode on the activity, and stop the video. Each step is null-guarded, so dismissing
     * before onCreate does not throw.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (purchaseManager != null) {
            purchaseManager.release();
        }
        if (activity != null) {
            activity.hideBottomUIMenu();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }


    /**
     * Builds two texts in which one inserted phrase is styled by a TextAppearanceSpan.
     */
    private void setupTexts() {

        String formatIntroText = CameraApp.getApplication().getResources().getString(R.string.description_title_format);
        String highlightText = CameraApp.getApplication().getResources().getString(R.string.description_title_content_highlight);
        formatIntroText = String.format(formatIntroText, highlightText);
        SpannableString spannableString = new SpannableString(formatIntroText);
        // The span range comes from where the highlight phrase lands in the formatted text. Each
        // format string must contain its phrase, or indexOf returns -1 and the span range is
        // invalid.
        int start = formatIntroText.indexOf(highlightText);
        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.no), start, start + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        introText.setText(spannableString);

        String descriptionTitle = CameraApp.getApplication().getResources().getString(R.string.description_title2_highlight);
        formatIntroText = CameraApp.getApplication().getResources().getString(R.string.description_title2_format, descriptionTitle);
        start = formatIntroText.indexOf(descriptionTitle);
        spannableString = new SpannableString(formatIntroText);
        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.no), start, start + descriptionTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerText.setText(spannableString);

    }

    /**
     * The host activity must forward its onActivityResult here so PurchaseManager can finish the
     * purchase flow. This returns false when billing has not been created yet.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        @Nullable Intent data) {
        if (purchaseManager != null) {
            return purchaseManager.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Starts one half of a ping-pong loop. When the forward animation ends, the reverse one
     * starts, and its end starts this one again, so the spinner swings back and forth until a
     * branch calls clearAnimation.
     */
    private void startRotateAnimation() {
        loadingImage.clearAnimation();
        if (animForward == null) {
            animForward = AnimationUtils.loadAnimation(getContext(), R.anim.o);
        }
        loadingImage.startAnimation(animForward);
        // The listener is set again on every call. Since the animation object is cached, this
        // replaces the previous listener rather than adding another.
        animForward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startReverseAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The mirror of startRotateAnimation. It loads its animation once and restarts the forward
     * half when it ends.
     */
    private void startReverseAnimation() {
        loadingImage.clearAnimation();
        if (animBackward == null) {
            animBackward = AnimationUtils.loadAnimation(getContext(), R.anim.p);
        }
        loadingImage.startAnimation(animBackward);
        animBackward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startRotateAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        handleClose();
    }

    /**
     * Closes the dialog, except that a non-VIP with the "isSecond_confirm" preference set gets a
     * confirm dialog instead. That only happens when the yearly product exists and its SkuDetails
     * have loaded. Every missing piece falls back to a plain dismiss.
     */
    private void handleClose() {

        if (PreferenceUtil.getBoolean(CameraApp.getApplication(), "isSecond_confirm", false) && !FeatureToggle.isVip()) {
            SubscribeConfirmDialog dialog = new SubscribeConfirmDialog(getContext());
            dialog.setListener(new SubscribeConfirmDialog.SubscribeListener() {
                @Override
                public void onSubscribe() {
                    startPurchase();
                }

                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
            // Forcing selectedSku to yearly means that if the user accepts in the confirm dialog,
            // startPurchase buys the yearly plan whichever plan was picked before.
            List<String> yearlySubs = SubscribeHelper.getInstance().getYearSubscribe();
            if (yearlySubs != null && yearlySubs.size() > 0) {
                // 确认弹窗使用年度商品的id
                selectedSku = "yearlyvip9588.apluscam";
                if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                    SkuDetails purchaseDetails = skuDetailsMap.get(selectedSku);
                    if (purchaseDetails != null) {
                        // The confirm dialog gets the yearly product's free-trial days and price,
                        // plus the number 12.
                        dialog.showDialog(purchaseDetails.getFreeTrialDays(), purchaseDetails.getPrice(), 12);
                    } else {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Handles taps on close, the two plan rows and the subscribe button. Other ids fall through
     * the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id inside ClickUtils' window are dropped, which keeps a
        // double tap from launching two purchases.
        if (ClickUtils.isFastClickOn(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.mh:
                handleClose();
                break;
            case R.id.nr:
                // Switching plans passes empty prices, so only the selected or unselected look
                // changes, and the price texts set earlier stay as they are.
                selectedSku = "monthlyvip2599.apluscam";
                updateMonthlyOption(true, "");
                updateYearlyOption(false, "", "");
                break;
            case R.id.ns:
                onSubscribeClick();
                break;
            case R.id.nw:
                selectedSku = "yearlyvip9588.apluscam";
                updateYearlyOption(true, "", "");
                updateMonthlyOption(false, "");
                break;
        }
    }

    /**
     * Buys the selected SKU without logging analytics. It is used by the confirm dialog, and a
     * false result from launchPurchase shows a failure toast.
     */
    private void startPurchase() {
        boolean available = purchaseManager.launchPurchase(selectedSku);
        if (!available) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.purchase_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The subscription button is on click
     */
    private void onSubscribeClick() {
        // The purchase is launched before the click is logged, so the event label uses the SKU
        // that was actually sent. An extend click is logged for state 1, a continue click for -1,
        // and nothing for state 0.
        boolean available = purchaseManager.launchPurchase(selectedSku);
        if (subscribeState == 1) {
            EventTracker.trackEvent(activity, "SubscribeExtendCli");
            AppsFlyerTracker.trackAppsFlyerEvent(activity, "SubscribeExtendCli");
        } else if (subscribeState == -1) {
            EventTracker.trackEvent(activity, "SubscribeContinueCli", "12&&"
                    + PriceFormatter.getEventLabel(PriceFormatter.getSkuType(selectedSku)));
            AppsFlyerTracker.trackAppsFlyerEventWithLabel(activity, "SubscribeContinueCli", "12&&" + selectedSku);
        }
        if (!available) {
            Toast.makeText(activity, CameraApp.getApplication().getText(R.string.purchase_failed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sizes the video and its container to the full screen width with a 36:25 aspect ratio, and
     * sets the window dim to zero so the activity behind is not darkened.
     */
    private void adjustLayout() {


        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        params.width = ScreenInfo.screenWidth;
        containerParams.width = ScreenInfo.screenWidth;
        // Multiplying before dividing keeps integer precision. For example, a width of 1080 gives
        // 1080*25 = 27000, and 27000/36 = 750 pixels.
        params.height = ScreenInfo.screenWidth * 25 / 36;
        containerParams.height = ScreenInfo.screenWidth * 25 / 36;
        videoView.setLayoutParams(params);
        videoContainer.setLayoutParams(containerParams);
        final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.dimAmount = 0.0f;
        getWindow().setAttributes(windowParams);

    }

    /**
     * Playback starts once the video is prepared. On the first completion the player restarts
     * itself and turns on looping, so from then on the clip repeats without further callbacks.
     */
    private void startVideo() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        try {
            // The URI points at the raw resource through the app's own package name and the
            // numeric resource id. Any error from parsing or setting it is only printed, and the
            // dialog stays open without video.
            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + R.raw.pagec1080);
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws the yearly plan row. Background, check icon, title color and the per-period price
     * text follow the checked state. The badge and the struck-through original price are always
     * hidden, and the title is always reset.
     */
    private void updateYearlyOption(boolean checked, String price, String monthlyPrice) {
        yearlyPriceText.setVisibility(checked ? View.VISIBLE : View.GONE);
        yearlyLayout.setBackground(checked ? selectedBackground : unselectedBackground);
        yearlyCheck.setImageDrawable(checked ? selectedIcon : unselectedIcon);
        yearlyTitle.setTextColor(checked ?
                activity.getResources().getColor(R.color.sub_select_text_color) : activity.getResources().getColor(R.color.sub_unselect_text_color));

        yearlyBadge.setVisibility(View.GONE);
        originalPriceText.setVisibility(View.GONE);
        yearlyTitle.setText(R.string.a_year);
        // An empty price keeps the last text. Otherwise the yearly price and the factor 1/12 are
        // passed to PriceFormatter.multiplyPrice, and the result fills the per_year string.
        if (!TextUtils.isEmpty(price)) {
            String monthlyValue = PriceFormatter.multiplyPrice(price, 1.0f / 12);
            yearlyPriceText.setText(CameraApp.getApplication().getResources().getString(R.string.per_year, monthlyValue));

        }
    }

    /**
     * Redraws the monthly plan row. Background, tag visibility, title color and check icon follow
     * the checked state.
     */
    private void updateMonthlyOption(boolean checked, String price) {
        monthlyLayout.setBackground(checked ? selectedBackground : unselectedBackground);
        monthlyTag.setVisibility(checked ? View.VISIBLE : View.GONE);
        monthlyTitle.setTextColor(checked ?
                activity.getResources().getColor(R.color.sub_select_text_color) : activity.getResources().getColor(R.color.sub_unselect_text_color));
        // The title is rewritten only when a price is given, so a selection change that passes an
        // empty price keeps the current monthly price text.
        if (!TextUtils.isEmpty(price)) {
            monthlyTitle.setText(CameraApp.getApplication().getResources().getString(R.string.per_month, price));
        }
        monthlyCheck.setImageDrawable(checked ? selectedIcon : unselectedIcon);
    }
}
