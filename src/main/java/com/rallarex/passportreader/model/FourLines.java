package com.rallarex.passportreader.model;

/**
 * The four corner points of a detected document, in pixels.
 */
public class FourLines {
    public int topLeftX;
    public int topLeftY;
    public int topRightX;
    public int topRightY;
    public int bottomRightX;
    public int bottomRightY;
    public int bottomLeftX;
    public int bottomLeftY;
}
