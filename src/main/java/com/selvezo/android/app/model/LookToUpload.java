/*
 * Tracks one look a user is preparing to upload: photo and thumbnail paths, description, tags,
 * garment type, upload status and the look created from it. The constructor fixes its creation
 * time. It can be parceled between Android components, and it hands out a lazily chosen
 * notification number from a class-wide counter. Each Status value carries a string resource for
 * display.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.R;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LookToUpload implements Parcelable {
    /**
     * Final, so it is set once: to the creation time, or to the value restored from a parcel. It
     * therefore survives copies.
     */
    private final long date; // time in milliseconds


    private String photoPath; // path to the picture file
    private String thumbnailPath; // path to the thumbnail file
    private String temporary_photo_id;

    private String description;
    /**
     * Starts empty, so a new instance returns a list rather than null until setTags replaces it.
     */
    private List<TagAutoCompletionItem> tags = new ArrayList<TagAutoCompletionItem>();
    private Garment2.Type garmentType;

    private Look2 createdLook;
    private Status uploadStatus;

    private int notificationId = 0;
    /**
     * Shared by all instances; each first call to getNotificationId takes the next value.
     */
    private static int SERIAL_NUMBER = 0;

    public static enum Status {
        WAITING(R.string.waiting_upload),
        UPLOADING_PICTURE(R.string.uploading_picture),
        CREATING_LOOK(R.string.creating_look),
        CREATED(R.string.upload_finished),
        MERGED(R.string.look_merged),
        FAILED(R.string.upload_failed),
        BAD_IMAGE_FORMAT(R.string.bad_image_format),
        IMAGE_TOO_SMALL(R.string.image_size_too_small);

        private final int resId;

        private Status(int resId) {
            this.resId = resId;
        }

        public int getResId() { return resId; }
    }


    public LookToUpload() {
        date = System.currentTimeMillis();
    }

    public void setCreatedLook(Look2 look) {
        this.createdLook = look;
    }

    public Look2 getCreatedLook() {
        return createdLook;
    }
    
    /**
     * True only for the two image problems. FAILED and every other status, including null, give
     * false.
     */
    public boolean willNeverUpload() {
    	return this.uploadStatus == Status.BAD_IMAGE_FORMAT || this.uploadStatus == Status.IMAGE_TOO_SMALL;
    }

    public long getDate() { return date; }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Garment2.Type getGarmentType() {
        return garmentType;
    }

    public void setGarmentType(Garment2.Type garmentType) {
        this.garmentType = garmentType;
    }

    public List<TagAutoCompletionItem> getTags() {
        return tags;
    }

    public void setTags(List<TagAutoCompletionItem> tags) {
        this.tags = tags;
    }

    public String getTemporary_photo_id() {
        return temporary_photo_id;
    }

    public void setTemporary_photo_id(String temporary_photo_id) {
        this.temporary_photo_id = temporary_photo_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only tags, garment type, paths, description, temporary photo id and date are written.
     * createdLook, uploadStatus and notificationId are not, so a copy read back has them null or
     * 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(tags);
        // A presence byte comes before the code, so a null type writes nothing else. JACKET writes
        // 1 then 8; null writes only 0.
        out.writeByte((byte) (garmentType != null ? 1 : 0));
        if (garmentType != null)
            out.writeInt(garmentType.getCode());
        out.writeString(thumbnailPath);
        out.writeString(photoPath);
        out.writeString(description);
        out.writeString(temporary_photo_id);
        out.writeLong(date);
    }

    public static final Parcelable.Creator<LookToUpload> CREATOR = new Parcelable.Creator<LookToUpload>() {
        public LookToUpload createFromParcel(Parcel in) {
            return new LookToUpload(in);
        }
        public LookToUpload[] newArray(int size) {
            return new LookToUpload[size];
        }
    };

    private LookToUpload(Parcel in) {
        tags = new ArrayList<TagAutoCompletionItem>();
        in.readTypedList(tags, TagAutoCompletionItem.CREATOR);
        // Reads the int only when the byte was nonzero, matching the write. The remaining reads
        // follow the write order exactly.
        garmentType = in.readByte() != 0 ? Garment2.Type.fromInt(in.readInt()) : null;
        thumbnailPath = in.readString();
        photoPath = in.readString();
        description = in.readString();
        temporary_photo_id = in.readString();
        date = in.readLong();
    }

    public boolean isReadyToShare(){
        return  garmentType != null && photoPath != null;
    }

    /**
     * Assigned on the first call and reused after. The first instance asked gets 1, the next gets
     * 2, and so on; 0 means not yet assigned.
     */
    public int getNotificationId() {
        if (notificationId == 0)
            notificationId = ++SERIAL_NUMBER;
        return notificationId;
    }

    public Status getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(Status uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
