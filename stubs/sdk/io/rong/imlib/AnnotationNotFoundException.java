package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM SDK's exception (see RongIMClient): a message class registered without
 * a {@link MessageTag}.
 */
public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
