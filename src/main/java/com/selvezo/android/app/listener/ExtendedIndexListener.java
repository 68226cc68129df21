package com.selvezo.android.app.listener;

import java.util.List;

/**
 * An IndexListener for paged lists, which also takes the items of each loaded page: a first page
 * replaces the content, a next page is appended to it.
 */
public interface ExtendedIndexListener<T> extends IndexListener {

    void insertItems(List<T> items);

    void appendItems(List<T> items);
}
