/*
 * Maps each cursor row to a contact cell, putting the display name in the checked text view and
 * the phone number in the second text view. The cursor must expose both columns. The
 * content-observer flag makes the adapter react when the data behind the cursor changes.
 */
package com.selvezo.android.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.selvezo.android.app.R;

import java.util.ArrayList;

public class ContactAdapter extends SimpleCursorAdapter {

    public ContactAdapter(Context context, Cursor cursor, ArrayList<String> phoneNumbers) {
        super(context, R.layout.view_cell_contact,
                cursor,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                new int[] { R.id.checkedTextView, R.id.phoneNumber },
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );
    }
}
