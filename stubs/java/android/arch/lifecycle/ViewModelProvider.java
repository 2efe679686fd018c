// Stand-in for android.arch.lifecycle:viewmodel (not served): the members support-fragment 28.0.0 calls.
package android.arch.lifecycle;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore mStore;
    private final Factory mFactory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mStore = store;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Unlike the library, there is no default-key prefix and no exception for local or
        // anonymous classes.
        ViewModel vm = mStore.get(modelClass.getName());
        if (!modelClass.isInstance(vm)) {
            vm = mFactory.create(modelClass);
            mStore.put(modelClass.getName(), vm);
        }
        return (T) vm;
    }
}
