/*
 * Carries a pixel width and height. Both are 0 until they are set.
 */
package com.rallarex.passportreader.bean;

/**
 * Screen size in pixels, as BaseActivity.getScreenInfo reads it.
 */
public class ScreenSize {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
