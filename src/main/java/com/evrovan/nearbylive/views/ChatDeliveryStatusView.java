/*
 * Lets a chat row show an integer delivery status.
 */
package com.evrovan.nearbylive.views;

public interface ChatDeliveryStatusView {
    void setDeliveryStatus(int status);
}
