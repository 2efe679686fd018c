// Stand-in for android.arch.lifecycle:livedata-core (not served): the members support-fragment 28.0.0
// and its loaders call. Observers get the latest value while their owner is at least STARTED.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private final LinkedHashMap<Observer<? super T>, Bound> mObservers = new LinkedHashMap<>();
    private int mActiveCount;
    private int mVersion;
    private T mData;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // A repeat observer is ignored even with another owner; the library throws
        // IllegalArgumentException then.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || mObservers.containsKey(observer)) {
            return;
        }
        Bound bound = new Bound(owner, observer);
        mObservers.put(observer, bound);
        owner.getLifecycle().addObserver(bound);
    }

    public void removeObserver(Observer<? super T> observer) {
        Bound bound = mObservers.remove(observer);
        if (bound != null) {
            bound.mOwner.getLifecycle().removeObserver(bound);
            bound.setActive(false);
        }
    }

    public T getValue() {
        return mData;
    }

    protected void setValue(T value) {
        // No main-thread check, unlike the library, which throws IllegalStateException off the
        // main thread.
        mVersion++;
        mData = value;
        for (Bound bound : new ArrayList<>(mObservers.values())) {
            bound.deliver();
        }
    }

    protected void postValue(final T value) {
        // Posts every value; the library posts once and delivers only the latest pending one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class Bound implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<? super T> mObserver;
        boolean mActive;
        int mLastVersion;

        Bound(LifecycleOwner owner, Observer<? super T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean active) {
            if (active == mActive) {
                return;
            }
            mActive = active;
            mActiveCount += active ? 1 : -1;
            if (active && mActiveCount == 1) {
                onActive();
            } else if (!active && mActiveCount == 0) {
                onInactive();
            }
            deliver();
        }

        void deliver() {
            if (mActive && mLastVersion < mVersion) {
                mLastVersion = mVersion;
                mObserver.onChanged(mData);
            }
        }
    }
}
