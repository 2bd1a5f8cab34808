/*
 * Provides a one-element look-ahead iterator. Subclasses implement computeNext, which must either
 * hand over the next value with setNext or signal the end with done. hasNext computes on demand
 * and caches the result, and next returns the cached value and marks it consumed.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class BufferedIterator<T> implements Iterator<T> {
    private enum IterState { Ready, NotReady, Done, Failed }

    private T value;
    private IterState state = IterState.NotReady;

    private final boolean tryToComputeNext() {
        // The state is pre-set to Failed, so if computeNext calls neither setNext nor done, or
        // throws, this returns false and every later hasNext call throws.
        state = IterState.Failed;
        computeNext();
        return state == IterState.Ready;
    }

    protected final void setNext(T next) {
        this.value = next;
        this.state = IterState.Ready;
    }

    protected abstract void computeNext();

    protected final void done() {
        state = IterState.Done;
    }

    @java.lang.Override
    public boolean hasNext() {
        if (!(state != IterState.Failed)) {
            String message = "Failed requirement.";
            throw new IllegalArgumentException(message.toString());
        }
        return switch (state) {
            case Done -> false;
            case Ready -> true;
            default -> tryToComputeNext();
        };
    }


    public T next() {

        if (!hasNext()) throw new NoSuchElementException();
        // Resetting to NotReady forces the following hasNext to compute a fresh value instead of
        // returning this one again.
        state = IterState.NotReady;

        return value;
    }

    /*
     * Operation is not supported for read-only collection.
     */
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
