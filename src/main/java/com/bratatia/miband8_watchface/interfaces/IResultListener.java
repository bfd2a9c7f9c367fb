/*
 * A callback that receives either a typed result or a failure message.
 */
package com.bratatia.miband8_watchface.interfaces;

public interface IResultListener<T> {
    void onSuccess(T data);

    void onFail(String message);
}
