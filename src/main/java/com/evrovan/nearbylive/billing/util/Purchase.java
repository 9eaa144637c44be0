package com.evrovan.nearbylive.billing.util;

/**
 * A store purchase; only its token is read. None is made while the store is absent.
 */
public class Purchase {
    String mToken;

    public String getToken() { return mToken; }
}
