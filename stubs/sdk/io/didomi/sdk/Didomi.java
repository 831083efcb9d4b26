// Stand-in for the Didomi consent SDK (not served): ready once initialized; no consent UI, no network.
package io.didomi.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import java.util.ArrayList;
import java.util.List;

public class Didomi {
    private static final Didomi INSTANCE = new Didomi();

    private final List<DidomiCallable<?>> pendingReady = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean ready;
    private boolean noticeShown;

    public static Didomi getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, String apiKey, String localConfigurationPath,
                           String remoteConfigurationUrl, String providerId) {
        ready = true;
        for (DidomiCallable<?> callable : pendingReady) post(callable);
        pendingReady.clear();
    }

    /** Runs the callable on the main thread once ready (after initialize has returned). */
    public void onReady(DidomiCallable<?> callable) {
        if (ready) post(callable);
        else pendingReady.add(callable);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Consent is never given here, so the notice is shown (reported to listeners) once, when ready; with no UI to
     *  keep it open, it closes at once. */
    public void setupUI(AppCompatActivity activity) {
        onReady(() -> {
            if (noticeShown) return;
            noticeShown = true;
            for (EventListener listener : listeners) listener.showNotice(new ShowNoticeEvent());
            for (EventListener listener : listeners) listener.hideNotice(new HideNoticeEvent());
        });
    }

    public void showPreferences(AppCompatActivity activity) throws DidomiNotReadyException {
        if (!ready) throw new DidomiNotReadyException();
    }

    private void post(DidomiCallable<?> callable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
