/*
 * Serializable holder of a media-store bucket id and its display name; both public fields stay
 * mutable after construction.
 */
package com.valrivex.loveframes.model;

import java.io.Serializable;

/**
 * A media-store image bucket.
 */
public class Album implements Serializable {

    public String name;
    public String bucketId;

    public Album(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }
}
