/*
 * Extends the related-look card with the look's first tip: a garment-type title, a price with an
 * optional out-of-stock suffix, the shop name, a thumbnail and a buy area whose click reports that
 * tip. The parent constructor wires the image and like views, then this constructor wires the tip
 * views. bind runs the parent's binding first and then the tip binding. The thumbnail width is a
 * static that only create sets, so holders are meant to be built through create.
 */
package com.selvezo.android.app.view.cell;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.LookDetailAdapter;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Price2;
import com.selvezo.android.app.model.Shop;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.DisplayUtils;

import java.util.List;

public class RelatedViewHolder extends RelatedNoTipViewHolder {

    /**
     * Static and overwritten by every create call with 50dp converted to pixels for the current
     * display.
     */
    private static float thumbnailSize;
    public static final String TAG = BuyViewHolder.class.getName();

    private ImageView thumbnailView;
    private TextView titleView;
    private ViewGroup buyLayout;
    private Tip2 tip;
    private TextView priceView;
    private TextView brandView;
    /**
     * Read once per holder from resources and appended to the price whenever the tip is out of
     * stock.
     */
    private final CharSequence outOfStockSuffix;

    public static RelatedViewHolder create(ViewGroup parent, LookDetailAdapter.LookDetailListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_related, parent, false);
        // Recomputed on every create from the inflated view's context; all holders share the last
        // value.
        thumbnailSize = DisplayUtils.dpToPx(50f, view.getContext());
        return new RelatedViewHolder(view, listener);
    }

    private RelatedViewHolder(View itemView, LookDetailAdapter.LookDetailListener listener) {
        super(itemView, listener);
        bindViews(itemView);
        // Adds the buy click handler; the parent constructor already registered the card and like
        // listeners.
        setupListeners();
        outOfStockSuffix = itemView.getResources().getText(R.string.out_of_stock_suffix);
    }

    @Override
    public void bind(Look2 look2) {
        super.bind(look2);
        bindFirstTip(look2);
    }

    private void bindViews(View view) {
        thumbnailView = (ImageView) view.findViewById(R.id.tipImageView);
        titleView = (TextView) view.findViewById(R.id.tipTitleTextView);
        buyLayout = (ViewGroup) view.findViewById(R.id.buyLayout);
        priceView = (TextView) view.findViewById(R.id.priceTextView);
        brandView = (TextView) view.findViewById(R.id.brandTextView);
    }

    private void setupListeners() {
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tip from the latest bind that found one; before any such bind it is
                // null.
                actionListener.onTipClick(tip);
            }
        });
    }

    private void bindFirstTip(Look2 look) {
        List<Tip2> tips = look.getTop().getTips();
        // When the list is null or empty nothing is rebound, so the tip field and the tip views
        // keep their previous contents.
        if (tips != null && tips.size() > 0) {
            tip = tips.get(0);
            bindTipDetails(tip);
        }
    }

    private void bindTipDetails(Tip2 tip) {
        final String[] shortNames = titleView.getResources().getStringArray(R.array.garment_short);
        final int typeIndex = tip.getGarmentType().ordinal();
        // The garment type's ordinal indexes the short-name array, falling back to the UNKNOWN
        // entry when the array is shorter; with 5 names, ordinal 7 picks
        // shortNames[UNKNOWN.ordinal()]. The fallback needs UNKNOWN's ordinal to lie inside the
        // array.
        final String title = typeIndex < shortNames.length ?
                shortNames[typeIndex] :
                shortNames[Garment2.Type.UNKNOWN.ordinal()];
        titleView.setText(title);
        SpannableStringBuilder priceText = new SpannableStringBuilder();
        final Link link = tip.getLink();
        // Without a link, the price, brand and thumbnail keep what the last bind set.
        if (link != null) {
            Price2 price = link.getPrice();
            if (price != null) {
                priceText.append(price.getFormatted());
            }
            if (tip.getStatus() == Tip2.Status.OUT_OF_STOCK) {
                // start marks where the suffix begins: after a three-character price it is 3, so
                // only the suffix is drawn at 90% size.
                final int start = priceText.length();
                priceText.append(outOfStockSuffix);
                // SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end later would take the
                // smaller size too.
                priceText.setSpan(new RelativeSizeSpan(0.9f), start, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            priceView.setText(priceText);
            // A null shop clears the brand text.
            Shop shop = link.getShop();
            if (shop != null) {
                brandView.setText(shop.getName());
            } else {
                brandView.setText(null);
            }

            // Ion resizes the image to the 50dp width computed in create and shows placeholder_tag
            // on error.
            com.koushikdutta.ion.Ion.with(thumbnailView)
                    .error(R.drawable.placeholder_tag)
                    .resizeWidth((int) thumbnailSize)
                    .load(link.getImageUrl());
        }
    }

}
