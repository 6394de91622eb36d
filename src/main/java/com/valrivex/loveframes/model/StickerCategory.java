/*
 * Mutable bean for a sticker group: a name, an icon Drawable and a list of StickerFile entries,
 * each null until its setter runs. The list is stored and returned as given, so the caller and
 * this object share one list.
 */
package com.valrivex.loveframes.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A named group of stickers with the icon shown in the category list.
 */
public class StickerCategory {

    private String name;
    private Drawable icon;
    private List<StickerFile> stickers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public List<StickerFile> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerFile> stickers) {
        this.stickers = stickers;
    }
}
