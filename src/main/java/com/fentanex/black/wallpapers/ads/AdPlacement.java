/*
 * Only one placement exists, CONTENT.
 */
package com.fentanex.black.wallpapers.ads;

/**
 * Where on a screen a banner is shown.
 */
public enum AdPlacement {
    CONTENT
}
