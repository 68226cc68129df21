/*
 * Empty result type: any JSON body maps to it, because every key is skipped as unknown.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePasswordResult {

    public ChangePasswordResult() {

    }
}
