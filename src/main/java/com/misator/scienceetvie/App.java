/*
 * Sets up the process once at launch, then follows every activity through lifecycle callbacks.
 * onCreate records the singleton and measures the screen into Constant. It then starts TagManager,
 * SmartManager and the default fonts through ViewPump, and last DidomiManager, with this class as
 * its listener. The callbacks keep the newest activity and a count of live MainActivity instances.
 * The consent notice needs both onInit and a resumed AppCompatActivity, so whichever of the two
 * comes second shows it.
 */
package com.misator.scienceetvie;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.misator.scienceetvie.manager.DidomiManager;
import com.misator.scienceetvie.manager.SmartManager;
import com.misator.scienceetvie.manager.TagManager;
import com.misator.scienceetvie.views.activities.LauncherActivity;
import com.misator.scienceetvie.views.activities.MainActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class App extends Application implements Application.ActivityLifecycleCallbacks, DidomiManager.InitDidomiListener {

    private static final String LOG_TAG = App.class.getSimpleName();

    /**
     * Null until onCreate runs; getInstance returns it as is.
     */
    public static App instance;

    // Last activity created or resumed: the one restartApp ends and the consent notice is shown on
    private Activity mCurrentActivity;
    /**
     * Counts MainActivity instances that were created and not yet destroyed; isAppExist reads it.
     */
    private int mMainActivityCount = 0;
    /**
     * Set once by onInit and never cleared, so if consent fails to start (OnError) the notice
     * stays off for the whole process.
     */
    private boolean mConsentReady = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before any activity exists, so the first one is tracked and counted.
        registerActivityLifecycleCallbacks(this);

        initScreen();
        TagManager.INSTANCE.initiateTagManager(this);
        SmartManager.Companion.initialize(165984, Constant.SMART_PAGE_ID);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Montserrat-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        DidomiManager.INSTANCE.initDidomi(this);
    }

    public int getColorCompat(@ColorRes int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    // Tablets (smallest width >= 600dp) are held in landscape, phones in portrait
    public void initScreen() {
        // Example: a 1080x1920 px phone gives width 1080 and height 1920. A sw800dp tablet of
        // 1920x1200 gives width 1920 and height 1200, whatever the current rotation.
        Constant.IS_TABLET = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        Constant.SCREEN_WIDTH = Constant.IS_TABLET ? max : min;
        Constant.SCREEN_HEIGHT = Constant.IS_TABLET ? min : max;
    }

    public void restartApp() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // NEW_TASK is needed to start from the application context, and CLEAR_TASK drops the old
        // back stack; the tracked activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        if (mCurrentActivity != null)
            mCurrentActivity.finish();
    }

    public boolean isAppExist() {
        return mMainActivityCount > 0;
    }

    private void showConsentNotice() {
        // Called from onInit and on every resume, so it keeps trying until getDatas records the
        // answer.
        if (mConsentReady && mCurrentActivity instanceof AppCompatActivity && !DidomiManager.INSTANCE.isFirstCallDone(this))
            DidomiManager.INSTANCE.showNotice((AppCompatActivity) mCurrentActivity);
    }

    @Override
    public void onInit() {
        mConsentReady = true;
        showConsentNotice();
    }

    // The user answered the notice: it is not shown again
    @Override
    public void getDatas() {
        DidomiManager.INSTANCE.firstCallDone(this);
    }

    @Override
    public void OnError() {
        Log.e(LOG_TAG, "Consent could not start");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = activity;
        if (activity instanceof MainActivity)
            mMainActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
        showConsentNotice();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only while it is still the tracked activity, so destroying an older activity
        // after a newer one appeared keeps the newer one.
        if (activity == mCurrentActivity)
            mCurrentActivity = null;
        if (activity instanceof MainActivity)
            mMainActivityCount--;
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
