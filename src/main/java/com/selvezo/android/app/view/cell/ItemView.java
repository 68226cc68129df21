/*
 * Fills a product row from a Tip2 and its Link: image, garment title, price with an out-of-stock
 * note, shop name, brand and a sponsored label. It holds view references without being a holder.
 * The constructor wires both the buy button and the surrounding buy layout to onTipClick, which
 * reads the tip field that bind sets.
 */
package com.selvezo.android.app.view.cell;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Price2;
import com.selvezo.android.app.model.Shop;
import com.selvezo.android.app.model.Tip2;

public class ItemView {

    public interface ItemViewListener {
        void onTipClick(Tip2 tip);
    }

    private final ImageView tipImageView;
    private final Button buyButton;
    private final TextView titleView;
    private final TextView shopNameView;
    private final ViewGroup buyLayout;
    private final TextView priceView;
    private final TextView brandView;

    /**
     * Indexed by the garment type's ordinal, so the garment_short array must follow the enum's
     * declaration order and have an entry for every constant.
     */
    private final String[] garmentTypes;

    /**
     * Both backgrounds are loaded once here and swapped in bind according to stock status.
     */
    private final Drawable buttonBackground;
    private final Drawable outOfStockBackground;
    private final CharSequence outOfStockSuffix;
    private final ColorStateList buttonTextColors;

    private final TextView sponsoredView;

    private Tip2 tip;

    public ItemView(View v, final ItemViewListener listener) {
        this.tipImageView = (ImageView) v.findViewById(R.id.tipImageView);
        this.buyButton = (Button) v.findViewById(R.id.buyButton);
        this.titleView = (TextView) v.findViewById(R.id.tipTitleTextView);
        this.shopNameView = (TextView) v.findViewById(R.id.tipShopNameTextView);
        this.buyLayout = (ViewGroup) v.findViewById(R.id.buyLayout);
        this.priceView = (TextView) v.findViewById(R.id.priceTextView);
        this.brandView = (TextView) v.findViewById(R.id.brandTextView);

        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipClick(tip);
            }
        });

        this.buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipClick(tip);
            }
        });

        this.buttonBackground = ContextCompat.getDrawable(v.getContext(), R.drawable.selector_button);
        this.outOfStockBackground = ContextCompat.getDrawable(v.getContext(), R.drawable.buy_button_out_of_stock);
        this.outOfStockSuffix = v.getResources().getText(R.string.out_of_stock_suffix);
        this.buttonTextColors = this.buyButton.getTextColors();

        this.garmentTypes = v.getResources().getStringArray(R.array.garment_short);
        this.sponsoredView = (TextView) v.findViewById(R.id.sponsoredTextView);
    }

    public void bind(Tip2 tip2) {
        this.tip = tip2;
        Link link = tip2.getLink();

        // With no link, no view is updated, so each keeps what the previous bind set.
        if (link != null) {
            sponsoredView.setVisibility(link.isSponsored() ? View.VISIBLE : View.GONE);

            Ion
                    .with(tipImageView)
                    .placeholder(R.drawable.placeholder_bkp)
                    .error(R.drawable.placeholder_tag)
                    .resizeWidth(110).load(link.getImageUrl());

            titleView.setText(garmentTypes[tip2.getGarmentType().ordinal()].toUpperCase());

            SpannableStringBuilder priceFormat = new SpannableStringBuilder();

            Price2 price = link.getPrice();

            // A null or empty formatted price leaves the builder empty, so an out-of-stock tip
            // then shows only the suffix.
            if (!TextUtils.isEmpty(price.getFormatted())){
                priceFormat.append(price.getFormatted());
            }

            if (tip2.getStatus() == Tip2.Status.OUT_OF_STOCK) {
                buyButton.setBackground(outOfStockBackground);

                // The suffix is shrunk to 90% starting where the price ends; a price of length 3
                // gives a span from index 3 to the end. SPAN_EXCLUSIVE_INCLUSIVE extends the span
                // over text appended at its end.
                int outOfStockStart = priceFormat.length();
                priceFormat.append(outOfStockSuffix);
                priceFormat.setSpan(new RelativeSizeSpan(0.9f), outOfStockStart, priceFormat.length(),
                        SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                // Out of stock uses a fixed grey (164, 164, 164) text color on the buy button.
                buyButton.setTextColor(Color.argb(255, 164, 164, 164));
            } else {
                buyButton.setBackground(buttonBackground);
                buyButton.setTextColor(buttonTextColors);
            }

            priceView.setText(priceFormat);

            Shop shop = link.getShop();

            if (shop != null) {
                shopNameView.setText(shop.getName());
            } else {
                shopNameView.setText(null);
            }

            String brand = link.getBrand();

            // TextUtils.isEmpty treats null and empty alike; a present brand is shown through the
            // by_brand format string.
            if (TextUtils.isEmpty(brand)) {
                brandView.setVisibility(View.GONE);
            } else {
                brandView.setVisibility(View.VISIBLE);
                brandView.setText(brandView.getResources().getString(R.string.by_brand, brand));
            }
        }
    }
}
