package app.util;

/**
 * The two overrides pass fixed values: true from e(), false from f().
 */
public class NetworkStateLiveData extends c.u.z<Boolean> {

    @Override
    public void e() {
        b(true);
    }

    @Override
    public void f() {
        b(false);
    }
}
