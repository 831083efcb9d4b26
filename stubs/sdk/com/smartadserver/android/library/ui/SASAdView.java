// Stand-in for the Smart AdServer SDK's ad view (not served): no ad is ever served, so every load fails.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public SASAdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so no state ever changes. */
    public void addStateChangeListener(OnStateChangeListener listener) {}

    /** Reports the failure later on the main thread, as a network answer would come. */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       AdResponseHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.adLoadingFailed(new Exception("no ad")));
    }

    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
