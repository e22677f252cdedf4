package app.util;

/**
 * The two overrides pass fixed values: true from onActive(), false from onInactive().
 */
public class NetworkStateLiveData extends androidx.lifecycle.MutableLiveData<Boolean> {

    @Override
    public void onActive() {
        setValue(true);
    }

    @Override
    public void onInactive() {
        setValue(false);
    }
}
