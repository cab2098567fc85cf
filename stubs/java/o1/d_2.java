// Stands in for com.bumptech.glide.request.transition.Transition (R8 name o1.d_2), handing on to Glide.
package o1;

import com.bumptech.glide.request.transition.Transition;

public interface d_2<R> extends Transition<R> {
}
