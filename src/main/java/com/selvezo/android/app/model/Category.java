/*
 * Jackson-mapped holder for a list of tags and a list_count, with unknown JSON keys ignored;
 * list_count is stored as received, not taken from the list's size.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {

    private int list_count;

    private List<TagInfo2> list;

    public int getList_count() {
        return list_count;
    }

    public void setList_count(int list_count) {
        this.list_count = list_count;
    }

    public List<TagInfo2> getList() {
        return list;
    }

    public void setList(List<TagInfo2> list) {
        this.list = list;
    }
}
