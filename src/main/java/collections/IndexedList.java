package collections;

import java.util.AbstractList;

public abstract class IndexedList<E> extends AbstractList<E> {

    protected IndexedList() {
    }

    /**
     * Gets the number of elements in this collection.
     *
     * @return the number of elements in this collection
     */
    public abstract int count();

    public abstract E elementAt(int index);

    /**
     * Returns the element at index and leaves the list unchanged.
     */
    public final E remove(int index) {
        return elementAt(index);
    }

    @Override
    public final int size() {
        // The size always comes from count().
        return count();
    }

}
