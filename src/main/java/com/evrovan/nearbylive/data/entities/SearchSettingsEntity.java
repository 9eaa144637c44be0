/*
 * Package-private holder of one search flag, Serializable through its base class.
 */
package com.evrovan.nearbylive.data.entities;

class SearchSettingsEntity extends ObservableObject {
    public boolean alwaysShowWP7;

    public SearchSettingsEntity() {}
}
