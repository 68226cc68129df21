/*
 * Holds a list of Reply2 entries behind a plain getter and setter.
 */
package com.selvezo.android.app.model;

import java.util.List;

public class CommentsResult {

    private List<Reply2> list;

    public List<Reply2> getList() {
        return list;
    }

    public void setList(List<Reply2> list) {
        this.list = list;
    }
}
