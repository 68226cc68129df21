/*
 * Collects one photo for a new look and passes its photo and thumbnail paths to
 * ConfirmPictureActivity. The "ACTION" intent extra picks the source: the camera, the gallery, or
 * a Tumblr or Instagram grid fragment. Nothing starts until write access to external storage is
 * held, either at creation or after the permission callback. Camera shots go to a timestamped file
 * in a public Pictures album and are rotated in the background when EXIF reports 90 or 180
 * degrees; gallery picks are copied into the same album on a background task. photoPath and
 * thumbnailPath are shared by all these steps and are kept in BundleCache across state saves.
 */
package com.selvezo.android.app.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.media.BaseGridFragment;
import com.selvezo.android.app.fragment.media.InstagramFragment;
import com.selvezo.android.app.fragment.media.TumblrFragment;
import com.selvezo.android.app.util.DialogUtils;
import com.selvezo.android.app.util.IntentUtils;
import com.selvezo.android.app.util.log.Analytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateLookActivity extends BaseActivity implements BaseGridFragment.OnPostSelectedListener {

    private String photoPath;
    private String thumbnailPath;
    /**
     * Set only from the launch action and used only in the analytics screen name. Until an action
     * is handled it is null, which gives "upload/null".
     */
    private String sourceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A bundle is cached only when a photo path exists. It goes into the process-wide
        // BundleCache under "CREATE_LOOK_ACTIVITY", not into outState.
        if(photoPath != null){
            Bundle cache = new Bundle();
            cache.putString("PHOTO_PATH", photoPath);
            cache.putString("THUMBNAIL_PATH", thumbnailPath);
            BundleCache.getInstance().putBundle("CREATE_LOOK_ACTIVITY", cache);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the paths cached by onSaveInstanceState, so a camera result that arrives after
        // recreation still finds its file.
        Bundle cache = BundleCache.getInstance().getBundleIfProvided("CREATE_LOOK_ACTIVITY", savedInstanceState);
        if(cache.containsKey("PHOTO_PATH") && cache != null){
            photoPath = cache.getString("PHOTO_PATH");
            thumbnailPath = cache.getString("THUMBNAIL_PATH");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned Bundle is not used here; the paths are restored in onRestoreInstanceState.
        BundleCache.getInstance().getBundleIfProvided("CREATE_LOOK_ACTIVITY", savedInstanceState);

        requestScreenFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_fragment_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without permission the launch waits for onRequestPermissionsResult, which calls
        // handleLaunchAction once access is granted.
        if (hasStoragePermission()) {
            handleLaunchAction();
        }

        setScreenTitle(getString(R.string.post_a_picture));
    }

    /**
     * Returns true when write access is already granted. Otherwise it starts a request with code 1
     * and returns false. When the system would show no rationale, a confirm dialog appears first
     * and the request is made only from its click listener.
     */
    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(CreateLookActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(CreateLookActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogUtils.showConfirmDialog("In order to upload a look, you need to allow access to Storage.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CreateLookActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }, CreateLookActivity.this);
            } else {
                ActivityCompat.requestPermissions(CreateLookActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array counts as a denial and closes the activity.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                } else {
                    handleLaunchAction();
                }
                break;
        }
    }

    /**
     * Dispatches on the "ACTION" extra and removes it before acting, so a later call on the same
     * intent does not launch the source again. An absent or unknown action does nothing.
     */
    private void handleLaunchAction() {
        String action = getIntent().getStringExtra("ACTION");
        if(action != null){
            if(action.equals("CAMERA")){
                sourceType = "camera";
                getIntent().removeExtra("ACTION");
                launchCamera(null);
            }
            if(action.equals("TUMBLR")){
                sourceType = "tumblr";
                getIntent().removeExtra("ACTION");
                showFragment(new TumblrFragment());
            }
            if(action.equals("INSTAGRAM")){
                sourceType = "instagram";
                getIntent().removeExtra("ACTION");
                showFragment(new InstagramFragment());
            }
            if(action.equals("GALLERY")){
                sourceType = "gallery";
                getIntent().removeExtra("ACTION");
                startActivityForResult(IntentUtils.createImagePickerIntent(this), 1010);
            }
        }
    }

    /**
     * The grid fragment reports the chosen post back through onPostSelected.
     */
    private void showFragment(BaseGridFragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
    }

    /**
     * The output file is created first so that photoPath is set before the camera runs. If file
     * creation throws, the error is logged and the activity closes without starting the capture.
     */
    void launchCamera(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = createImageFile();
            thumbnailPath = createThumbnailFile().getAbsolutePath();
            // The camera app writes the full-size image into this file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(file));
        } catch (IOException ex) {
            Analytics.logError("CREATE_LOOK_ACTIVITY", "could not create camera result file", ex);
            finish();
            return;
        }
        startActivityForResult(intent, 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 666 is the camera capture started by launchCamera.
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                ExifInterface ei = null;
                // Stays -1 when the EXIF data cannot be read, which leads to the unrotated path.
                int orientation = -1;
                try {
                    ei = new ExifInterface(photoPath.replace("file://", ""));
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only 90 and 180 degree rotations are corrected. Those cases return early, so the
                // activity stays open until the background rotation calls onPostSelected. Any
                // other value, for example ORIENTATION_NORMAL or 270, goes straight to
                // onPostSelected.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotatePhoto(90);
                        return;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotatePhoto(180);
                        return;
                    case -1:
                    case 0:
                    default:
                        onPostSelected(photoPath, thumbnailPath);
                }
            }
            // Reached on a cancelled capture and on the unrotated path. In the second case the
            // activity finishes right after starting ConfirmPictureActivity.
            finish();
        }
        // 1234 is the ConfirmPictureActivity request from onPostSelected, and any result closes
        // this activity.
        if (requestCode == 1234) {
            finish();
        }
        // 1010 is the gallery picker. A missing Intent or URI means nothing was picked, and the
        // activity closes.
        if (requestCode == 1010) {
            if (data == null || data.getData() == null) {
                finish();
            } else {
                handleGalleryIntent(data);
            }
        }
    }

    /**
     * Rewrites the photo file in place, rotated by degrees, on an AsyncTask while the progress
     * indicator shows. It then moves on to ConfirmPictureActivity on the main thread.
     */
    void rotatePhoto(final int degrees) {
        showProgress();
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // The bitmap is decoded downscaled, so the rewritten file keeps the reduced
                // resolution rather than the camera's full size.
                Bitmap scaledBitmap = decodeScaledBitmap();
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(),
                        scaledBitmap.getHeight(), matrix, true);

                FileOutputStream out;
                try {
                    out = new FileOutputStream(photoPath.replace("file://", ""));
                    // Writes PNG data over the original ".jpg" file.
                    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.close();
                } catch (IOException e) {
                    Analytics.logError("CREATE_LOOK_ACTIVITY", "error saving rotated picture", e);
                }
                return null;
            }

            // Halves the sample size until one side drops below the display height
            private Bitmap decodeScaledBitmap() {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only the dimensions into outWidth and outHeight, without
                // decoding any pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath.replace("file://", ""), o);
                int scale = 1;
                int minSize = getDisplaySize().y;
                // Doubles the scale while both sides are still at least the display height. For a
                // 4000x3000 photo on a 1920 px tall display: at scale 1 both sides exceed 1920, so
                // scale becomes 2; at 2000x1500 the height fails, leaving inSampleSize 2.
                while (o.outWidth / scale >= minSize && o.outHeight / scale >= minSize) {
                    scale *= 2;
                }
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                return BitmapFactory.decodeFile(photoPath.replace("file://", ""), o2);
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread after the background work, even if saving the file
                // failed.
                onPostSelected(photoPath, thumbnailPath);
                hideProgress();
            }
        }.execute();
    }

    private void showProgress(){
        setProgressVisible(true);
    }

    private void hideProgress(){
        setProgressVisible(false);
    }

    /**
     * File.createTempFile adds a random part between the prefix and ".jpg", so two names created
     * in the same second still differ.
     */
    private static File createThumbnailFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "W2G" + timeStamp + "_" + "thumb";
        return File.createTempFile(imageFileName, ".jpg", getAlbumDirectory());
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "W2G" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", getAlbumDirectory());
        photoPath = "file://" + image.getAbsolutePath();
        return image;
    }

    /**
     * Returns the "wheretoget" folder under the public Pictures directory, creating it when it
     * does not exist.
     */
    public static File getAlbumDirectory() {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAlbumName());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir;
    }

    private static String getAlbumName() {
        return "wheretoget";
    }

    /**
     * Called by the grid fragments and by this activity after a camera shot or gallery import. The
     * result comes back as request 1234.
     */
    @Override
    public void onPostSelected(String path, String thumbnailPath) {
        Intent intent = new Intent(this, ConfirmPictureActivity.class);
        intent.putExtra("PHOTO_PATH", path);
        intent.putExtra("THUMBNAIL_PATH", thumbnailPath);
        startActivityForResult(intent, 1234);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "upload/" + sourceType;
    }

    @Override
    public void onBackPressed() {
        // Records the cancellation before the default back handling closes the activity.
        trackEvent("look", "uploadCancelled", "", 2);
        super.onBackPressed();
    }

    /**
     * Rejects unsupported picks before importing; importGalleryImage runs the same check again.
     */
    private void handleGalleryIntent(final Intent data) {
        if(isUnsupportedImage(data.getData())){
            showMessage(R.string.error_loading_picture);
        }else{
            importGalleryImage(data);
        }
    }

    /**
     * Copies the picked image into a new temp file in the album on an AsyncTask, and uses that
     * copy as both the photo and the thumbnail.
     */
    private void importGalleryImage(final Intent data) {
        if(isUnsupportedImage(data.getData())){
            showMessage(R.string.error_loading_picture);
        }else{
            showProgress();
            new AsyncTask(){
                @Override
                protected Object doInBackground(Object[] params) {
                    InputStream in = null;
                    OutputStream out = null;
                    ParcelFileDescriptor parcelFileDescriptor = null;
                    try {
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = timeStamp + "_";
                        File albumF = getAlbumDirectory();
                        File newFile = null;
                        try {
                            newFile = File.createTempFile(imageFileName, ".jpg", albumF);
                        } catch (IOException ex) {
                            Analytics.logError("CREATE_LOOK_ACTIVITY", "could not createFile", ex);
                        }
                        // Below API 19 the URI is opened as a stream, falling back to opening it
                        // as a URL when the resolver throws FileNotFoundException. From API 19 on
                        // it is read through a read-only file descriptor.
                        if(Build.VERSION.SDK_INT < 19){
                            Uri uri = data.getData();
                            try{
                                in = getContentResolver().openInputStream(uri);
                            }catch (FileNotFoundException e) {
                                try {
                                    in = new URL(uri.toString()).openConnection().getInputStream();
                                } catch (IOException e1) {
                                    Analytics.logError("CREATE_LOOK_ACTIVITY", "could not url connection", e);
                                }
                            }
                        }else{
                            try{
                                parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                in = new FileInputStream(fileDescriptor);
                            } catch (FileNotFoundException e) {
                                Analytics.logError("CREATE_LOOK_ACTIVITY", "could not open file", e);
                            }
                        }
                        // The copy runs only when both the target file and an input stream exist.
                        // Otherwise the paths keep their earlier values.
                        if (newFile != null && in != null) {
                            out = new BufferedOutputStream(new FileOutputStream(newFile.getAbsolutePath()));
                            byte[] buffer = new byte[1024];
                            int bytesRead = -1;
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((bytesRead = in.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }
                            photoPath = "file://" + newFile.getCanonicalPath();
                            thumbnailPath = "file://" + newFile.getCanonicalPath();
                        }
                    }catch (Exception e){
                        Analytics.logError("CREATE_LOOK_ACTIVITY", "could not download file", e);
                    } finally {
                        // The streams and the descriptor are closed in finally, so they are
                        // released whether the copy finished or threw.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Analytics.logError("CREATE_LOOK_ACTIVITY", "could not close inputStrean", e);
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Analytics.logError("CREATE_LOOK_ACTIVITY", "could not close outputStream", e);
                            }
                        }
                        if(parcelFileDescriptor != null){
                            try {
                                parcelFileDescriptor.close();
                            } catch (IOException e) {
                                Analytics.logError("CREATE_LOOK_ACTIVITY", "could not close parcelFileDescriptor", e);
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // When no path was ever set, a failed import only hides the progress indicator
                    // and leaves the activity open.
                    if (photoPath != null && thumbnailPath != null) {
                        onPostSelected(photoPath, thumbnailPath);
                    }
                    hideProgress();
                }
            }.execute();
        }
    }

    /**
     * Only URIs whose scheme starts with "file" are inspected; all others are reported as
     * supported. A bounds-only decode fills outMimeType, which is how a GIF is detected.
     */
    private boolean isUnsupportedImage(Uri uri) {
        if (uri.getScheme().startsWith("file")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(in, null, opts);
                // Check for GIF
                if ("image/gif".equals(opts.outMimeType)){
                    return true;
                }
                in.close();
            } catch (Exception e) {
                Analytics.logError("CREATE_LOOK_ACTIVITY", "Could not readMimeType of image", e);
                // Unreadable images are treated as unsupported
                return true;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Analytics.logError("CREATE_LOOK_ACTIVITY", "could not close inputStream", e);
                    }
                }
            }
        }
        return false;
    }
}
