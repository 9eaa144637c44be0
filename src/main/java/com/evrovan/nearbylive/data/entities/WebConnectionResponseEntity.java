/*
 * Package-private connection result; unannotated, so JSON keys must equal field names.
 */
package com.evrovan.nearbylive.data.entities;

class WebConnectionResponseEntity {
    public String token;
    public int profileID;
    public boolean isBanned;
    public boolean isFacebookAccount;
    public boolean valid;
}
