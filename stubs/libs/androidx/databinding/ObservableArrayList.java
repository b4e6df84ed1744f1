/*
 * Stand-in for a class of androidx.databinding:databinding-runtime, which Maven Central does not serve
 * (databinding-common, which it serves, gives the Observable interfaces). Called members only, written
 * from this project's callers.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An ArrayList that tells its list-change callbacks when it changes. */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    @SuppressWarnings("unchecked")
    private void changed() {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onChanged(this);
        }
    }

    @Override
    public boolean add(T element) {
        super.add(element);
        changed();
        return true;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        changed();
    }

    @Override
    public boolean addAll(Collection<? extends T> elements) {
        boolean result = super.addAll(elements);
        if (result) changed();
        return result;
    }

    @Override
    public T set(int index, T element) {
        T old = super.set(index, element);
        changed();
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        changed();
        return old;
    }

    @Override
    public boolean remove(Object element) {
        boolean result = super.remove(element);
        if (result) changed();
        return result;
    }

    @Override
    public void clear() {
        boolean had = !isEmpty();
        super.clear();
        if (had) changed();
    }
}
