// Stands in for com.bumptech.glide.Glide (R8 name com.bumptech.glide.b_2), wrapping Glide 4.
package com.bumptech.glide;

import android.content.Context;

public final class b_2 {
    private final Glide glide;

    private b_2(Glide glide) {
        this.glide = glide;
    }

    public static b_2 d(Context context) {
        return new b_2(Glide.get(context));
    }

    public static RequestManager u(Context context) {
        return Glide.with(context);
    }

    public void b() {
        glide.clearDiskCache();
    }

    public void c() {
        glide.clearMemory();
    }
}
