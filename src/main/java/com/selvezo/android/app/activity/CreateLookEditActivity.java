/*
 * Second upload screen: it shows the chosen photo above a description and tag editor inside one
 * scroll view, and sends the finished look to LookUploadingService. onCreate has to read the
 * intent extras before applyPhotoPaths and find the views before bindListeners, because each step
 * uses fields set by the one before. Scrolling is driven by three derived heights. Description
 * focus scrolls to the content height, losing focus or ignoring returns to the filler height, and
 * saving scrolls to the top. The next menu item fills LookToUpload, starts the service and
 * finishes with RESULT_OK.
 */
package com.selvezo.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.ImportConfirmPictureFragment;
import com.selvezo.android.app.fragment.ImportDescriptionFragment;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.service.LookUploadingService;
import com.selvezo.android.app.util.DisplayUtils;
import com.selvezo.android.app.util.LockableScrollViewWithListener;
import com.selvezo.android.app.util.tagedittext.TagEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CreateLookEditActivity extends BaseActivity implements View.OnFocusChangeListener, ImportConfirmPictureFragment.PictureConfirmListener, LockableScrollViewWithListener.OnScrollListener, TagEditText.CursorOffsetListener {
    private ImportDescriptionFragment descriptionFragment;
    private ImportConfirmPictureFragment confirmPictureFragment;
    private String photoPath;
    private String thumbnailPath;
    private LockableScrollViewWithListener scrollView;
    /**
     * Filled in two stages: the paths at creation, then the garment type, tags and description
     * when the upload starts.
     */
    private final LookToUpload lookToUpload = new LookToUpload();
    /**
     * Parsed from the int extra "EXTRA_GARMENT", which defaults to 0 when absent.
     */
    private Garment2.Type garmentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        readIntentExtras();
        applyPhotoPaths();
        findViews();
        bindListeners();
        scrollToPosition(getFillerHeight());
    }

    private void setupLayout() {
        setContentView(R.layout.activity_create_look_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setScreenTitle(getString(R.string.post_a_picture));
    }

    private void findViews() {
        descriptionFragment = (ImportDescriptionFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentImportDescription);
        confirmPictureFragment = (ImportConfirmPictureFragment) getSupportFragmentManager().findFragmentById(R.id.importConfirmPictureFragment);
        scrollView = (LockableScrollViewWithListener) findViewById(R.id.lockableScrollView);
    }

    private void bindListeners() {
        confirmPictureFragment.setPhotoUrl(photoPath);
        confirmPictureFragment.setCallback(this);
        descriptionFragment.onGarmentSelected(garmentType);
        descriptionFragment.setFocusListener(this);
        findViewById(R.id.filler).setOnTouchListener(confirmPictureFragment.getTouchListener());
        // The filler view is sized to the content height and passes its touches to the picture
        // fragment's listener.
        findViewById(R.id.filler).getLayoutParams().height = getContentHeight();
        descriptionFragment.setScrollTextEditListener(this);
        scrollView.setOnScrollListener(this);
        descriptionFragment.setMinHeight(getHeight());
    }

    private void applyPhotoPaths() {
        lookToUpload.setThumbnailPath(thumbnailPath);
        try {
            String photoPath = this.photoPath;
            // Non-file paths arrive URL-encoded
            if(!this.photoPath.startsWith("file://")){
                photoPath = URLDecoder.decode(this.photoPath, "utf-8");
            }
            lookToUpload.setPhotoPath(photoPath);
        } catch (UnsupportedEncodingException e) {
            showMessage(R.string.error_loading_picture);
        }
    }

    private void readIntentExtras() {
        thumbnailPath = getIntent().getStringExtra("EXTRA_THUMBNAIL_PATH");
        photoPath = getIntent().getStringExtra("PATH");
        garmentType = Garment2.Type.fromInt(getIntent().getIntExtra("EXTRA_GARMENT", 0));
    }

    /**
     * Starts the upload in the service, hides the keyboard and finishes with RESULT_OK and an
     * empty Intent.
     */
    void sendLook() {
        trackEvent("look", "sendLook", "", 0);
        startUploadService();
        showToast(R.string.upload_in_progress);
        hideKeyboard();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void startUploadService() {
        lookToUpload.setGarmentType(garmentType);
        lookToUpload.setTags(descriptionFragment.getSelectedTags());
        lookToUpload.setDescription(descriptionFragment.getDescription());
        Intent intent = new Intent(this, LookUploadingService.class);
        // LookToUpload is passed to the service as an intent extra.
        intent.putExtra("EXTRA_LOOK_TO_UPLOAD", lookToUpload);
        startService(intent);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Relies on descriptionFragment, which findViews sets.
        imm.hideSoftInputFromWindow(descriptionFragment.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_look, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                sendLook();
                break;
            default:
                break;
        }
        // Every item, including next, also goes through the base handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "upload/details";
    }

    @Override
    public void onPicturePressed() {
        descriptionFragment.requestFocus();
        hideKeyboard();
        // Position 0 is the top of the scroll content; onPictureReleased returns to the filler height
        // instead.
        scrollToPosition(0);
    }

    @Override
    public void onPictureReleased() {
        scrollToPosition(getFillerHeight());
    }

    @Override
    public void onBackPressed() {
        trackEvent("look", "uploadCancelled", "", 0);
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus scrolls to the content height. Losing it shows the filler, hides the
        // keyboard and scrolls back to the filler height.
        if(hasFocus){
            scrollToPosition(getContentHeight());
        }else{
            findViewById(R.id.filler).setVisibility(View.VISIBLE);
            descriptionFragment.requestFocus();
            hideKeyboard();
            scrollToPosition(getFillerHeight());
        }
    }

    public void showPicture(View v) {
        onFocusChange(v, false);
    }

    @Override
    public void onCursorMoved(int cursor) {
        // Adds the reported cursor offset to the content height.
        scrollToPosition(getContentHeight() + cursor);
    }

    private void scrollToPosition(final int pos){
        // The scroll is posted to the view's queue so it runs after the current layout work, which
        // matters when it is called from onCreate.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, pos);
            }
        });
    }

    /**
     * Heights are chained: this one is the display height minus toPixels(72), content is that
     * minus toPixels(45), and filler is content minus toPixels(200). For a 1920 px display where
     * toPixels gives 216, 135 and 600, the results are 1704, 1569 and 969.
     */
    int getHeight(){
        return (int)(getDisplaySize().y - DisplayUtils.toPixels(72, this));
    }

    int getFillerHeight(){
        return (int)(getContentHeight() - DisplayUtils.toPixels(200, this));
    }

    int getContentHeight(){
        return (int)(getHeight() - DisplayUtils.toPixels(45, this));
    }

    @Override
    public void onScroll(int l) {
        // Hides the keyboard whenever the scroll offset is less than the filler height.
        if(l < getFillerHeight()){
            hideKeyboard();
        }
    }
}
