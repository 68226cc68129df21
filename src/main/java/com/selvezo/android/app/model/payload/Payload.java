/*
 * Base for feed payloads: Jackson binds the private std and type JSON properties directly and
 * skips unknown ones; subclasses add Parcelable.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Payload implements Parcelable {
    @JsonProperty
    private List<UnknownContent> std;
    @JsonProperty
    private String type;
}
