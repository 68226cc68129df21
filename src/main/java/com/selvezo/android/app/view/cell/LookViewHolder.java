/*
 * Header of a look that binds the want toggle and wanters count, then rebuilds a vertical list of
 * tip cells. The list holds up to three top tips, followed by either an add-tip cell or a
 * view-more button. create inflates the layout and builds the holder. bind stores the look in a
 * field that bindWantSection, bindTips and the add helpers all read, so bind has to run before any
 * of them. Every child added to tipsLayout gets the same bottom margin. Clicks from the header and
 * from the child cells all go to the one LookActionListener.
 */
package com.selvezo.android.app.view.cell;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.listener.TipListener;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.TopTipsAndWants;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.model.action.LookActions;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.cell.LookHeaderViewHolder.LookHeaderClickListener;

import java.util.List;

/**
 * This is the header of a Look (Want button + Top tips).
 */
public class LookViewHolder extends BaseViewHolder<Look2> {

    /**
     * A single listener that receives the header, want, tip and add-tip callbacks. The same object
     * is passed on to the TipViewHolder and AddTipViewHolder cells built here.
     */
    public interface LookActionListener extends TipListener, LookHeaderClickListener {
        // for the want button
        void onWantersClicked();

        void onWantClicked();

        // for the tips
        void onViewMoreTipsClicked();

        void onAddTipClicked();
    }

    private Look2 look;

    private final LookActionListener listener;
    private final ToggleButton wantToggle;
    private final TextView wantersCountView;
    private final LinearLayout tipsLayout;
    private final TextView wantDescriptionView;

    /**
     * Bottom margin in pixels for every child added to tipsLayout: twice the card view margin,
     * read once in the constructor.
     */
    private int tipMarginBottom;

    private LookViewHolder(View view, final LookActionListener listener, Point imageSize) {
        super(view);

        this.listener = listener;
        wantToggle = (ToggleButton) view.findViewById(R.id.wantToggleButton);
        wantersCountView = (TextView) view.findViewById(R.id.wantersCountTextView);
        tipsLayout = (LinearLayout) view.findViewById(R.id.tipsLayout);
        wantDescriptionView = (TextView) view.findViewById(R.id.wantDescriptionTextView);
        tipMarginBottom = view.getResources().getDimensionPixelOffset(R.dimen.cardviewMargin) * 2;

        // A click anywhere on the header view is reported as onHeaderClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHeaderClick();
            }
        });
    }

    @Override
    public void bind(Look2 look) {
        this.look = look;

        bindWantSection();
        bindTips(LayoutInflater.from(tipsLayout.getContext()), tipsLayout);
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the view itself.
     */
    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent,
                                                       final LookActionListener listener, final Point imageSize) {
        View view = inflater.inflate(R.layout.fragment_garment, parent, false);
        return new LookViewHolder(view, listener, imageSize);
    }

    private void bindWantSection() {
        LookActions actions = look.getActions();
        // If the look has no actions, or no want action, the method returns without touching the
        // want views.
        if (actions != null) {
            Action action = actions.getWant();
            if (action != null) {
                wantToggle.setChecked(action.isDone());
                int count = action.getCount();
                wantersCountView.setText(CountFormatter.format(count));
                // The this_outfit string is inserted into the help_ask_too text.
                wantDescriptionView.setText(wantDescriptionView.getResources().getString(R.string.help_ask_too,
                        wantDescriptionView.getResources().getString(R.string.this_outfit)));
                // setOnClickListener replaces the previous listener, so setting it again on each
                // bind does not stack callbacks.
                wantToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onWantClicked();
                    }
                });

                wantersCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onWantersClicked();
                    }
                });

            }
        }
    }


    /**
     * The add-tip cell starts enabled only when the poster exists and is not a brand. The number
     * of tip cells is the top list size capped at 3. Example: a non-brand poster with 2 top tips
     * and a stats count of 2 gives 2 tip cells plus the add-tip cell. With 5 top tips and a stats
     * count of 12, it gives 3 tip cells and a view-more button, and no add-tip cell.
     */
    void bindTips(LayoutInflater inflater, LinearLayout tipsLayout) {
        try {
            boolean displayAddTip = false;
            User poster = look.getPoster();
            if (poster != null) {
                displayAddTip = !poster.isBrand();
            }
            boolean displayViewMore = false;
            int tipsToDisplay = 3;
            TopTipsAndWants top = look.getTop();
            // The old children are removed first, so rebinding a recycled holder does not pile
            // cells on top of earlier ones. When top is null, the layout stays empty.
            tipsLayout.removeAllViews();
            if (top != null) {
                List<Tip2> tips = top.getTips();
                if (tips != null && tips.size() > 0) {
                    Analytics.logDebug("TOP_TIPS_AND_WNT_VH", "NB OF TIP: " + tips.size());
                    tipsToDisplay = tips.size() < 3 ? tips.size() : 3;
                    // The cut-off uses the total tip count from the look's stats, not the size of
                    // the top list. When view-more is shown, it replaces the add-tip cell.
                    if (look.getStats().getTips().getCount() > 3) {
                        displayAddTip = false;
                        displayViewMore = true;
                    }
                    Analytics.logDebug("TOP_TIPS_AND_WNT_VH", "NB OF TIPS DISPLAY: " + tipsToDisplay);
                    for (int i = 0; i < tipsToDisplay; i++) {
                        addTipView(tipsLayout, tips.get(i));
                    }
                }
                // displayed at the end
                if (displayAddTip) {
                    addAddTipCell(inflater, tipsLayout);
                }
                if (displayViewMore) {
                    addViewMoreButton(inflater, tipsLayout, tipsToDisplay);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, and the layout keeps whatever cells were
            // added before the failure.
            Analytics.logInfo("error while doing the layout of top tips");
            Analytics.logException(e);
        }
    }

    private void addTipView(LinearLayout tipsLayout, Tip2 tip) {
        // A new TipViewHolder is built for each tip on every bind. It is bound after being added
        // to the layout.
        TipViewHolder tipViewHolder = new TipViewHolder(tipsLayout, listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = tipMarginBottom;
        tipsLayout.addView(tipViewHolder.itemView, params);
        tipViewHolder.bind(tip);
    }

    private void addViewMoreButton(LayoutInflater inflater, LinearLayout tipsLayout, int tipsShown) {
        View moreView = inflater.inflate(R.layout.button_view_more, tipsLayout, false);
        Button moreButton = (Button) moreView.findViewById(R.id.viewMoreButton);
        // Example: with a stats count of 12 and 3 tips shown, 9 is used both to pick the plural
        // form and as the number in the text.
        int hiddenTips = look.getStats().getTips().getCount() - tipsShown;
        moreButton.setText(itemView.getResources().getQuantityString(R.plurals.view_more_tips, hiddenTips, hiddenTips));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewMoreTipsClicked();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = tipMarginBottom;
        tipsLayout.addView(moreView, params);
    }

    private void addAddTipCell(LayoutInflater inflater, LinearLayout tipsLayout) {
        ViewGroup addTipCell = (ViewGroup) inflater.inflate(R.layout.view_cell_add_tip, tipsLayout, false);
        // The add-tip holder is given the look before its cell is added, so its text and
        // visibility are already set.
        AddTipViewHolder viewHolder = new AddTipViewHolder(addTipCell, listener);
        viewHolder.setLook(look);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = tipMarginBottom;
        tipsLayout.addView(addTipCell, params);
    }

}
