package com.fenretix.sdk.wepay.other.picasso;

import android.content.Context;
import android.graphics.Color;

/**
 * The image loader's shared state that its actions read: the application context and whether
 * loaded bitmaps are marked with their source.
 */
public class Picasso {

    /**
     * Where a bitmap came from; debugColor marks it when indicators are enabled.
     */
    public enum LoadedFrom {
        MEMORY(Color.GREEN),
        DISK(Color.BLUE),
        NETWORK(Color.RED);

        public final int debugColor;

        LoadedFrom(int debugColor) {
            this.debugColor = debugColor;
        }
    }

    public final Context context;
    public boolean indicatorsEnabled;

    public Picasso(Context context) {
        this.context = context.getApplicationContext();
    }

}
