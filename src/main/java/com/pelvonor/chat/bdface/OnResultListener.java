/*
 * Callback for an asynchronous operation: it receives either a result or a FaceException.
 */
package com.pelvonor.chat.bdface;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(FaceException exception);

}
