/*
 * Common contract for notification requests exposing a numeric service identifier.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator.notificationrequests;

interface INotificationRequest {
    int getServiceID();
    void setServiceID(int id);
}
