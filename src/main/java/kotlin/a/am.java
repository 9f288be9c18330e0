/*
 * Returns a new LinkedHashSet seeded with the given set's elements and then passed, with the
 * iterable, to m.a, keeping insertion order.
 */
package kotlin.a;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

class am extends al {
    public static final <T> Set<T> a(Set<? extends T> set, Iterable<? extends T> iterable) {
        int size;
        kotlin.f.b.m.e(set, "<this>");
        kotlin.f.b.m.e(iterable, "elements");
        // Pre-size for the union; assume twice the size when the element count is unknown
        Integer count = m.a(iterable);
        // With a set of 3 and a count of 4, size is 7; with a null count, size is 6.
        if (count != null) {
            size = set.size() + count.intValue();
        } else {
            size = set.size() * 2;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(ad.a(size));
        linkedHashSet.addAll(set);
        m.a((Collection) linkedHashSet, iterable);
        return linkedHashSet;
    }
}
