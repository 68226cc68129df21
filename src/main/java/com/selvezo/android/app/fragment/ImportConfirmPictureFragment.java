/*
 * Shows a photo sized to the screen and reports press gestures on it: a press calls onPicturePressed, while
 * a release, a cancel or a drag outside the picture calls onPictureReleased. A URL can be given before or
 * after the views exist, because it is stored and applied once the ImageView is bound in
 * onActivityCreated. Instance state goes into a separate Bundle kept in BundleCache under
 * IMPORT_CONFIRM_PICTURE_FRAGMENT.
 */
package com.selvezo.android.app.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.util.DisplayUtils;

public class ImportConfirmPictureFragment extends BaseFragment {
    private View rootView;
    private ImageView picture;
    private String photoUrl;
    private Rect bounds;
    private PictureConfirmListener callback;
    private View.OnTouchListener touchListener;


    public interface PictureConfirmListener {
        void onPicturePressed();
        void onPictureReleased();
    }

    public void setCallback(PictureConfirmListener callback) {
        this.callback = callback;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_import_confirm_picture, container, false);
        touchListener = new PhotoTouchListener();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        picture = (ImageView) rootView.findViewById(R.id.imageView);

        restorePhotoUrl(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Bundle bundle = new Bundle();
        // The superclass state is written into this new bundle, and the bundle handed in by the
        // system receives nothing from this method.
        super.onSaveInstanceState(bundle);
        if (photoUrl!=null) {
            bundle.putString("PHOTO_URL", photoUrl);
        }
        BundleCache.getInstance().putBundle("IMPORT_CONFIRM_PICTURE_FRAGMENT", bundle);
    }

    private void restorePhotoUrl(Bundle savedInstanceState) {
        if (savedInstanceState!=null && savedInstanceState.containsKey("PHOTO_URL")) {
            photoUrl = savedInstanceState.getString("PHOTO_URL");
        }

        // Called even when no URL was saved, so a URL set before the view existed is loaded now
        // that picture is bound.
        setPhotoUrl(photoUrl);
    }

    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;

        if (picture!=null) {
            final int screenWidth = getScreenSize().x;
            // The height left for the picture is the screen height minus DisplayUtils.dpToPx(45)
            // and the status bar; for example 1920 - 135 - 72 = 1713 pixels when those two come to
            // 135 and 72.
            final int screenHeight = getScreenSize().y - (int)DisplayUtils.dpToPx(45, getActivity()) - getStatusBarHeight();

            // The placeholder drawable, the computed width and height, and the URL are passed
            // along this call chain.
            Ion.with(picture)
                    .placeholder(R.drawable.placeholder_bkp)
                    .resize(screenWidth,screenHeight)
                    .centerCrop()
                    .load(photoUrl);

            picture.setOnTouchListener(touchListener);
        }
    }

    int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name; an identifier of 0
        // means it isn't defined, and 0 is returned.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private class PhotoTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (callback!=null) {
                        callback.onPicturePressed();
                    }

                    // The bounds are in the parent's coordinates. MOVE adds the view's left and
                    // top to the event's view-relative x and y so the two can be compared.
                    bounds =  new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());

                    break;
                case MotionEvent.ACTION_UP:
                    if (callback!=null) {
                        callback.onPictureReleased();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // onPictureReleased fires on every move event outside the bounds, not only the first
                    // one.
                    if (!bounds.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())) {
                        if (callback!=null) {
                            callback.onPictureReleased();
                        }
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (callback!=null) {
                        callback.onPictureReleased();
                    }
                    break;
            }
            
            // Consuming every event is what keeps MOVE and UP events arriving after the DOWN.
            return true;
        }
    }
}
