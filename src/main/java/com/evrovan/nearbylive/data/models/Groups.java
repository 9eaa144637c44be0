package com.evrovan.nearbylive.data.models;

import com.evrovan.nearbylive.data.entities.groups.ContextualGroupEntity;
import com.evrovan.nearbylive.data.entities.groups.GroupsStatusEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.GsonPostRequest;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;
import com.evrovan.nearbylive.views.fragments.StreamFragment;

public class Groups {
    /**
     * Gets the list of groups available to the current member.
     *
     * @param callback the callback
     * @param search the optional search terms to limit the results.
     */
    public static void getGroups(DataCallback<ContextualGroupEntity[]> callback, String search) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("groups",
                ContextualGroupEntity[].class,
                callback,
                new RequestQueryParam("q", search)));
    }

    /**
     * Gets the current member's own groups.
     *
     * @param callback the callback
     * @param offset the number of items to use as an offset.
     */
    public static void getMyGroups(DataCallback<ContextualGroupEntity[]> callback, int offset) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("groups/my",
                ContextualGroupEntity[].class,
                callback,
                new RequestQueryParam("start", Integer.toString(offset))));
    }

    /**
     * Gets the status of the current member's groups.
     *
     * @param callback the callback
     */
    public static void getMyGroupStatus(DataCallback<GroupsStatusEntity> callback) {

        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("groups/my/status",
                GroupsStatusEntity.class,
                callback));
    }

    /**
     * Posts a new group message.
     *
     * @param callback the callback
     * @param message the message to post.
     * @param photo the photo to post.
     * @param groupId the id of the group to post to.
     */
    public static void post(DataCallback<Void> callback, String message, String photo, String groupId) {
        if (photo.length() == 0)
            photo = "-1";

        GsonPostRequest<Void> request = new GsonPostRequest<>("livestream",
                Void.class,
                callback,
                message,
                new RequestQueryParam("sourceId", "20"),
                new RequestQueryParam("imageId", photo),
                new RequestQueryParam("recipientId", groupId));

        request.setTag(StreamFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }
}
