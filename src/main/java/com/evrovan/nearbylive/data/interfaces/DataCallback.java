/*
 * Async result contract: onData delivers the value, and onError signals failure without detail.
 */
package com.evrovan.nearbylive.data.interfaces;

public interface DataCallback<T> {
    void onData(T data);
    void onError();
}
