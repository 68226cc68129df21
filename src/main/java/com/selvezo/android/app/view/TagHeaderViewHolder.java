/*
 * This view holder shows a tag header: a circle-cropped picture loaded with Ion, the tag name, and
 * a follower-count button. The constructor looks imgUrl up in Ion's bitmap cache and shows a
 * cached bitmap at once. bind then uses imageLoaded, pendingImage and currentImageUrl to decide
 * whether a new image request is needed. Follow-button clicks are forwarded to TagFollowListener
 * along with the tag bound at that time.
 */
package com.selvezo.android.app.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.TagHeaderVM;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.view.cell.BaseViewHolder;

public class TagHeaderViewHolder extends BaseViewHolder<TagHeaderVM> {

	public interface TagFollowListener {
		void onFollowClick(TagInfo2 tag, View view);
	}
	
	private final ImageView tagPicture;
	private final TextView tagName;
	private final Button followersButton;
  private final TagFollowListener followListener;

  /**
   * This is true only when the constructor found a cached bitmap for imgUrl.
   */
  private boolean imageLoaded;
  /**
   * This becomes true once bind has issued a load request; it is never reset.
   */
  private boolean pendingImage;
  /**
   * This holds the URL of the most recent load request, compared against on later binds.
   */
  private String currentImageUrl;

  public TagHeaderViewHolder(View v, TagFollowListener followListener,String imgUrl) {
		super(v);
		
		tagPicture = (ImageView) v.findViewById(R.id.tagPicture);
		tagName = (TextView) v.findViewById(R.id.tagName);
		followersButton = (Button) v.findViewById(R.id.followersButton);

    this.followListener = followListener;

    // On a cache hit the raw bitmap is shown directly, without the circle transform.
    com.koushikdutta.ion.bitmap.BitmapInfo currentBitmap = Ion.getDefault(tagPicture.getContext())
            .getBitmapCache().get(imgUrl);
    if(currentBitmap != null) {
      imageLoaded = true;
      tagPicture.setImageBitmap(currentBitmap.bitmap);
    }
	}

  public static TagHeaderViewHolder create(ViewGroup parent, TagFollowListener followListener, String imgUrl) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
								R.layout.view_header_tag,
								parent,
                false);
		
		return new TagHeaderViewHolder(v, followListener,imgUrl);
	}

  @Override
  public void bind(TagHeaderVM value) {
    final TagInfo2 tagInfo = value.getValue();

    if(tagInfo != null) {
      if(tagInfo.getImageUrl() != null) {
        // With no cached bitmap, the load starts immediately behind the round placeholder.
        if(!imageLoaded) {
          Ion.with(tagPicture)
                  .transform(new CircleTransform())
                  .placeholder(R.drawable.round_placeholder)
                  .load(tagInfo.getImageUrl());
          currentImageUrl = tagInfo.getImageUrl();
          pendingImage = true;
        }
        else if(!pendingImage || !TextUtils.equals(tagInfo.getImageUrl(), currentImageUrl)){
          currentImageUrl = tagInfo.getImageUrl();
          pendingImage = true;
          tagPicture.post(new Runnable() {
            @Override
            public void run() {
              Ion.with(tagPicture)
                      .transform(new CircleTransform())
                      .placeholder(tagPicture.getDrawable())
                      .load(tagInfo.getImageUrl());
            }
          });
        }
      }

      tagName.setText(tagInfo.getName());

      if(tagInfo.getActions() != null && tagInfo.getActions().getFollow() != null) {
        final Action followAction = tagInfo.getActions().getFollow();
        // The plural form is chosen from the raw count, while the text gets the formatted count.
        // The resource string is then parsed as HTML.
        followersButton.setText(Html.fromHtml(
          followersButton.getContext().getResources().getQuantityString(
            R.plurals.follower_count, followAction.getCount(),
            CountFormatter.format(followAction.getCount())
          )
        ));

        // The listener is replaced on each bind and captures this bind's tagInfo. When no follow
        // action exists, the button keeps the text and listener from an earlier bind.
        followersButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            followListener.onFollowClick(tagInfo, v);
          }
        });
      }
    }
  }
}
