// Stand-in for the Didomi SDK's ShowNoticeEvent (not served).
package io.didomi.sdk.events;

public class ShowNoticeEvent {}
