package com.selvezo.android.app.model;

/**
 * Represents a {@link Tip2} reply to another {@link Tip2}.
 */
public class Reply2 extends Tip2 {
}
