/*
 * Common read-only view of a group's id, name, photo id and unread flag.
 */
package com.evrovan.nearbylive.data.entities.groups;

public interface IGroup {
    String getId();

    boolean getIsUnread();

    String getName();

    String getPhotoId();
}
