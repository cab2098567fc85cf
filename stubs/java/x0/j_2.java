// Stands in for com.bumptech.glide.load.engine.DiskCacheStrategy (R8 name x0.j_2), handing on to Glide.
package x0;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class j_2 {
    private j_2() {
    }

    public static final DiskCacheStrategy b = DiskCacheStrategy.NONE;
}
