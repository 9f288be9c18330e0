package kotlin.a;

import java.util.Collections;
import java.util.Set;

class ak {
    // Immutable set holding only the given element
    public static final <T> Set<T> a(T element) {
        // A null element is accepted and gives a one-element set containing null.
        Set<T> singleton = Collections.singleton(element);
        kotlin.f.b.m.c(singleton, "singleton(...)");
        return singleton;
    }
}
