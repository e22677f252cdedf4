package com.google.android.gms.tasks;

/** Stand-in for Play services' task (see com.google.android.gms.auth.api.signin.GoogleSignIn): a finished result. */
public abstract class Task<TResult> {

    /** The result, or the task's failure if it is an exceptionType. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
