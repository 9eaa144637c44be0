/*
 * Models a post decoded by Gson from short JSON keys and made observable through ObservableObject.
 * The children and topComments lists hold further PostEntity objects, so one post can carry a
 * nested thread. The timestamp helpers format postedOn through PrettyTimeHelper. clone makes a
 * flat copy. Equality and hashing both rest on postID alone, so hash-based collections treat two
 * fetches of the same post as one entry.
 */
package com.evrovan.nearbylive.data.entities.livestream;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;
import com.evrovan.nearbylive.data.utils.PrettyTimeHelper;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PostEntity extends ObservableObject {

    @SerializedName("id")
    public int postID;

    @SerializedName("parent")
    public int parentPostID;

    @SerializedName("t")
    private int postTypeID;

    @SerializedName("gp")
    public boolean givenProps;

    @SerializedName("pid")
    public String deviceProfileID;

    @SerializedName("name")
    public String displayName;

    @SerializedName("pImg")
    public String displayImageId;

    @SerializedName("cc")
    public int commentCount;

    @SerializedName("txt")
    public String postText;

    @SerializedName("img")
    public String imageID;

    @SerializedName("d")
    private float distance;

    @SerializedName("loc")
    private String locationDescription;

    @SerializedName("featured")
    public boolean featured;

    @SerializedName("w")
    public boolean isFollowing;

    @SerializedName("new")
    public boolean isUnread;

    @SerializedName("gr")
    private String groupName;

    @SerializedName("grId")
    private String groupID;

    @SerializedName("ul")
    public String userLabel;

    @SerializedName("lc")
    private Date lastComment;

    @SerializedName("lcid")
    private int lastCommentID;

    @SerializedName("pc")
    public int propsCount;

    @SerializedName("date")
    private Date postedOn;

    @SerializedName("children")
    public ArrayList<PostEntity> children;

    @SerializedName("comments")
    public ArrayList<PostEntity> topComments;

    @SerializedName("ur")
    public int userRank;

    public boolean isAdPlaceholder;

    /**
     * Formats postedOn and, when locationDescription is not empty, appends " @ " and the location,
     * e.g. "<formatted time> @ Downtown". An empty description yields the bare formatted time.
     */
    public String getTimestampString()
    {
        // Wraps postedOn in a UTC DateTime and converts it back with toDate before formatting, so
        // the formatter always receives a plain Date.
        DateTime utcDate = new DateTime(postedOn, DateTimeZone.UTC);
        if (locationDescription.length() > 0) {
            return PrettyTimeHelper.format(utcDate.toDate()) + " @ " + locationDescription;
        } else {
            return PrettyTimeHelper.format(utcDate.toDate());
        }
    }

    /**
     * Same formatting as getTimestampString but never appends the location, even when one is
     * present.
     */
    public String getTimestampStringForComment() {
        DateTime utcDate = new DateTime(postedOn, DateTimeZone.UTC);
        return PrettyTimeHelper.format(utcDate.toDate());
    }

    /**
     * Builds a new entity field by field. children, topComments and isAdPlaceholder are not
     * assigned, so the clone starts with null lists and false. The Date fields and strings are
     * shared by reference with the source, not duplicated.
     */
    @Override
    public final PostEntity clone() {
        PostEntity po = new PostEntity();
        po.commentCount = commentCount;
        po.deviceProfileID = deviceProfileID;
        po.displayImageId = displayImageId;
        po.displayName = displayName;
        po.distance = distance;
        po.featured = featured;
        po.groupID = groupID;
        po.groupName = groupName;
        po.imageID = imageID;
        po.isFollowing = isFollowing;
        po.isUnread = isUnread;
        po.lastComment = lastComment;
        po.lastCommentID = lastCommentID;
        po.locationDescription = locationDescription;
        po.postedOn = postedOn;
        po.postID = postID;
        po.postText = postText;
        po.postTypeID = postTypeID;
        po.userLabel = userLabel;
        po.userRank = userRank;
        po.propsCount = propsCount;
        po.givenProps = givenProps;
        po.parentPostID = parentPostID;
        return po;
    }

    /**
     * Two entities are equal whenever their postID matches, whatever their other fields hold. For
     * example, two objects both with id 42 but different postText compare equal. A non-PostEntity
     * or null argument returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PostEntity)) {
            return false;
        }

        PostEntity other = (PostEntity)obj;
        if (this.postID == other.postID) {
            return true;
        }

        return false;
    }

    /**
     * Returns postID directly, matching equals so that equal posts always hash alike.
     */
    @Override
    public int hashCode() {
        return postID;
    }
}
