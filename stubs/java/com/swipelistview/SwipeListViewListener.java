// Stand-in for SwipeListView's listener interface (com.swipelistview, the API of 47deg's
// SwipeListView), which no registry serves. Positions are adapter positions, header views left
// out.
package com.swipelistview;

public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    /**
     * Returns the swipe mode for that row, or -1 to keep the list's default.
     */
    int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();
}
