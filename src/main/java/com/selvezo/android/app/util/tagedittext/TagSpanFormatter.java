/*
 * Collapses and restores the tag spans of a TagEditText. Formatting keeps the first tag visible
 * and folds the rest into a count on the second; unformatting clears that and has TagEditText
 * reset its spans.
 */
package com.selvezo.android.app.util.tagedittext;

/**
 * Collapses the TagClickableSpans of a TagEditText into an overflow count,
 * and expands them again.
 */
class TagSpanFormatter {

    public static void formatTagSpans(TagEditText tagEditText) {
        final TagClickableSpan[] tagClickableSpans =
                tagEditText.getText().getSpans(0, tagEditText.getText().length(), TagClickableSpan.class);

        if (tagClickableSpans.length > 1) {
            tagClickableSpans[0].markSelected();

            for (int i = 2; i < tagClickableSpans.length; i++)
                tagClickableSpans[i].showOverflow();

            // The second span carries the count of every tag after the first; with four spans it
            // shows 3.
            tagClickableSpans[1].showOverflowCount(tagClickableSpans.length - 1);
        }
    }

    public static void unformatTagSpans(TagEditText tagEditText) {
        TagClickableSpan[] tagClickableSpans =
                tagEditText.getText().getSpans(0, tagEditText.getText().length(), TagClickableSpan.class);

        // With one span or none, nothing was collapsed, so nothing is undone and the cursor is
        // left as it is.
        if (tagClickableSpans.length > 1) {
            for (int i = 1; i < tagClickableSpans.length; i++)
                tagClickableSpans[i].clearOverflow();

            tagEditText.resetTagSpans();
            tagEditText.setCursorVisible(true);
        }
    }
}
