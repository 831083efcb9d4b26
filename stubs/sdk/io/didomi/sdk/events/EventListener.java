// Stand-in for the Didomi SDK's event listener (not served): override the events wanted.
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {}

    public void hideNotice(HideNoticeEvent event) {}

    public void showNotice(ShowNoticeEvent event) {}
}
