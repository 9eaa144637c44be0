package com.evrovan.nearbylive.data.entities;

/**
 * Declares no fields, so an instance carries no data.
 */
class FriendlyExceptionResponseEntity {
    public FriendlyExceptionResponseEntity() {}

    // The text argument is accepted but not stored.
    public FriendlyExceptionResponseEntity(String errorText) {}
}
