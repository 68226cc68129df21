/*
 * MultiAutoCompleteTextView in which each comma-separated entry is turned into a TagClickableSpan
 * chip. A wrapped InputConnection catches text that ends in a comma or newline, Enter and delete.
 * Typed text becomes a completion at position -1, and onCommitCompletion swaps that for a one-item
 * dropdown so the superclass replaces the token through TagTokenizer.terminateToken, which builds
 * the chip. Delete removes a tag in clear mode, or else a tag just before the cursor, and the
 * selection is always pinned to the end. Focus changes run TagSpanFormatter and report the
 * cursor's line offset to an optional CursorOffsetListener.
 */
package com.selvezo.android.app.util.tagedittext;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.MultiAutoCompleteTextView;

import com.selvezo.android.app.model.TagAutoCompletionItem;

import java.util.ArrayList;

public class TagEditText extends MultiAutoCompleteTextView {
    private MultiAutoCompleteTextView.Tokenizer tokenizer;
    private ArrayList<TagAutoCompletionItem> suggestions;
    private AutocompleteLookTagArrayAdapter adapter;
    /**
     * The setOnFocusChangeListener override only stores the listener here; the internal
     * FocusListener forwards every event to it.
     */
    private OnFocusChangeListener focusListener;
    /**
     * Optional; null checks guard each call.
     */
    private CursorOffsetListener scrollListener;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusListener = onFocusChangeListener;
    }


    public TagEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagEditText(Context context) {
        super(context);
        initView();
    }

    void initView() {
        // Shared with the adapter; it holds an entry only briefly during onCommitCompletion.
        this.suggestions = new ArrayList<TagAutoCompletionItem>();
        this.adapter = new AutocompleteLookTagArrayAdapter(getContext(), suggestions);
        setAdapter(adapter);

        setTokenizer(new TagTokenizer());
        setThreshold(2);

        setLineSpacing(20, 1f);

        // Calls super directly, because this class's override would only store the listener.
        super.setOnFocusChangeListener(new FocusListener());
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        return new TagInputConnection(super.onCreateInputConnection(editorInfo), true);
    }

    TagClickableSpan[] getClickableSpans() {
        return getText().getSpans(0, length(), TagClickableSpan.class);
    }

    public ArrayList<TagAutoCompletionItem> getSelectedTags() {
        ArrayList<TagAutoCompletionItem> tags = new ArrayList<TagAutoCompletionItem>();
        final TagClickableSpan[] tagSpans = getClickableSpans();
        for (TagClickableSpan tagSpan : tagSpans) {
            tags.add(tagSpan.toTagItem());
        }

        return tags;
    }

    public void stopEditingTags() {
        final TagClickableSpan[] tagSpans = getClickableSpans();
        for (TagClickableSpan tagSpan : tagSpans) {
            tagSpan.unmarkSelected();
        }
    }

    private class TagInputConnection extends InputConnectionWrapper {

        public TagInputConnection(InputConnection target,
                                  boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength,
                                             int afterLength) {
            // Stays true when a tag was deleted or the wrapped call threw.
            boolean handled = true;
            if (!tryDeleteTag()) {
                try {
                    handled = super.deleteSurroundingText(beforeLength,
                            afterLength);
                } catch (IndexOutOfBoundsException e) {
                    // catching exception thrown by InputConnectionWrapper
                }
            }
            return handled;
        }

        private boolean tryDeleteTag() {
            boolean tagDeleted = false;
            // A tag in clear mode wins; the tag at the cursor is tried only if none exists.
            if (deleteSelectedTag()) {
                setCursorVisible(true);
                tagDeleted = true;
            } else if (deleteTagAtCursor()) {
                setCursorVisible(true);
                tagDeleted = true;
            }
            return tagDeleted;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Text ending in ',' or '\n' commits all but that character, then turns the token
            // ending at the selection into a tag; e.g. "red," commits "red" and then the tag, and
            // the separator is never inserted.
            if (newCursorPosition > 0 && text.length() > 0) {
                if (text.charAt(text.length() - 1) == ',') {
                    if (text.length() > 1) {
                        super.commitText(text.subSequence(0, text.length() - 1), newCursorPosition);
                    }
                    commitTagAt(TagEditText.this.getSelectionEnd());
                    return true;
                } else if (text.charAt(text.length() - 1) == '\n') {
                    if (text.length() > 1) {
                        super.commitText(text.subSequence(0, text.length() - 1), newCursorPosition);
                    }
                    commitTagAt(TagEditText.this.getSelectionEnd());
                    return true;
                }
            }
            // Any other commit takes every tag out of clear mode before inserting text.
            setCursorVisible(true);
            resetTagSpans();
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            boolean handled = true;
            // DEL down deletes a tag if one applies, else falls through to the default handling;
            // only the Enter down event commits a tag, while Enter up goes to the wrapped
            // connection.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && tryDeleteTag()) {
                // handled
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                int end = TagEditText.this.getSelectionEnd();
                commitTagAt(end);
            } else {
                handled = super.sendKeyEvent(event);
            }
            return handled;
        }

        private void commitTagAt(int end) {
            if (end > 0) {
                // CommaTokenizer finds the start after the previous comma and its spaces, so only
                // the newest entry is taken.
                final int start = tokenizer.findTokenStart(getText(), end);
                CharSequence tagText = getText().subSequence(start, end);
                if (tagText.length() > 0) {
                    adapter.setFilterText(tagText.toString());
                    // position -1 marks a tag typed by the user rather than picked from the list
                    commitCompletion(new CompletionInfo(tagText.hashCode(),
                            -1, tagText));
                }
            }
        }
    }

    /**
     * Removes at most one tag per call.
     */
    private boolean deleteSelectedTag() {
        for (TagClickableSpan span : getText().getSpans(0, length(), TagClickableSpan.class)) {
            if (span.isClearMode()) {
                span.removeTag();
                return true;
            }
        }
        return false;
    }

    private boolean deleteTagAtCursor() {
        final int selectionStart = getSelectionStart();
        for (TagClickableSpan span : getText().getSpans(0, length(), TagClickableSpan.class)) {
            final int start = getText().getSpanStart(span);
            final int end = getText().getSpanEnd(span);
            // Example: for "red, " the span is 0..3; a cursor at 5 passes (0 < 5, 3 + 2 >= 5), so
            // 0..5 is deleted; a cursor at 0 never matches.
            if ((start < selectionStart) && (end + 2 >= selectionStart)) {
                // cursor was inside tag or directly behind it
                getText().delete(start, end + 2);
                setSelection(getText().length());

                return true;
            }
        }
        return false;
    }

    private class TagTokenizer extends CommaTokenizer {
        @Override
        public CharSequence terminateToken(CharSequence text) {
            TagAutoCompletionItem item = new TagAutoCompletionItem();
            item.setName(text.toString());
            // Appends the ", " that TagClickableSpan expects as the last two characters.
            return toTagSpan(text + ", ");
        }

        private CharSequence toTagSpan(Object tagText) {
            final SpannableString tag = new SpannableString(tagText.toString());
            TagClickableSpan.attach(tag, TagEditText.this);
            return tag;
        }
    }

    @Override
    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer t) {
        // Kept because commitTagAt needs findTokenStart on it.
        tokenizer = t;
        super.setTokenizer(t);
    }

    @Override
    public void onCommitCompletion(CompletionInfo completion) {
        // The superclass picks the dropdown entry at the completion's position, so a typed tag
        // becomes the single entry at index 0 and the dropdown is shown first.
        if (completion.getPosition() == -1) {
            final TagAutoCompletionItem newTag = new TagAutoCompletionItem();
            newTag.setName(completion.getText().toString());

            suggestions.clear();
            suggestions.add(newTag);

            adapter.notifyDataSetChanged();
            showDropDown();

            completion = new CompletionInfo(newTag.getName().hashCode(),
                    suggestions.size() - 1, newTag.getName());
        }
        super.onCommitCompletion(completion);

        if (scrollListener != null) {
            scrollListener.onCursorMoved(getCurrentCursorOffset());
        }

        // Emptied afterwards so no stale suggestion remains.
        suggestions.clear();
        adapter.notifyDataSetChanged();
    }

    public void resetTagSpans() {
        final TagClickableSpan[] tagSpans = getClickableSpans();
        for (TagClickableSpan tagSpan : tagSpans) {
            tagSpan.exitClearMode();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Any selection change is forced to the end, so the cursor always sits after the last tag.
        setSelection(getText().length(), getText().length());
    }

    public void setScrollTextEditListener(CursorOffsetListener listener) {
        this.scrollListener = listener;
    }

    private class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Gaining focus undoes tag formatting, leaves clear mode and moves to the end;
                // losing focus applies the formatting.
                TagSpanFormatter.unformatTagSpans(TagEditText.this);

                resetTagSpans();
                setSelection(getText().length(), getText().length());

                if (scrollListener != null) {
                    scrollListener.onCursorMoved(getCurrentCursorOffset());
                }
            } else {
                TagSpanFormatter.formatTagSpans(TagEditText.this);
            }

            if (focusListener != null) {
                focusListener.onFocusChange(v, hasFocus);
            }
        }
    }

    int getCurrentCursorOffset() {
        int selectionStart = Selection.getSelectionStart(getText());
        Layout layout = getLayout();

        if (selectionStart != -1 && layout != null) {
            return layout.getLineForOffset(selectionStart) * getLineHeight();
        }
        return 0;
    }

    /**
     * Receives that pixel offset after a tag commit and on focus gain.
     */
    public interface CursorOffsetListener {
        public void onCursorMoved(int newCursorOffset);
    }

}
