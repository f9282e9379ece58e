// Stand-in for the uni-app runtime (DCloud), not the real thing: the base of a native module that
// the runtime attaches to a page instance and destroys with it.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniDestroyableModule {

    /**
     * Set by the runtime (or the host that plays it) before any module method is called.
     */
    public UniSDKInstance mUniSDKInstance;

    public abstract void destroy();
}
