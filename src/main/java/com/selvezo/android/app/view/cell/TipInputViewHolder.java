/*
 * Input row for writing a tip: it shows the current user's circular picture and a comment field.
 * When the keyboard's done action fires, non-empty text is passed to a TipSubmitListener.
 * Everything is set up in the constructor, and bind does nothing. After the done action the
 * keyboard is hidden and the field is cleared, whether or not a tip was sent.
 */
package com.selvezo.android.app.view.cell;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Tip2;
import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.container.SessionManager;

public class TipInputViewHolder extends LookBaseViewHolder<Tip2> {

    public interface TipSubmitListener {
        void onTipSubmitted(String comment);
    }

    private final Context context;
    private final TipSubmitListener listener;

    /**
     * The parent is the item view itself; views are looked up in it, not inflated. It requires a
     * logged-in current user, otherwise getUser() returns null and fails here.
     */
    public TipInputViewHolder(Context context, ViewGroup parent, TipSubmitListener listener) {
        super(parent);
        this.context = context;
        this.listener = listener;
        final EditText commentEditText = (EditText) parent.findViewById(R.id.editTextComment);
        ImageView userPictureView = (ImageView) parent.findViewById(R.id.tipCurrentUserPicture);
        // The picture is the logged-in user's image from the SessionManager singleton, loaded once
        // at construction.
        String imageUrl = SessionManager.getInstance().getUser().getImageUrl();
        Ion.with(userPictureView)
                .placeholder(R.drawable.round_placeholder)
                .transform(new CircleTransform())
                .load(imageUrl);
        // The hint string is parsed as HTML, so markup in the resource is shown as styled text.
        commentEditText.setHint(Html.fromHtml(context.getString(R.string.hint_comment_tip)));
        commentEditText.setOnEditorActionListener(new EditorActionHandler());
    }

    @Override
    public void bind(Tip2 item) {
        // Do nothing
    }

    private void submitTip(String comment) {
        listener.onTipSubmitted(comment);
    }

    /**
     * Hides the soft keyboard using the field's window token, then drops focus and empties the
     * field.
     */
    private void hideKeyboardAndClear(TextView commentEditText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        commentEditText.clearFocus();
        commentEditText.setText("");
    }


    // On keyboard done action, send only if comment not empty
    private class EditorActionHandler implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Actions other than done are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String comment = textView.getText().toString();
                if (comment != null && comment.length() > 0) {
                    submitTip(comment);
                }
                // Runs even when nothing was submitted, so an empty done also closes the keyboard.
                hideKeyboardAndClear(textView);
            }
            // Returns true for every action, so each one counts as handled and the default
            // handling does not run.
            return true;
        }
    }

}
