package com.selvezo.android.app.activity;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Small picture files standing in for what the camera or the gallery hands the upload screens. */
final class Pictures {

    private Pictures() {
    }

    /** A JPEG of width x height; orientation is the EXIF orientation tag (0 = none). */
    static void writeJpeg(File file, int width, int height, int orientation) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    static void writeGif(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "gif", file);
    }

    /** {width, height} as decoded from the file. */
    static int[] size(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        return new int[] {o.outWidth, o.outHeight};
    }
}
