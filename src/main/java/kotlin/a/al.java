package kotlin.a;

import java.util.Set;

class al extends ak {
    public static final <T> Set<T> a() {
        return (Set) aa.a;
    }

    // Swaps empty and one-element sets for the shared empty set or a singleton
    public static final <T> Set<T> a(Set<? extends T> set) {
        kotlin.f.b.m.e(set, "<this>");
        // A set of two or more elements is returned as the same instance, not a copy.
        int size = set.size();
        return size != 0 ? size != 1 ? (Set<T>) set : aj.<T>a(set.iterator().next()) : aj.<T>a();
    }
}
