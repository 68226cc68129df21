/*
 * Describes a link with its price, shop, brand, image and actions. Jackson builds it from JSON,
 * and Android passes it between components as a Parcelable. writeToParcel sends all nine fields
 * and the private constructor reads them back. The two share one fixed order, starting with price
 * and ending with the sponsored flag, which differs from the field declaration order.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.action.LinkActions;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link implements Parcelable {
        
    private String url;
    private String imageUrl;
    private Price2 price;
    private String externalLinkUrl;
    private LinkActions actions;
    private String objectType;
    private String brand;
    private Shop shop;
    /**
     * Stays false unless a value is set.
     */
    private boolean isSponsored;

    public Link() {}

    

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Price2 getPrice() {
        return price;
    }

    public void setPrice(Price2 price) {
        this.price = price;
    }

    public String getExternalLinkUrl() {
        return externalLinkUrl;
    }

    public void setExternalLinkUrl(String externalLinkUrl) {
        this.externalLinkUrl = externalLinkUrl;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public LinkActions getActions() {
        return actions;
    }

    public void setActions(LinkActions actions) {
        this.actions = actions;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    
    public boolean isSponsored() {
        return isSponsored;
    }

    public void setIsSponsored(boolean isSponsored) {
        this.isSponsored = isSponsored;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested objects are rebuilt through their own CREATORs on read, so Price2, LinkActions and
     * Shop each need a parcel layout that stays stable too.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableParcelable(out, price, flags);
        ParcelUtils.writeNullableString(out, externalLinkUrl);
        ParcelUtils.writeNullableParcelable(out, actions, flags);
        ParcelUtils.writeNullableString(out, objectType);
        ParcelUtils.writeNullableString(out, brand);
        ParcelUtils.writeNullableParcelable(out, shop, flags);
        ParcelUtils.writeNullableString(out, url);
        ParcelUtils.writeNullableString(out, imageUrl);
        // The flag is the last value in the parcel, so a new field can be appended after it on
        // both sides without moving the others.
        ParcelUtils.writeBoolean(out, isSponsored);
    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    /**
     * Must mirror writeToParcel step for step. Reading url before shop, for example, would
     * misalign every later read.
     */
    private Link(Parcel in) {
        price = ParcelUtils.readNullableParcelable(in, Price2.CREATOR);
        externalLinkUrl = ParcelUtils.readNullableString(in);
        actions = ParcelUtils.readNullableParcelable(in, LinkActions.CREATOR);
        objectType = ParcelUtils.readNullableString(in);
        brand = ParcelUtils.readNullableString(in);
        shop = ParcelUtils.readNullableParcelable(in, Shop.CREATOR);
        url = ParcelUtils.readNullableString(in);
        imageUrl = ParcelUtils.readNullableString(in);
        isSponsored = ParcelUtils.readBoolean(in);
    }
}
