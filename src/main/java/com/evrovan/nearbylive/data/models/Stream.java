package com.evrovan.nearbylive.data.models;

import com.evrovan.nearbylive.data.entities.StreamViews;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.GsonPostRequest;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;

import java.util.Locale;

public class Stream {
    public static final int PAGE_SIZE = 25;

    /**
     * Gets a page of root posts of the world stream.
     *
     * @param callback the callback
     * @param view the list to show
     * @param offset the number of posts already loaded
     * @param distance the maximum distance, used by the Recent list
     * @param hashtag the hashtag or keyword to search for; blank for none
     */
    public static void getPosts(DataCallback<PostEntity[]> callback, StreamViews view, int offset, int distance, String hashtag) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("livestream",
                PostEntity[].class,
                callback,
                new RequestQueryParam("view", view.name().toLowerCase(Locale.US)),
                new RequestQueryParam("start", Integer.toString(offset)),
                new RequestQueryParam("count", Integer.toString(PAGE_SIZE)),
                new RequestQueryParam("distance", Integer.toString(distance)),
                new RequestQueryParam("q", hashtag)));
    }

    /**
     * Gets a page of root posts of a group.
     */
    public static void getGroupPosts(DataCallback<PostEntity[]> callback, String groupId, int offset) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("groups/" + groupId + "/livestream",
                PostEntity[].class,
                callback,
                new RequestQueryParam("start", Integer.toString(offset)),
                new RequestQueryParam("count", Integer.toString(PAGE_SIZE))));
    }

    /**
     * Gets a page of root posts written by a profile.
     */
    public static void getProfilePosts(DataCallback<PostEntity[]> callback, String profileId, int offset) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("people/" + profileId + "/livestream",
                PostEntity[].class,
                callback,
                new RequestQueryParam("start", Integer.toString(offset)),
                new RequestQueryParam("count", Integer.toString(PAGE_SIZE))));
    }

    public static void getPost(DataCallback<PostEntity> callback, int postId) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("livestream/" + postId,
                PostEntity.class,
                callback));
    }

    /**
     * Gets the direct replies of a post or comment, newest first.
     *
     * @param last the newest reply already loaded, or -1 for all
     */
    public static void getComments(DataCallback<PostEntity[]> callback, int postId, int last, boolean latest) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("livestream/" + postId + "/comments",
                PostEntity[].class,
                callback,
                new RequestQueryParam("last", Integer.toString(last)),
                new RequestQueryParam("latest", Boolean.toString(latest))));
    }

    public static void getPostPropList(DataCallback<ProfileEntity[]> callback, int postId) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("livestream/" + postId + "/props",
                ProfileEntity[].class,
                callback));
    }

    /**
     * Posts to the world stream, or to the group when groupId is not empty.
     */
    public static void post(DataCallback<Void> callback, String message, String photo, String groupId) {
        if (groupId.length() > 0) {
            Groups.post(callback, message, photo, groupId);
            return;
        }
        if (photo.length() == 0)
            photo = "-1";

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream",
                Void.class,
                callback,
                message,
                new RequestQueryParam("imageId", photo)));
    }

    public static void postComment(DataCallback<Void> callback, int parentPostId, String message, String photo) {
        if (photo.length() == 0)
            photo = "-1";

        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + parentPostId + "/comments",
                Void.class,
                callback,
                message,
                new RequestQueryParam("imageId", photo)));
    }

    /**
     * Gives props to a post; the callback gets a PostPropsResultCode value.
     */
    public static void giveProps(DataCallback<Integer> callback, int postId) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + postId + "/props",
                Integer.class,
                callback,
                ""));
    }

    public static void watch(DataCallback<PostEntity> callback, int postId) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + postId + "/watch",
                PostEntity.class,
                callback,
                ""));
    }

    public static void unwatch(DataCallback<PostEntity> callback, int postId) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + postId + "/unwatch",
                PostEntity.class,
                callback,
                ""));
    }

    public static void report(DataCallback<PostEntity> callback, String postId) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + postId + "/report",
                PostEntity.class,
                callback,
                ""));
    }

    public static void delete(String postId) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + postId + "/delete",
                Void.class,
                null,
                ""));
    }

    /**
     * Features a post; the server takes one point for it.
     */
    public static void feature(String postId) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/" + postId + "/feature",
                Void.class,
                null,
                ""));
    }

    /**
     * Translates a text into the device language.
     */
    public static void translate(DataCallback<String> callback, String text) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("livestream/translate",
                String.class,
                callback,
                text,
                new RequestQueryParam("to", Locale.getDefault().getLanguage())));
    }
}
