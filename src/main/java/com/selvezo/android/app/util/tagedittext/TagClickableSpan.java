/*
 * Turns one committed tag inside a TagEditText into a clickable chip. The tag string must end in
 * two characters (", "): this span and an ImageSpan holding a rendered bitmap of the name cover
 * the text before them, while a second clickable span and an action icon cover the comma. Clicking
 * the chip or icon puts it in clear mode, shown with a clear icon and a selected rendering;
 * clicking the icon again removes the tag text from the editor. attach sets the spans on the
 * SpannableString before insertion; later edits find their positions through this span's bounds in
 * the editor's Editable. The overflow methods swap the chip for an invisible icon or an "N
 * more..." image and set selected, after which clicks only call stopEditingTags.
 */
package com.selvezo.android.app.util.tagedittext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.TagAutoCompletionItem;
import com.selvezo.android.app.util.log.Analytics;

public class TagClickableSpan extends ClickableSpan {
    private ImageSpan tagImage;
    private ImageSpan actionIcon;
    private ImageSpan overflowIcon;
    /**
     * Set from the action icon and used to scale the tag bitmap to the same height, so
     * loadActionIcon must run before updateTagImage.
     */
    private int iconHeight;

    private final SpannableString tagText;
    private boolean clearMode;
    /**
     * Set by markSelected and the overflow methods; while true, every click goes to
     * editor.stopEditingTags.
     */
    private boolean selected;
    private final TagEditText editor;

    public TagClickableSpan(SpannableString tagText, TagEditText editor) {
        this.tagText = tagText;
        this.clearMode = false;
        this.selected = false;
        this.editor = editor;

        // Order matters: this sets iconHeight, which updateTagImage reads.
        loadActionIcon(R.drawable.autocompletion_new_tag);
        updateTagImage(false);
    }

    private void applySpans(SpannableString tagText) {
        // For "red, " (length 5) this span covers 0..3 ("red") and the icon span 3..4 (","); the
        // trailing space is left uncovered.
        tagText.setSpan(this, 0, tagText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Icon click: the first click resets other tags and enters clear mode; a click
                // while in clear mode removes the tag.
                if (!selected) {
                    if (!clearMode) {
                        editor.resetTagSpans();
                        enterClearMode();
                    } else {
                        editor.resetTagSpans();
                        removeTag();
                        editor.setCursorVisible(true);
                    }
                } else {
                    editor.stopEditingTags();
                }
            }
        }, tagText.length() - 2, tagText.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Old image spans come off the editor text, are rebuilt with the clear icon and selected
     * rendering, then are placed again at this span's current bounds.
     */
    private void enterClearMode() {
        clearMode = true;
        getEditable().removeSpan(tagImage);
        getEditable().removeSpan(actionIcon);

        loadActionIcon(R.drawable.autocompletion_clear_tag);
        updateTagImage(true);

        repositionIcons();
        editor.setCursorVisible(false);
    }

    private static BitmapDrawable renderTag(Context context, SpannableString tagText, boolean clearmode, MultiAutoCompleteTextView editor) {
        final TextView tagView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.view_autocomplete_tag_item, null);
        // Drops the trailing ", " so only the name is drawn.
        tagView.setText(tagText.toString().substring(0, tagText.length() - 2));

