/*
 * This editable card shows a tip suggestion: picture, brand and price fields, a currency label, a
 * cancel button and an overlay. bind stores the suggestion and listener, resets priceIndex,
 * rewires the clicks and refreshes picture, price and brand. Tapping the currency label advances
 * priceIndex, cycling the label through the suggestion's prices. buildTip reads the edited fields
 * back into a Tip2 holding a Link and a Price2. Cancel rebinds to the empty state and then calls
 * onClear.
 */
package com.selvezo.android.app.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Price;
import com.selvezo.android.app.model.Price2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.TipImage;
import com.selvezo.android.app.model.TipSuggestion;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipSuggestionView extends LinearLayout {

  /**
   * An unknown currency code maps to null.
   */
  private static final Map<String, Integer> currencyLabels;
  static {
    Map<String, Integer> tmp = new HashMap<>();
    tmp.put("USD", R.string.currency_USD);
    tmp.put("GBP", R.string.currency_GBP);
    tmp.put("EUR", R.string.currency_EUR);
    currencyLabels = Collections.unmodifiableMap(tmp);
  }

  private String imageUrl;
  /**
   * This is reset to 0 by bind, incremented on each currency tap, and always used modulo the
   * number of prices.
   */
  private int priceIndex;
  private TipSuggestion suggestion;
  private SuggestionListener listener;

  private ImageView pictureView;
  private EditText brandEdit;
  private EditText priceEdit;
  private TextView currencyView;
  private ImageButton cancelButton;
  private RelativeLayout linkContainer;
  private View overlay;

  /**
   * The URL is stored so buildTip sends it, and the picture is reloaded at once.
   */
  public void setImageUrl(final String imageUrl) {
    this.imageUrl = imageUrl;
    loadImage();
  }

  private View loadingView;

  /**
   * INVISIBLE hides the indicator but keeps its layout space.
   */
  public void setLoading(final boolean isVisible) {
    loadingView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
  }

  public TipSuggestionView(final Context context) {
    super(context);
    init(context);
  }

  public TipSuggestionView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * findViews must run before anything touches the child views. bind(null, null) then puts the
   * card into its empty state with the overlay shown.
   */
  private void init(final Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.view_tip_suggestion, this);
    findViews();

    brandEdit.setHint(Html.fromHtml(getContext().getString(R.string.hint_brand_tip)));

    bind(null, null);
  }

  void findViews() {
    linkContainer = (RelativeLayout) findViewById(R.id.link);
    pictureView = (ImageView) findViewById(R.id.linkPicture);
    priceEdit = (EditText) findViewById(R.id.linkPrice);
    brandEdit = (EditText) findViewById(R.id.linkBrand);
    currencyView = (TextView) findViewById(R.id.linkCurrency);
    cancelButton = (ImageButton) findViewById(R.id.buttonCancel);
    overlay = findViewById(R.id.overlay);
    loadingView = findViewById(R.id.loading);
  }

  /**
   * Besides the picture, this also refreshes the currency label; a null suggestion passes an empty
   * list, which clears the picture.
   */
  private void refreshImages() {
    if (suggestion != null) {
      setImage(suggestion.getImg_list());
      refreshCurrency();
    } else {
      setImage(new ArrayList<TipImage>());
      refreshCurrency();
    }
  }

  private void refreshBrand() {
    if (suggestion != null) {
      String brand = suggestion.getBrand();
      // A brand of null or the string "false" counts as no brand, and the field keeps its previous
      // text.
      if (suggestion.getBrand() != null && !suggestion.getBrand().equals("false")) {
        brandEdit.setText(brand);
      }
    } else {
      brandEdit.setText("");
    }
  }

  private void setImage(List<TipImage> images) {
    // Only the first image is used; its URL replaces imageUrl, so buildTip sends it.
    if (images != null && images.size() > 0) {
      imageUrl = images.get(0).getUrl();
      loadImage();

    } else {
      pictureView.setImageDrawable(null);
    }
  }

  private void loadImage() {
    // Clearing first keeps the old image from showing while the new one loads.
    pictureView.setImageDrawable(null);
    Ion.with(pictureView).placeholder(R.drawable.placeholder_bkp).centerCrop()
            .load(imageUrl);
  }

  private void refreshPrice() {
    if (suggestion != null) {
      List<Price> prices = suggestion.getPrice();
      if (prices != null && prices.size() > 0) {
        Price price = prices.get(0);
        // The field always shows the first price, while the currency label follows priceIndex; the
        // two match only while the index is a multiple of the list size.
        priceEdit.setText(String.valueOf(price.getPrice()));
      }
    } else {
      priceEdit.setText("");
    }
  }

  private void refreshCurrency() {
    if (suggestion != null) {
      List<Price> prices = suggestion.getPrice();
      if (prices != null && prices.size() > 0) {
        // With 2 prices and priceIndex 3, the second price is used.
        Price price = prices.get(priceIndex % prices.size());

        if (price != null && currencyView != null) {
          try{
            // For an unknown code the map returns null, and unboxing it to setText(int) throws.
            // The catch path then clears the label and logs the code.
            currencyView.setText(currencyLabels.get(price.getCurrency()));
          }catch (Exception ex){
              currencyView.setText("");
              Analytics.logInfo("Price: " + price.getCurrency());
          }

        }
      }
    } else {
      currencyView.setText("");
    }
  }

  private class NextPriceListener implements OnClickListener {

    @Override
    public void onClick(final View view) {
      priceIndex++;
      // This reloads the first image and the cycled currency label; the price field is left
      // unchanged.
      refreshImages();
    }
  }

  private class ImageClickListener implements OnClickListener {

    @Override
    public void onClick(final View view) {
      if (listener != null) {
        listener.onClick(view);
      }
    }
  }

  /**
   * Without a suggestion, this returns a Tip2 that has no link.
   */
  public Tip2 buildTip() {
    Tip2 tip = new Tip2();
    if (suggestion != null) {
      Link link = new Link();
      tip.setLink(link);

      link.setUrl(suggestion.getCanonical_url());
      link.setImageUrl(imageUrl);
      link.setBrand(brandEdit.getText().toString());

      List<Price> prices = suggestion.getPrice();
      if (prices != null && prices.size() > 0) {
        Price2 price = new Price2();
        // An empty or non-numeric price field leaves the link without a price; the fraction
        // is dropped, e.g. "12.9" becomes 12.
        try {
          price.setValue((int) Double.valueOf(priceEdit.getText().toString()).doubleValue());
        } catch (NumberFormatException ex) {
          return tip;
        }
        // The currency shown next to the price (the currency label cycles through the prices).
        price.setCurrency(prices.get(priceIndex % prices.size()).getCurrency());
        // The formatted text joins the raw field text with the label, e.g. "12.9" followed by the
        // currency label.
        price.setFormatted(priceEdit.getText().toString() + currencyView.getText().toString());

        link.setPrice(price);
      }
    }

    return tip;
  }

  /**
   * A null listener makes picture taps and cancel do nothing beyond clearing.
   */
  public void bind(TipSuggestion suggestion, SuggestionListener listener) {
    this.listener = listener;
    this.suggestion = suggestion;
    this.priceIndex = 0;

    // re-bind onclicks if we have a suggestion
    if (suggestion != null) {
      pictureView.setOnClickListener(new ImageClickListener());
      currencyView.setOnClickListener(new NextPriceListener());

      cancelButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // The card is cleared first, which nulls the listener field. The check below reads the
          // captured parameter, so the original listener still gets onClear.
          TipSuggestionView.this.bind(null, null);
          if (listener != null) {
            listener.onClear(view);
          }
        }
      });
      cancelButton.setVisibility(View.VISIBLE);
    } else {
      cancelButton.setVisibility(View.INVISIBLE);
    }

    refreshImages();
    refreshPrice();
    refreshBrand();

    // The overlay covers the empty card, and its taps go to this view's own click handling through
    // performClick.
    overlay.setVisibility(this.suggestion == null ? View.VISIBLE : View.INVISIBLE);
    overlay.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        TipSuggestionView.this.performClick();
      }
    });
  }

  public interface SuggestionListener {

    void onClick(View view);

    void onClear(View view);
  }
}
