// Stand-in for android.arch.lifecycle:viewmodel (not served): the members support-fragment 28.0.0 calls.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    ViewModel get(String key) {
        return mMap.get(key);
    }

    void put(String key, ViewModel viewModel) {
        ViewModel old = mMap.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    public final void clear() {
        for (ViewModel vm : mMap.values()) {
            vm.onCleared();
        }
        mMap.clear();
    }
}