        // limit up to two lines of text possible with ellipsis at end
        tagView.setMaxLines(2);
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        // Both measure specs are AT_MOST (editor width minus 50 px), capping width and height
        // alike.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(editor.getWidth() - 50,
                View.MeasureSpec.AT_MOST);
        tagView.measure(widthSpec, widthSpec);
        tagView.layout(0, 0, tagView.getMeasuredWidth(), tagView.getMeasuredHeight());
        tagView.setSelected(true);

        final Bitmap b = Bitmap.createBitmap(tagView.getWidth(),
                tagView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        c.translate(-tagView.getScrollX(), -tagView.getScrollY());
        // The selected state used for drawing is the clear-mode flag, so the chip looks selected
        // only in clear mode.
        tagView.setSelected(clearmode);
        tagView.draw(c);
        tagView.setDrawingCacheEnabled(true);

        // clone the bitmap to make it mutable
        final Bitmap cacheBmp = tagView.getDrawingCache();
        // The drawing cache is copied into a mutable bitmap because the cache is destroyed on the
        // next line.
        final Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        tagView.destroyDrawingCache();

        return new BitmapDrawable(viewBmp);
    }

    /**
     * Initial placement on the standalone string, before it goes into the editor.
     */
    private void applyIconSpans() {
        tagText.setSpan(tagImage, 0, tagText.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tagText.setSpan(actionIcon, tagText.length() - 2,
                tagText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Does nothing unless in clear mode; errors from span bounds are logged instead of being
     * thrown.
     */
    public void exitClearMode() {
        if (clearMode) {
            clearMode = false;
            try {
                getEditable().removeSpan(tagImage);
                getEditable().removeSpan(actionIcon);

                loadActionIcon(R.drawable.autocompletion_new_tag);
                updateTagImage(false);
                repositionIcons();
            } catch (Exception e) {
                Analytics.logError("TAG_CLICKABLE_SPAN", "error with the bounds of the span : ", e);
            }
        }
    }

    /**
     * Text click: leaves clear mode if active, otherwise resets all tags and enters clear mode on
     * this one.
     */
    @Override
    public void onClick(View v) {
        if (!selected) {
            if (clearMode) {
                exitClearMode();
                editor.setCursorVisible(true);
            } else {
                editor.resetTagSpans();
                enterClearMode();
            }
        } else {
            editor.stopEditingTags();
        }
    }

    /**
     * Deletes from the tag image start to the action icon end, i.e. the name plus comma, together
     * with the spaces that follow.
     */
    public void removeTag() {
        final Editable editable = getEditable();
        final int tagStart = getEditable().getSpanStart(tagImage);
        final int deleteEnd = getEditable().getSpanEnd(actionIcon);

        // also delete any spaces after the tag
        int nextCharPos = deleteEnd;
        // In "red, blue, " deleteEnd is 4 and the length is 11, so the space at 4 goes; for a lone
        // "red, " the length test fails, and the whitespace check below clears the field.
        while (getEditable().length() > nextCharPos + 1
                && getEditable().charAt(nextCharPos) == ' ') {
            editable.delete(nextCharPos, nextCharPos + 1);
        }

        // Spans are detached before the text is deleted.
        editable.removeSpan(tagImage);
        editable.removeSpan(actionIcon);
        editable.removeSpan(this);
        editable.delete(tagStart, deleteEnd);

        // Left-over whitespace alone is cleared completely.
        if (editable.toString().trim().length() == 0) {
            getEditable().clear();
        }
    }

    /**
     * The tag image takes this span's range and the action icon the single character after it.
     */
    private void repositionIcons() {
        getEditable().removeSpan(tagImage);
        getEditable().removeSpan(actionIcon);

        getEditable().setSpan(tagImage, getEditable().getSpanStart(this),
                getEditable().getSpanEnd(this),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getEditable().setSpan(actionIcon, getEditable().getSpanEnd(this),
                getEditable().getSpanEnd(this) + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private Editable getEditable() {
        return editor.getText();
    }

    private void updateTagImage(boolean clearMode) {
        final BitmapDrawable bitmapDrawable = renderTag(editor.getContext(), tagText, clearMode, editor);
        final int width = bitmapDrawable.getIntrinsicWidth();
        // Example: a 300x60 bitmap with iconHeight 40 gives factor 0.667 and a drawn width of 200.
        final float factor = (float) iconHeight / (float) bitmapDrawable.getIntrinsicHeight();

        // Bounds run from -iconHeight to 0, the same vertical bounds loadActionIcon gives the
        // icon.
        bitmapDrawable.setBounds(0, -iconHeight, (int) (width * factor), 0);
        tagImage = new ImageSpan(bitmapDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    private void loadActionIcon(int drawableId) {
        Drawable icon = editor.getContext().getResources().getDrawable(drawableId);

        final int width = icon.getIntrinsicWidth();
        iconHeight = icon.getIntrinsicHeight();

        icon.setBounds(0, -iconHeight, width, 0);

        actionIcon = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    private void loadOverflowIcon() {
        Drawable icon = editor.getContext().getResources().getDrawable(R.drawable.ic_action_overflow);
        // Zero bounds make the icon draw nothing, hiding the chip.
        icon.setBounds(0,0,0,0); // make it disappear
        overflowIcon = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // empty implementation to remove underlining
    }

    public TagAutoCompletionItem toTagItem() {
        final TagAutoCompletionItem item = new TagAutoCompletionItem();
        // The item name is the tag text without its trailing ", ".
        item.setName(tagText.toString().substring(0, tagText.length() - 2));
        return item;
    }

    public boolean isClearMode() {
        return clearMode;
    }

    /**
     * Entry point used when a token is terminated: spans go onto the string before it is inserted
     * into the editor.
     */
    public static void attach(SpannableString tagText, TagEditText editor) {
        final TagClickableSpan clickableSpan = new TagClickableSpan(tagText, editor);
        clickableSpan.applySpans(tagText);
        clickableSpan.applyIconSpans();
    }

    /**
     * Covers the whole chip range, name plus comma, with the invisible icon, and switches clicks
     * to stopEditingTags.
     */
    public void showOverflow() {
        getEditable().removeSpan(overflowIcon);
        loadOverflowIcon();
        final int start = getEditable().getSpanStart(tagImage);
        final int end = getEditable().getSpanEnd(actionIcon);

        getEditable().removeSpan(tagImage);
        getEditable().removeSpan(actionIcon);

        getEditable().setSpan(overflowIcon, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.selected = true;
    }

    public void clearOverflow() {
        getEditable().removeSpan(overflowIcon);
        getEditable().removeSpan(actionIcon);
        // Forced true so exitClearMode actually rebuilds the normal chip and icon positions.
        clearMode = true;
        exitClearMode();
    }

    public void showOverflowCount(int count) {
        getEditable().removeSpan(overflowIcon);

        // The two trailing spaces are what renderTag strips, so a count of 3 renders "3 more...".
        SpannableString overflowText = new SpannableString(count + " more...  ");

        BitmapDrawable bitmapDrawable = renderTag(editor.getContext(), overflowText, false, editor);
        final int width = bitmapDrawable.getIntrinsicWidth();
        final float factor = (float) iconHeight / (float) bitmapDrawable.getIntrinsicHeight();

        bitmapDrawable.setBounds(0, -iconHeight, (int) (width * factor), 0);
        overflowIcon = new ImageSpan(bitmapDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);

        // The overflow image takes this span's range, and the action icon is put back on the
        // character after it.
        getEditable().setSpan(overflowIcon, getEditable().getSpanStart(this),
                getEditable().getSpanEnd(this),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getEditable().setSpan(actionIcon, getEditable().getSpanEnd(this),
                getEditable().getSpanEnd(this) + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.selected = true;
    }

    public void markSelected() {
        this.selected = true;
    }

    public void unmarkSelected() {
        this.selected = false;
    }
}
