// Stand-in for android.arch.lifecycle:livedata-core (not served): the members support-fragment 28.0.0 calls.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
