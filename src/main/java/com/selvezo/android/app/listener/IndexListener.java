package com.selvezo.android.app.listener;

/**
 * Receives the string resource of a message to show (errors and notices picked by index).
 */
public interface IndexListener {

    void showMessage(int resId);
}
