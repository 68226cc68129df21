/*
 * Jackson fills this from the notifications payload; JSON fields without a matching property are
 * skipped because of the class annotation.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the user's notifications.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationPage {

    /**
     * Stays null when the payload carries no list field.
     */
    private List<Notification> list;

    public NotificationPage() {
    }

    public List<Notification> getList() {
        return list;
    }

    public void setList(List<Notification> list) {
        this.list = list;
    }
}
