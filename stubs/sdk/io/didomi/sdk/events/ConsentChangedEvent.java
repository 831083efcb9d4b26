// Stand-in for the Didomi SDK's ConsentChangedEvent (not served).
package io.didomi.sdk.events;

public class ConsentChangedEvent {}
