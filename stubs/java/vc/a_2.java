// Stands in for org.reactivestreams.Publisher (R8 name vc.a_2).
package vc;

import org.reactivestreams.Publisher;

public interface a_2<T> extends Publisher<T> {
}
