/*
 * Exposes a GroupEntity through IGroup, returning the inherited groupID, name and groupPhotoID; it
 * never reports itself as unread.
 */
package com.evrovan.nearbylive.data.entities.groups;

public class ContextualGroupEntity extends GroupEntity implements IGroup {

    @Override
    public boolean getIsUnread() {
        return false;
    }

    @Override
    public String getId() {
        return groupID;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhotoId() {
        return groupPhotoID;
    }

    /**
     * A separate field that hides the inherited isMember; code reading through a GroupEntity
     * reference sees the other field.
     */
    public boolean isMember;
}
