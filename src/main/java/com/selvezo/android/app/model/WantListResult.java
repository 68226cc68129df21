/*
 * Wraps the list of wants from a JSON response, with unknown properties ignored.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WantListResult {
    
    private List<Want> list;

    public List<Want> getList() {
        return list;
    }

    public void setList(List<Want> list) {
        this.list = list;
    }
    
}
