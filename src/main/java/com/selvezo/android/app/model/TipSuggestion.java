/*
 * Holds a product suggestion that Jackson fills from JSON, skipping unknown properties: its URL,
 * images, title, brand, prices, frame flag, error and HTTP code. It also moves between Android
 * components as a Parcelable. Reading prices through getPrice first normalises the stored list in
 * place with initPrices, so it always holds one leading entry plus zero-priced entries for the
 * fixed currencies. writeToParcel and the private Parcel constructor share one field order, and
 * Android rebuilds instances through CREATOR.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipSuggestion implements Parcelable {

    /**
     * Currencies that initPrices pads with zero-priced entries, added in this order.
     */
    private static final String[] CURRENCIES = {("USD"), ("EUR"), ("GBP")};
    private String canonical_url;
    private List<TipImage> img_list;
    private String title;
    private String brand;
    private List<Price> price;
    private boolean frame_disabled;
    private int error;
    private int http_code;
    public TipSuggestion() {
    }
    public String getCanonical_url() {
        return canonical_url;
    }

    public void setCanonical_url(String canonical_url) {
        this.canonical_url = canonical_url;
    }

    public List<TipImage> getImg_list() {
        return img_list;
    }

    public void setImg_list(List<TipImage> img_list) {
        this.img_list = img_list;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Mutates the stored list on every call, so callers see the padded form even when setPrice
     * stored something shorter.
     */
    public List<Price> getPrice() {
        initPrices();
        return price;
    }

    public void setPrice(List<Price> price) {
        this.price = price;
    }

    public boolean isFrame_disabled() {
        return frame_disabled;
    }

    public void setFrame_disabled(boolean frame_disabled) {
        this.frame_disabled = frame_disabled;
    }

    public int getHttp_code() {
        return http_code;
    }

    public void setHttp_code(int http_code) {
        this.http_code = http_code;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    /**
     * Drops every entry after the first, then appends a 0.0 price for each listed currency that
     * the kept entry does not already carry. Example: [EUR 10, USD 5] becomes [EUR 10, USD 0.0,
     * GBP 0.0], and null or empty becomes [USD 0.0, EUR 0.0, GBP 0.0]. Repeated calls give the
     * same result because the padding is cut off and rebuilt each time. The stored list must
     * accept clear and add.
     */
    void initPrices() {

        if (price == null) {
            price = new ArrayList<>();
        }

        Price anyPrice = null;
        // Only the first entry survives, and any other real prices are discarded.
        if (price.size() > 0) {
            anyPrice = price.get(0);
            price.clear();
            price.add(anyPrice);
        }

        for (String currency : CURRENCIES) {
            // With no kept entry, all three currencies are added.
            if (anyPrice == null || !anyPrice.getCurrency().equals(currency)) {
                Price newPrice = new Price();
                newPrice.setPrice(0.0);
                newPrice.setCurrency(currency);
                price.add(newPrice);
            }

        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, this.canonical_url);
        ParcelUtils.writeTypedList(dest, this.img_list, flags);
        ParcelUtils.writeNullableString(dest, this.title);
        ParcelUtils.writeNullableString(dest, this.brand);
        ParcelUtils.writeTypedList(dest, this.price, flags);
        ParcelUtils.writeBoolean(dest, this.frame_disabled);
        dest.writeInt(this.error);
        dest.writeInt(this.http_code);
    }

    private TipSuggestion(Parcel parcel) {
        this.canonical_url = ParcelUtils.readNullableString(parcel);
        this.img_list = ParcelUtils.readTypedList(parcel, TipImage.CREATOR);
        this.title = ParcelUtils.readNullableString(parcel);
        this.brand = ParcelUtils.readNullableString(parcel);
        this.price = ParcelUtils.readTypedList(parcel, Price.CREATOR);
        this.frame_disabled = ParcelUtils.readBoolean(parcel);
        this.error = parcel.readInt();
        this.http_code = parcel.readInt();
    }

    public static final Creator<TipSuggestion> CREATOR = new Creator<TipSuggestion>() {

        @Override
        public TipSuggestion createFromParcel(Parcel in) {
            return new TipSuggestion(in);
        }

        @Override
        public TipSuggestion[] newArray(int size) {
            return new TipSuggestion[size];
        }
    };

}
