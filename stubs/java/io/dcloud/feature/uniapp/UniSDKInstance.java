// Stand-in for the uni-app runtime (DCloud), not the real thing: the page instance a module is
// attached to. It only holds the host Context that WalletPayModule reads.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /**
     * The host's Context: the Activity that shows the uni-app page.
     */
    public Context getContext() {
        return context;
    }
}
