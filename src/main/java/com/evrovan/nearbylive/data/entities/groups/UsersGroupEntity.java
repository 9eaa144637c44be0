/*
 * Plain pair of a group's name and id.
 */
package com.evrovan.nearbylive.data.entities.groups;

public class UsersGroupEntity {
    public String groupName;
    public String groupID;
}
