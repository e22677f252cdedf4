package app.api;

/**
 * Passed to NetworkBoundResource.fromApi to replace its default success check.
 */
@FunctionalInterface
public interface ResponsePredicate<T> {
    /**
     * @return true: 视为为异常
     */
    boolean test(T t);
}
