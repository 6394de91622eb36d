/*
 * Mutable bean holding one sticker's path string, null until setPath is called.
 */
package com.valrivex.loveframes.model;

/**
 * One sticker image: its URL on the content server, or its file on storage.
 */
public class StickerFile {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
