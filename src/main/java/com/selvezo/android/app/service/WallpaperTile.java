/*
 * An immutable grid cell holding its photo index and top-left pixel position.
 */
package com.selvezo.android.app.service;

class WallpaperTile {
    final int index;
    final int x;
    final int y;

    public WallpaperTile(int i, int x1, int y1) {
        index = i;
        x = x1;
        y = y1;
    }
}
