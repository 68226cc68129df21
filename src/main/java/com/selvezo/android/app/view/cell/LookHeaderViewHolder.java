/*
 * Shows a look's main image in a cell sized by the image's aspect ratio, with a placeholder
 * coloured from the image's average colour. bind prefers the 620w source and falls back to 200w.
 * On Lollipop and later, preloadImage called before bind sets the shared-element transition name
 * and shows an already cached bitmap. bind then loads the full image after a 500 ms delay, using
 * that bitmap as the placeholder. Taps on the cell go to LookHeaderClickListener.
 */
package com.selvezo.android.app.view.cell;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Img;
import com.selvezo.android.app.model.ImgSource;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.log.Analytics;

public class LookHeaderViewHolder extends BaseViewHolder<Look2> {

	private final LookHeaderClickListener listener;
	private final DynamicHeightImageView imageView;
	/**
	 * One placeholder per holder, recoloured on each bind.
	 */
	private final ColorDrawable placeholder = new ColorDrawable();
	/**
	 * Set only by preloadImage when the bitmap cache has a hit.
	 */
	private boolean imageLoaded;

	private LookHeaderViewHolder(View itemView, final LookHeaderClickListener listener) {
		super(itemView);
		this.listener = listener;
		this.imageView = (DynamicHeightImageView) itemView.findViewById(R.id.look_imageview);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHeaderClick();
			}
		});
	}

	public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent, LookHeaderClickListener listener) {
		View view = inflater.inflate(R.layout.view_look_cell_header, parent, false);
		return new LookHeaderViewHolder(view, listener);
	}

	@Override
	public void bind(Look2 value) {
		Img images = value.getImages();
		if (images != null) {
			String averageColor = images.getAverageColor();
			// An empty colour string, or the literal text null, falls back to white.
			if (TextUtils.isEmpty(averageColor) || "null".equals(averageColor)) {
				placeholder.setColor(Color.WHITE);
			} else {
				// Color.parseColor expects the #RRGGBB or #AARRGGBB form, so the stored value is
				// taken to lack the leading #.
				try {
					//TODO: Verify is this appropriate color?
					placeholder.setColor(Color.parseColor("#" + averageColor));
				} catch (IllegalArgumentException e) {
					// On a malformed value the exception is logged and the placeholder keeps its
					// previous colour.
					Analytics.logException(e);
				}
			}
			ImgSource look620w = images.get620w();
			String imageUrl = null;
			if (look620w != null) {
				// The cast keeps the division in floating point; a 620x930 source gives a ratio of
				// 1.5.
				imageView.setHeightRatio((double) look620w.getHeight() / look620w.getWidth());
				imageUrl = look620w.getUrl();
			} else if (images.get200w() != null) {
				ImgSource look200w = images.get200w();
				imageView.setHeightRatio((double) look200w.getHeight() / look200w.getWidth());
				imageView.setHeightRatio(1d);
				imageUrl = look200w.getUrl();
			}
			// If neither source exists, imageUrl stays null and no load starts.
			if (imageLoaded) {
				if (imageUrl != null) {
					final String imageUrlFinal = imageUrl;
					// The cached bitmap stays on screen for 500 ms before Ion starts loading, and
					// it serves as the crossfade placeholder.
					imageView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Ion.
									with(imageView)
									.placeholder(imageView.getDrawable())
									.crossfade(true)
									.centerInside()
									.load(imageUrlFinal);
						}
					}, 500);
				}
			} else {//load
				if (imageUrl != null) {
					Ion.with(imageView)
							.placeholder(placeholder)
							.crossfade(true)
							.centerInside()
							.load(imageUrl);
				}

			}
		}
	}

	public interface LookHeaderClickListener {
		void onHeaderClick();
	}

	@SuppressLint("NewApi")
	public void preloadImage(String image) {
		// On older API levels, or with a null key, nothing happens and imageLoaded stays false, so
		// bind loads normally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && image != null) {
			imageView.setTransitionName(imageView.getResources().getString(R.string.transition_look_picture));
			// The image string is used directly as the cache key; a miss leaves the view
			// untouched.
			BitmapInfo bitmapResource = Ion.getDefault(imageView.getContext()).getBitmapCache().get(image);
			if (bitmapResource != null) {
				imageView.setImageBitmap(bitmapResource.bitmap);
				imageLoaded = true;
			}
		}
	}
}
