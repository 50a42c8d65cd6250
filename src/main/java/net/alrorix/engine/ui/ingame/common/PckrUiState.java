/*
 * Wraps a single observable value and pushes each change to the registered listeners. set()
 * notifies only when the value actually differs by equals. update() applies a function under the
 * instance lock. map() derives a second state that follows this one through a subscription.
 * Listener failures are logged and do not stop the other listeners.
 */
package net.alrorix.engine.ui.ingame.common;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import net.alrorix.engine.PckrEngineMod;

public class PckrUiState<T> {
    /**
     * Volatile, so get() sees the latest value written by set() on another thread.
     */
    private volatile T value;
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    protected PckrUiState(T initialValue) {
        this.value = initialValue;
    }

    public static <T> PckrUiState<T> of(T initialValue) {
        return new PckrUiState<>(initialValue);
    }

    public T get() {
        return this.value;
    }

    /**
     * Not synchronized itself: only calls that go through update() are serialized against each
     * other.
     */
    public void set(T newValue) {
        if (!Objects.equals(this.value, newValue)) {
            this.value = newValue;
            notifyListeners(newValue);
        }
    }

    public void update(Function<T, T> updater) {
        Objects.requireNonNull(updater, "updater function cannot be null");
        // The read, compute and write steps happen under this instance's lock, and listeners also
        // run while that lock is held.
        synchronized (this) {
            T updated = updater.apply(this.value);
            set(updated);
        }
    }

    public void subscribe(Consumer<T> listener) {
        Objects.requireNonNull(listener, "listener cannot be null");
        this.listeners.add(listener);
    }

    public void unsubscribe(Consumer<T> listener) {
        this.listeners.remove(listener);
    }

    /**
     * The copy-on-write list iterates over a snapshot, so listeners added or removed during
     * notification do not affect the current pass.
     */
    protected void notifyListeners(T val) {
        for (Consumer<T> listener : this.listeners) {
            try {
                listener.accept(val);
            } catch (Exception e) {
                PckrEngineMod.LOGGER.warn("Error in PckrUiState listener: {}", e.getMessage());
            }
        }
    }

    /**
     * The derived state starts from mapper(current value) and is updated on every change. The
     * subscription is never removed, so it lasts as long as this state does.
     */
    public <R> PckrUiState<R> map(Function<T, R> mapper) {
        Objects.requireNonNull(mapper, "mapper function cannot be null");
        PckrUiState<R> mapped = new PckrUiState<>(mapper.apply(this.value));
        subscribe(newVal -> mapped.set(mapper.apply(newVal)));
        return mapped;
    }
}
