package kotlin.a;

import java.util.AbstractList;
import java.util.List;

public abstract class c<E> extends AbstractList<E> implements List<E> {
    protected c() {}

    // Number of elements
    public abstract int a();

    // Removes the element at the index and returns it
    public abstract E a(int index);

    /**
     * Final, so subclasses supply removal through a(int) and the element count through a().
     */
    @Override
    public final E remove(int i) {
        return a(i);
    }

    @Override
    public final int size() {
        return a();
    }
}
