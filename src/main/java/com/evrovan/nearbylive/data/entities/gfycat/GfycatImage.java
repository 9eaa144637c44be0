/*
 * Gson model of one item in a trending-images reply, listed inside TrendingResponse: identifiers,
 * title and uploader, dimensions and frame data, media and poster URLs in several formats and
 * sizes, file sizes, vote and view counts, tags and source details. @Expose marks every field,
 * which only matters when Gson is built to skip unexposed fields; even with that setting, all of
 * these fields are still read.
 */
package com.evrovan.nearbylive.data.entities.gfycat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GfycatImage {

    @SerializedName("gfyId")
    @Expose
    public String gfyId;
    @SerializedName("gfyName")
    @Expose
    public String gfyName;
    @SerializedName("gfyNumber")
    @Expose
    public String gfyNumber;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("userName")
    @Expose
    public String userName;
    /**
     * Object-typed fields take whatever Gson's generic adapter makes of the JSON value: a string,
     * a Double, a Boolean, a map, a list or null.
     */
    @SerializedName("description")
    @Expose
    public Object description;
    @SerializedName("extraLemmas")
    @Expose
    public Object extraLemmas;
    @SerializedName("md5")
    @Expose
    public String md5;
    /**
     * Integer wrappers stay null when absent; a fractional or out-of-range JSON number fails the
     * whole parse.
     */
    @SerializedName("width")
    @Expose
    public Integer width;
    @SerializedName("height")
    @Expose
    public Integer height;
    @SerializedName("frameRate")
    @Expose
    public Integer frameRate;
    @SerializedName("numFrames")
    @Expose
    public Integer numFrames;
    @SerializedName("mp4Url")
    @Expose
    public String mp4Url;
    @SerializedName("webmUrl")
    @Expose
    public String webmUrl;
    @SerializedName("gifUrl")
    @Expose
    public String gifUrl;
    @SerializedName("mobileUrl")
    @Expose
    public String mobileUrl;
    @SerializedName("mobilePosterUrl")
    @Expose
    public String mobilePosterUrl;
    @SerializedName("posterUrl")
    @Expose
    public String posterUrl;
    @SerializedName("thumb360Url")
    @Expose
    public String thumb360Url;
    @SerializedName("thumb360PosterUrl")
    @Expose
    public String thumb360PosterUrl;
    @SerializedName("thumb100PosterUrl")
    @Expose
    public String thumb100PosterUrl;
    @SerializedName("max5mbGif")
    @Expose
    public String max5mbGif;
    @SerializedName("max2mbGif")
    @Expose
    public String max2mbGif;
    @SerializedName("mjpgUrl")
    @Expose
    public String mjpgUrl;
    @SerializedName("gifSize")
    @Expose
    public Integer gifSize;
    @SerializedName("mp4Size")
    @Expose
    public Integer mp4Size;
    @SerializedName("webmSize")
    @Expose
    public Integer webmSize;
    @SerializedName("likes")
    @Expose
    public Integer likes;
    @SerializedName("dislikes")
    @Expose
    public Integer dislikes;
    @SerializedName("published")
    @Expose
    public Integer published;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("createDate")
    @Expose
    public String createDate;
    @SerializedName("views")
    @Expose
    public Integer views;
    /**
     * Starts empty, so a reply without "tags" leaves an empty list rather than null, given that
     * Gson builds the object through its default constructor.
     */
    @SerializedName("tags")
    @Expose
    public List<String> tags = new ArrayList<String>();
    @SerializedName("nsfw")
    @Expose
    public String nsfw;
    @SerializedName("url")
    @Expose
    public Object url;
    @SerializedName("source")
    @Expose
    public String source;
    @SerializedName("sar")
    @Expose
    public String sar;
    @SerializedName("redditId")
    @Expose
    public String redditId;
    @SerializedName("redditIdText")
    @Expose
    public String redditIdText;
    @SerializedName("subreddit")
    @Expose
    public String subreddit;
    @SerializedName("dynamo")
    @Expose
    public Object dynamo;
    @SerializedName("uploadGifName")
    @Expose
    public Object uploadGifName;
    @SerializedName("copyrightClaimaint")
    @Expose
    public Object copyrightClaimaint;

}
