package com.valrivex.loveframes.model;

/**
 * A media-store image bucket.
 */
public class Album {

    public String name;
    public String bucketId;

    public Album(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }
}
