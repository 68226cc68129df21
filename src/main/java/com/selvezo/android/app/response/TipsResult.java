package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Tip2;

import java.util.List;

/**
 * One page of tips for a look or a garment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TipsResult {

    private List<Tip2> list;

    public List<Tip2> getList() {
        return list;
    }

    public void setList(List<Tip2> list) {
        this.list = list;
    }
}
