/*
 * Holds the ids returned for an added garment: the garment id as an int, where ActionResult keeps
 * it as a string, and the look id as a string.
 */
package com.selvezo.android.app.model;

public class AddGarmentResult {

    private int garment_id;

    private String look_id;

    public int getGarment_id() {
        return garment_id;
    }

    public void setGarment_id(int garment_id) {
        this.garment_id = garment_id;
    }

    public String getLook_id() {
        return look_id;
    }

    public void setLook_id(String look_id) {
        this.look_id = look_id;
    }
}
