/*
 * Both sources are public final fields set once by the constructor, and the constructor checks
 * neither value.
 */
package app.pay.flow.chain;

import android.net.Uri;

/**
 * What an image action loads: a uri, or a drawable resource when resourceId is not 0.
 */
public final class RequestData {

    public final Uri uri;
    public final int resourceId;

    public RequestData(Uri uri, int resourceId) {
        this.uri = uri;
        this.resourceId = resourceId;
    }

}
