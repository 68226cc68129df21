/*
 * Holds the ordered list of wallpaper photo URIs and the publish flag, both read from
 * AppPreferences by load and written back by save. The list is padded to 24 entries with
 * placeholder content URIs. When enabled, a selected photo moves to the front and a deselected one
 * is removed and the gap refilled, and the listener is notified each time. load must run before
 * any other call, since the list is null until then.
 */
package com.selvezo.android.app.util.photos;

import com.selvezo.android.app.util.AppPreferences;

import java.util.List;

public class PhotoHistory {
    private boolean enabled;
    private List<String> photos;
    private Listener listener;

    public void load() {
        enabled = AppPreferences.getInstance().isPublishLikesWallpaper();
        photos = AppPreferences.getInstance().getWallpaperUris();
        fillPlaceholders();
    }

    private void fillPlaceholders() {
        // Placeholders are photo2.jpg to photo25.jpg, since i + 2 runs over i = 0 to 23. They are
        // added in order, skipping any already present, until the size reaches 24. A list of 20
        // gets photo2 to photo5 if none are present. Lists of 24 or more are left unchanged.
        if (photos.size() < 24) {
            for (int i = 0; i < 24; i++) {
                String contentUri = "content://com.selvezo.android.app.contentprovider.PhotoContentProvider/photo" + (i + 2) + ".jpg";
                if (!photos.contains(contentUri)) {
                    photos.add(contentUri);
                }
                if (photos.size() == 24) {
                    break;
                }
            }
        }
    }

    public void save() {
        AppPreferences.getInstance().saveWallpaperUris(photos);
        AppPreferences.getInstance().setPublishLikesWallpaper(enabled);
    }

    /**
     * Only the stored values are cleared; the in-memory list and flag stay as they are until the
     * next load.
     */
    public void reset() {
        AppPreferences.getInstance().clearWallpaperUris();
        AppPreferences.getInstance().clearPublishLikesWallpaper();
    }

    public void updatePhoto(String photoUrl, boolean selected) {
        if (enabled) {
            if (selected) {
                promotePhoto(photoUrl);
            } else {
                removePhoto(photoUrl);
            }
            notifyListener();
        }
    }

    /**
     * Moves an existing URI to the front rather than adding a duplicate. Nothing here trims the
     * list, so it can grow past 24.
     */
    private void promotePhoto(String photoUrl) {
        if (photos.contains(photoUrl)) {
            photos.remove(photoUrl);
        }
        photos.add(0, photoUrl);
    }

    private void removePhoto(String photoUrl) {
        if (enabled) {
            if (photos.contains(photoUrl)) {
                photos.remove(photoUrl);
            }
            // Refilling keeps the list at 24 entries after a removal. This method notifies the
            // listener and updatePhoto notifies it again, so a deselection produces two calls.
            fillPlaceholders();
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPhotosChanged(photos);
        }
    }
    /**
     * Returns the same list object that this class changes, not a copy.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface Listener {
        public void onPhotosChanged(List<String> photos);
    }
}
