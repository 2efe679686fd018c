// Stand-in for android.arch.lifecycle:livedata (not served): the members support-fragment 28.0.0 calls.
package android.arch.lifecycle;

/**
 * postValue stays protected here, unlike the library class, which makes it public.
 */
public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
