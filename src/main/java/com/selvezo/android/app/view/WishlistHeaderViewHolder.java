/*
 * Renders a wishlist header from a UserWishListHDRVM: the wish count and total price each appear
 * as a large bold number above a label. Share buttons are shown only on the signed-in user's own
 * list. Instances come from create, which inflates view_header_wishlist. The share buttons are
 * wired once in the constructor and read the user field at click time, so they always use the user
 * from the latest bind.
 */
package com.selvezo.android.app.view;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.UserWishListHDRVM;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.stat.WishStat;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.view.cell.BaseViewHolder;

public class WishlistHeaderViewHolder extends BaseViewHolder<UserWishListHDRVM> {

    public interface WishlistShareListener {

        void onFacebookShare(NormalUser user);

        void onTwitterShare(NormalUser user);

        void onMailShare(NormalUser user);

        void onMessageShare(NormalUser user);

    }

    private final TextView wishCountView;
    private final TextView wishPriceView;
    private final ViewGroup buttonsLayout;

    /**
     * Set by bind; share clicks made before the first bind pass null to the listener.
     */
    private NormalUser user;

    /**
     * Private, so construction goes through create; the share buttons are looked up and wired here
     * once rather than on every bind.
     */
    private WishlistHeaderViewHolder(View v, final WishlistShareListener listener) {
        super(v);
        wishCountView = (TextView) v.findViewById(R.id.wishCountTextView);
        wishPriceView = (TextView) v.findViewById(R.id.wishPriceTextView);
        bindShareButtons(v, listener);
        buttonsLayout = (ViewGroup) v.findViewById(R.id.layout_buttons);
    }

    private void bindShareButtons(final View v, final WishlistShareListener listener) {
        Button fbShareButton = (Button) v.findViewById(R.id.achievementShareFacebookButton);
        Button tweetShareButton = (Button) v.findViewById(R.id.achievementShareTwitterButton);
        ImageButton mailShareButton = (ImageButton) v.findViewById(R.id.achievementShareMailButton);
        ImageButton messageShareButton = (ImageButton) v.findViewById(R.id.achievementShareMessageButton);

        fbShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFacebookShare(user);
            }
        });

        tweetShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTwitterShare(user);
            }
        });

        mailShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMailShare(user);
            }
        });

        messageShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageShare(user);
            }
        });
    }

    public static WishlistHeaderViewHolder create(LayoutInflater inflater, ViewGroup parent, WishlistShareListener listener) {
        View v = inflater.inflate(R.layout.view_header_wishlist, parent, false);

        return new WishlistHeaderViewHolder(v, listener);
    }

    @Override
    public void bind(UserWishListHDRVM data) {
        this.user = data.getValue();

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(2f);

        // Stats, the wish stat and its price are read without null checks, so the view model's
        // user must carry all of them.
        WishStat wishStat = user.getStats().getWish();

        int wishCount = wishStat.getCount();

        // This plural has no format argument; the count only chooses the singular or plural
        // wording.
        String wishStr = wishCountView.getResources().getQuantityString(R.plurals.wish_count_noargs, wishCount);

        // The spans are set while the builder holds only the formatted count, so bold and double
        // size apply to the number. The newline and the label are appended afterwards onto the
        // next line.
        SpannableStringBuilder wishHeader = new SpannableStringBuilder(CountFormatter.format(wishCount));

        wishHeader.setSpan(boldSpan, 0, wishHeader.length(), 0);
        wishHeader.setSpan(largeSizeSpan, 0, wishHeader.length(), 0);
        wishHeader.append("\n").append(wishStr);

        wishCountView.setText(wishHeader);

        String formattedPrice = CountFormatter.format(wishStat.getPrice().getValue());

        // The dollar sign is fixed rather than taken from the price, and it falls inside the bold,
        // double-size spans together with the number.
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder("$").append(formattedPrice);
        priceBuilder.setSpan(boldSpan, 0, priceBuilder.length(), 0);
        priceBuilder.setSpan(largeSizeSpan, 0, priceBuilder.length(), 0);
        priceBuilder.append("\n").append(wishPriceView.getContext().getString(R.string.worth));

        wishPriceView.setText(priceBuilder);

        // The share buttons appear only on the owner's own wishlist.
        if (SessionManager.getInstance().isCurrentUser(user)) {
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }
    }
}
