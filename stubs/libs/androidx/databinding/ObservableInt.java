/*
 * Stand-in for a class of androidx.databinding:databinding-runtime, which Maven Central does not serve
 * (databinding-common, which it serves, gives the Observable interfaces). Called members only, written
 * from this project's callers.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

/** An int that tells its property-change callbacks when it changes. */
public class ObservableInt implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    private int value;

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (this.value == value) return;
        this.value = value;
        for (OnPropertyChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onPropertyChanged(this, 0);
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
