/*
 * Represents one feed entry: a Type, a polymorphic Payload, the triggers behind it and a date
 * string. During JSON parsing, the type property is turned into a Type by setType(String) and also
 * selects the Payload class through PayloadTypeResolver. During parcelling, the type's wire string
 * is written first so CREATOR can choose the matching payload creator before it reads the payload.
 * Type therefore ties together three things that must stay consistent: the server string, the
 * payload class and that class's creator.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.selvezo.android.app.model.payload.AdmobAd;
import com.selvezo.android.app.model.payload.AudienceNetworkAd;
import com.selvezo.android.app.model.payload.ConfirmationEmail;
import com.selvezo.android.app.model.payload.GarmentPayload;
import com.selvezo.android.app.model.payload.GarmentsPayload;
import com.selvezo.android.app.model.payload.LookPayload;
import com.selvezo.android.app.model.payload.LooksPayload;
import com.selvezo.android.app.model.payload.Payload;
import com.selvezo.android.app.model.payload.PayloadTypeResolver;
import com.selvezo.android.app.model.payload.TipPayload;
import com.selvezo.android.app.model.payload.TipsPayload;
import com.selvezo.android.app.model.payload.UnknownContent;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItem implements Parcelable {

	private static final String LOG_TAG = "FEED_ITEM";

	private Type type;

	/**
	 * EXTERNAL_PROPERTY makes Jackson use the item's sibling type property, not one inside
	 * payload, to choose the class. visible = true lets that same property also reach setType, and
	 * UnknownContent is used when no type id is found.
	 */
	@JsonTypeInfo(
			use = JsonTypeInfo.Id.CUSTOM,
			include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
			property = "type",
			defaultImpl = UnknownContent.class,
			visible = true
	)
	@JsonTypeIdResolver(PayloadTypeResolver.class)
    private Payload payload;
	private List<Trigger> triggers;
	private String date;

	/**
	 * Each constant pairs a server string with a payload class and its creator. Names do not
	 * always match strings: TRENDING_LOOK travels as NEW_TRENDING_LOOK and SPONSORED_LOOK as
	 * SPONSORED_POST.
	 */
	public enum Type {
		UNKNOWN("UNKNOWN", UnknownContent.class, UnknownContent.CREATOR),
		AUDIENCE_NETWORK_AD("AUDIENCE_NETWORK_AD", AudienceNetworkAd.class, AudienceNetworkAd.CREATOR),
		ADMOB_AD("ADMOB_AD", AdmobAd.class, AdmobAd.CREATOR),
		TRENDING_LOOK("NEW_TRENDING_LOOK", LookPayload.TrendingLook.class, LookPayload.TrendingLook.CREATOR),
		SPONSORED_LOOK("SPONSORED_POST", TipPayload.SponsoredLook.class, TipPayload.SponsoredLook.CREATOR),
		TAG_HAS_NEW_TIP("TAG_GET_LINK", TipPayload.NewTipInTag.class, TipPayload.NewTipInTag.CREATOR),
		TAG_HAS_NEW_LOOK("TAG_GET_LOOK", LookPayload.NewLookInTag.class, LookPayload.NewLookInTag.CREATOR),
		USER_COMMENTED_LOOK("FRIEND_POST_COMMENT", TipPayload.NewCommentByUser.class, TipPayload.NewCommentByUser.CREATOR),
		USER_POSTED_LINK("FRIEND_POST_LINK", TipPayload.NewTipByUser.class, TipPayload.NewTipByUser.CREATOR),
		USER_LIKED_LOOK("FRIEND_LIKE_LOOK", LookPayload.LookLikedByUser.class, LookPayload.LookLikedByUser.CREATOR),
		USER_WANTS_GARMENT("FRIEND_ASK_GARMENT", GarmentPayload.GarmentWanted.class, GarmentPayload.GarmentWanted.CREATOR),
		USER_WISHED_TIP("FRIEND_WISH_LINK", TipPayload.TipWishedByUser.class, TipPayload.TipWishedByUser.CREATOR),
		BRAND_NEW_ITEM_CATALOG("BRAND_ADD_PRODUCT", LookPayload.NewLookInCatalog.class, LookPayload.NewLookInCatalog.CREATOR),
		USER_LIKED_LOOKS("FRIEND_LIKE_LOOK_MERGED", LooksPayload.LooksLikedByUser.class, LooksPayload.LooksLikedByUser.CREATOR),
		TAG_HAS_NEW_LOOKS("TAG_GET_LOOK_MERGED", LooksPayload.NewLooksInTag.class, LooksPayload.NewLooksInTag.CREATOR),
		TAG_HAS_NEW_LINKS("TAG_GET_LINK_MERGED", TipsPayload.NewTipsInTag.class, TipsPayload.NewTipsInTag.CREATOR),
		USER_POSTED_LINKS("FRIEND_POST_LINK_MERGED", TipsPayload.NewTipsByUser.class, TipsPayload.NewTipsByUser.CREATOR),
		USER_WANTS_GARMENTS("FRIEND_ASK_GARMENT_MERGED", GarmentsPayload.GarmentsWanted.class, GarmentsPayload.GarmentsWanted.CREATOR),
		USER_POSTED_COMMENTS("FRIEND_POST_COMMENT_MERGED", TipsPayload.NewCommentsByUser.class, TipsPayload.NewCommentsByUser.CREATOR),
		BRAND_NEW_ITEMS_CATALOG("BRAND_ADD_PRODUCT_MERGED", LooksPayload.NewLooksInCatalog.class, LooksPayload.NewLooksInCatalog.CREATOR),
		USER_WISHED_TIPS("FRIEND_WISH_LINK_MERGED", TipsPayload.TipsWishedByUser.class, TipsPayload.TipsWishedByUser.CREATOR),
		CONFIRMATION_EMAIL("CONFIRMATION_EMAIL", ConfirmationEmail.class, ConfirmationEmail.CREATOR),
		SEARCH_LOOK_PAYLOAD("LOOK", LookPayload.SearchLookPayload.class, LookPayload.SearchLookPayload.CREATOR);

		public final String string;
		public final Class<? extends Payload> clazz;
		public final Parcelable.Creator<? extends Payload> creator;

		Type(String string, Class<? extends Payload> clazz, Creator<? extends Payload> creator) {
			this.string = string;
			this.clazz = clazz;
			this.creator = creator;
		}

		@Override
		public String toString() {
			// Returns the wire string, not the constant name, so TRENDING_LOOK prints as
			// NEW_TRENDING_LOOK.
			return string;
		}

		/**
		 * Does a linear, case-insensitive match on the wire string. "tag_get_link" gives
		 * TAG_HAS_NEW_TIP, while null or an unmatched value such as "FOO" gives UNKNOWN rather
		 * than an exception.
		 */
		public static Type fromString(String value){
			if (value != null) {
				for (Type type : Type.values()) {
					if (value.equalsIgnoreCase(type.string)) {
						return type;
					}
				}
			}
			return UNKNOWN;
		}

		/**
		 * Matches by exact class identity, so null or a subclass of a listed payload class
		 * resolves to UNKNOWN.
		 */
		public static Type fromClazz(Class<?> clazz){
			if (clazz != null) {
				for (Type type : Type.values()) {
					if (type.clazz == clazz) {
						return type;
					}
				}
			}
			return UNKNOWN;
		}
	} // enum

	/**
	 * Jackson calls this overload for the type property. Because it goes through fromString, an
	 * unrecognised type never fails parsing but becomes UNKNOWN.
	 */
	@JsonProperty("type")
	public void setType(String value){
		this.type = FeedItem.Type.fromString(value);
	}

	/**
	 * Hidden from Jackson so only the String overload binds to the type property; CREATOR uses
	 * this one.
	 */
	@JsonIgnore
	void setType(Type type) {
		this.type = type;
	}

	public Payload getPayload() {
		return payload;
	}

	void setPayload(Payload payload) {
		this.payload = payload;
	}

	@JsonIgnore
	public Type getType() {
		return this.type;
	}

	public List<Trigger> getTriggers() {
		return triggers;
	}

	void setTriggers(List<Trigger> triggers) {
		this.triggers = triggers;
	}

	public String getDate() {
		return date;
	}

	void setDate(String date) {
		this.date = date;
	}

	public FeedItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Type must be non-null here because its string is written unconditionally. It has to come
		// first since CREATOR needs it to choose the payload creator.
		ParcelUtils.writeNullableString(dest, this.type.string);
		ParcelUtils.writeTypedList(dest, triggers, flags);
		// The payload must be an instance of type.clazz, because reading rebuilds it with that
		// Type's creator.
		ParcelUtils.writeNullableParcelable(dest, payload, flags);
		ParcelUtils.writeNullableString(dest, date);
	}

	public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
		@Override
		public FeedItem createFromParcel(Parcel in) {
			FeedItem result = new FeedItem();

			// A missing type string aborts with an exception. A string that no constant matches
			// becomes UNKNOWN, and its payload is then read with UnknownContent.CREATOR.
			String type = ParcelUtils.readNullableString(in);
			if (type == null) {
				throw new RuntimeException("type was null");
			}
			result.setType(Type.fromString(type));

			result.setTriggers(ParcelUtils.readTypedList(in, Trigger.CREATOR));
			// This works only after setType above. For "FRIEND_LIKE_LOOK" the type is
			// USER_LIKED_LOOK, and LookPayload.LookLikedByUser.CREATOR rebuilds the payload.
			result.setPayload(ParcelUtils.readNullableParcelable(in, result.getType().creator));
			result.setDate(ParcelUtils.readNullableString(in));

			return result;
		}

		@Override
		public FeedItem[] newArray(int size) {
			return new FeedItem[size];
		}
	};
}
