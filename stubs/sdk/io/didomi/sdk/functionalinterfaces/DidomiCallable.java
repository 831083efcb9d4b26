// Stand-in for the Didomi SDK's callback interface (not served).
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable<T extends Exception> {
    void call() throws T;
}
