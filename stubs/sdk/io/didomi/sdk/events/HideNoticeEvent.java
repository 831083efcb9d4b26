// Stand-in for the Didomi SDK's HideNoticeEvent (not served).
package io.didomi.sdk.events;

public class HideNoticeEvent {}
