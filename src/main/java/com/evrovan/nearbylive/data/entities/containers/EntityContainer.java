/*
 * Contract for containers that take a whole array of entities at once.
 */
package com.evrovan.nearbylive.data.entities.containers;

interface EntityContainer<T> {
    void loadData(T[] data);
}
