// Stand-in for AATKit (AddApptr, closed): placement sizes.
package com.intentsoftware.addapptr;

public enum PlacementSize {
    Banner320x53(320, 53), Banner300x250(300, 250), Fullscreen(-1, -1);

    final int width;
    final int height;

    PlacementSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
