// Stand-in for android.arch.lifecycle:viewmodel (not served): the members support-fragment 28.0.0 calls.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
