// Stand-in for the Didomi SDK's ContextHelper (not served), as io/didomi/sdk/utils/ResourcesHelper.kt uses it.
package io.didomi.sdk;

import android.content.Context;

public class ContextHelper {
    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
