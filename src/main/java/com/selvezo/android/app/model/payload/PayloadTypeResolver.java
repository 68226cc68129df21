/*
 * Custom Jackson type-id resolver that maps a payload's type string to its concrete class and back
 * through the FeedItem.Type lookup. init stores the declared base type, which typeFromId later
 * narrows, so Jackson must call init before any deserialization.
 */
package com.selvezo.android.app.model.payload;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.selvezo.android.app.model.FeedItem;

public class PayloadTypeResolver implements TypeIdResolver {

    private JavaType mBaseType;

    public void init(JavaType javaType) {
        mBaseType = javaType;
    }

    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }

    public String idFromValue(Object obj) {
        // Uses the runtime class of the value, so a subclass instance gets its own type string.
        return this.idFromValueAndType(obj, obj.getClass());
    }

    /**
     * When being serialized to JSON
     */
    public String idFromValueAndType(Object obj, Class<?> clazz) {
        // Looks up the FeedItem.Type entry for the class and returns that entry's string as the
        // id.
        return FeedItem.Type.fromClazz(clazz).string;
    }

    public String idFromBaseType() {
        // Used when no value is available; the id falls back to the UNKNOWN entry's string.
        return FeedItem.Type.UNKNOWN.string;
    }

    /**
     * When being deserialized from JSON
     */
    public JavaType typeFromId(String id) {
        // The id picks a FeedItem.Type entry, whose class narrows the stored base type; init must
        // have set mBaseType first.
        return TypeFactory.defaultInstance().constructSpecializedType(mBaseType, FeedItem.Type.fromString(id).clazz);
    }

    public JavaType typeFromId(DatabindContext context, String id) {
        // The context is not used; the lookup matches the one-argument form.
        return TypeFactory.defaultInstance().constructSpecializedType(mBaseType, FeedItem.Type.fromString(id).clazz);
    }
}
