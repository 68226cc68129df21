/*
 * Second step of posting a look: it shows the chosen picture and, below it, the list of garment
 * types (ImportChooseGarmentFragment) for the garment the user is looking for. Picking one opens
 * CreateLookEditActivity with the picture paths and the type's code; when that screen posts the
 * look this one closes with RESULT_OK, and CreateLookActivity (request 1234) closes too.
 */
package com.selvezo.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.ImportChooseGarmentFragment;
import com.selvezo.android.app.model.Garment2;

public class ConfirmPictureActivity extends BaseActivity implements ImportChooseGarmentFragment.GarmentSelectionListener {

    private static final int REQUEST_EDIT_LOOK = 1235;

    private String photoPath;
    private String thumbnailPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_picture);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setScreenTitle(getString(R.string.post_a_picture));

        photoPath = getIntent().getStringExtra("PHOTO_PATH");
        thumbnailPath = getIntent().getStringExtra("THUMBNAIL_PATH");

        Ion.with((ImageView) findViewById(R.id.imageView))
                .placeholder(R.drawable.placeholder_bkp)
                .load(photoPath);

        if (savedInstanceState == null) {
            ImportChooseGarmentFragment fragment = new ImportChooseGarmentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public void onGarmentSelected(Garment2.Type type) {
        trackEvent("look", "garment", type.toString(), type.getCode());
        Intent intent = new Intent(this, CreateLookEditActivity.class);
        intent.putExtra("PATH", photoPath);
        intent.putExtra("EXTRA_THUMBNAIL_PATH", thumbnailPath);
        intent.putExtra("EXTRA_GARMENT", type.getCode());
        startActivityForResult(intent, REQUEST_EDIT_LOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A posted look ends the whole upload flow; coming back without one lets the user pick
        // another garment.
        if (requestCode == REQUEST_EDIT_LOOK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        trackEvent("look", "uploadCancelled", "", 1);
        super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        return "upload/confirm";
    }
}
