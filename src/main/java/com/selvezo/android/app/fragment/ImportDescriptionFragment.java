/*
 * Collects the description text and tags for an import. Acting as ImportChooseGarmentFragment's
 * GarmentSelectionListener, it also shows the chosen garment in the label. Views are bound in
 * onCreateView. onActivityCreated then puts the shared focus listener on both edit fields and the
 * label and applies the minimum height, so setFocusListener and setMinHeight must be called before
 * that point.
 */
package com.selvezo.android.app.fragment;

import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.TagAutoCompletionItem;
import com.selvezo.android.app.util.tagedittext.TagEditText;

import java.util.ArrayList;

public class ImportDescriptionFragment extends BaseFragment implements ImportChooseGarmentFragment.GarmentSelectionListener {

    private TextView label;
    private EditText descriptionEdit;
    private Garment2.Type garmentType;
    private View rootView;
    private String description;
    private TagEditText tagEditText;
    private int minHeight;
    private View.OnFocusChangeListener focusListener;

    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_import_description, container, false);
        
        if (rootView!=null) {
            label = (TextView) rootView.findViewById(R.id.textView);
            descriptionEdit = (EditText) rootView.findViewById(R.id.editText);
            tagEditText = (TagEditText) rootView.findViewById(R.id.multiAutoCompleteTextView);
        }
        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // tags
        tagEditText.setHint(Html.fromHtml("<small>"+getString(R.string.addTagHint)+"</small>"));
        
        // listeners
        tagEditText.setOnFocusChangeListener(focusListener);
        descriptionEdit.setOnFocusChangeListener(focusListener);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the label is reported as a focus loss, so focusListener must be
                // non-null by the time of the click.
                focusListener.onFocusChange(v, false);
            }
        });

        rootView.setMinimumHeight(minHeight);
    }

    @Override
    public void onGarmentSelected(Garment2.Type type) {
        // The label uses the garment_short entry at the type's ordinal, which matches the
        // declaration order of Garment2.Type values.
        final String name = getResources().getStringArray(R.array.garment_short)[type.ordinal()];
        garmentType = type;
        label.setText(getString(R.string.wheretogetthis, name));
    }

    public String getDescription() {
        // Reads the field while it is bound and otherwise returns the last value read, or null if
        // it was never read.
        if (descriptionEdit!=null) {
            description = descriptionEdit.getText().toString();
        }

        return description;
    }

    /**
     * Like getSelectedTags and setScrollTextEditListener, this needs the views bound in
     * onCreateView and throws NullPointerException before that.
     */
    public IBinder getWindowToken() {
        return descriptionEdit.getWindowToken();
    }


    public ArrayList<TagAutoCompletionItem> getSelectedTags() {
        return tagEditText.getSelectedTags();
    }

    public void requestFocus() {
        rootView.requestFocus();
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setScrollTextEditListener(TagEditText.CursorOffsetListener listener) {
        tagEditText.setScrollTextEditListener(listener);
    }
}
