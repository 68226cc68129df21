/*
 * This ImageView attaches a PhotoViewAttacher when it is constructed, giving it touch zooming and
 * panning; getAttacher exposes the attacher for setup.
 */
package com.selvezo.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TouchAndZoomImageView extends ImageView {

  private PhotoViewAttacher attacher;

  public TouchAndZoomImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    initAttacher();
  }


  private void initAttacher() {
    attacher = new PhotoViewAttacher(this);
  }

  public PhotoViewAttacher getAttacher() {
    return attacher;
  }
}
