/*
 * Holder pairing a request Status with optional data and a message; it is the LiveData value
 * NetworkBoundResource writes. The factories fix the status and set a message only for errors. The
 * static checks and getDataIfSuccess accept null and return false or null for it, so a LiveData's
 * current value can be tested without a prior null check.
 */
package app.api;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {
    public final Status status;
    public final T data;
    public final String message;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> createError(@Nullable T data, String msg) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> createSuccess(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> createLoading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    /**
     * Returns a raw Resource. Status, data and message are copied by reference, so the data object
     * is shared rather than duplicated.
     */
    public static <T> Resource copyOf(@NonNull Resource<T> newResource) {
        return new Resource<T>(newResource.status, newResource.data, newResource.message);
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }

    public static boolean isSuccess(Resource resource) {
        return resource != null && resource.getStatus() == Status.SUCCESS;
    }

    public static boolean isError(Resource resource) {
        return resource != null && resource.getStatus() == Status.ERROR;
    }

    public static boolean isLoading(Resource resource) {
        return resource != null && resource.getStatus() == Status.LOADING;
    }

    @Nullable
    public static <T> T getDataIfSuccess(Resource<T> resource) {
        // Data is returned only for SUCCESS. LOADING or ERROR give null even when they hold data,
        // so a null here does not by itself mean failure.
        if (resource != null && Status.SUCCESS == resource.getStatus()) {
            return resource.getData();
        }
        return null;
    }

    /**
     * 取 LiveData 当前的值，仅在状态为成功时返回其数据
     */
    @Nullable
    public static <T> T fromLiveData(LiveData<Resource<T>> liveData) {
        if (liveData != null) {
            return getDataIfSuccess(liveData.getValue());
        }
        return null;
    }

    public enum Status {//状态

        SUCCESS,

        ERROR,

        LOADING,

        /**
         * No factory here produces IDLE; only direct construction can set it.
         */
        IDLE
    }
}
