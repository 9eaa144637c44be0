/*
 * Marker interface with no methods, so implementers need provide nothing.
 */
package com.evrovan.nearbylive.data;

public interface IAdManager {
}
