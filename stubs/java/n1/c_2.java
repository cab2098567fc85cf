// Stands in for com.bumptech.glide.request.target.CustomTarget (R8 name n1.c_2), extending Glide's class.
package n1;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class c_2<T> extends CustomTarget<T> {
    public abstract void b(T resource, o1.d_2<? super T> transition);

    public abstract void i(Drawable placeholder);

    @Override
    public final void onResourceReady(T resource, Transition<? super T> transition) {
        b(resource, transition == null ? null : transition::transition);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        i(placeholder);
    }
}
