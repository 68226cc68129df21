/*
 * Turns a FeedItem into a view-holder info object that pairs a card ViewType with the look, tip or
 * tips, trigger, caption, title and subtitle the card shows. createInfo switches on the item's
 * type, casts the payload to the class that type carries, and hands it to one build method. Each
 * build method creates the info object and then calls apply helpers that fill it in. Captions come
 * from the triggers string array indexed by the type's ordinal, formatted with the HTML-escaped
 * trigger name and sometimes a count or garment names, and buildDateText then adds a styled date
 * line. An unhandled type or any exception while building yields null.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.Trigger;
import com.selvezo.android.app.model.payload.GarmentPayload;
import com.selvezo.android.app.model.payload.GarmentsPayload;
import com.selvezo.android.app.model.payload.LookPayload;
import com.selvezo.android.app.model.payload.LooksPayload;
import com.selvezo.android.app.model.payload.TipPayload;
import com.selvezo.android.app.model.payload.TipsPayload;
import com.selvezo.android.app.model.stat.Stat;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.util.DateTimeUtils;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no state: every member is static and reads only its arguments and the context's resources.
 */
public class FeedItemViewHolderFactory {

    /**
     * Returns null in two cases: a type with no case below, and any exception thrown while
     * building. Such exceptions include a payload of another class than the case casts to, an
     * empty trigger list, or a missing look or stats object. Callers must handle null. The
     * confirmation-email and ad types get info built from the item alone, with no caption or look.
     */
    public static FeedItemViewHolderInfo createInfo(Context context, FeedItem item) {
        FeedItemViewHolderInfo info = null;
        try {
            switch (item.getType()) {
                case USER_LIKED_LOOKS:
                case TAG_HAS_NEW_LOOKS:
                case BRAND_NEW_ITEMS_CATALOG:
                    info = buildLooksMosaicInfo(context, item, (LooksPayload) item.getPayload());
                    break;
                case BRAND_NEW_ITEM_CATALOG:
                    info = buildCatalogTipInfo(context, item, (LookPayload.NewLookInCatalog) item.getPayload());
                    break;
                case USER_LIKED_LOOK:
                case TAG_HAS_NEW_LOOK:
                case TRENDING_LOOK:
                case SEARCH_LOOK_PAYLOAD:
                    // These types choose their card layout from the look's own tips and garments
                    // rather than from the item type; see buildLookInfo.
                    info = buildLookInfo(context, item, (LookPayload) item.getPayload());
                    break;
                case USER_COMMENTED_LOOK:
                    info = buildTipInfo(context, item, (TipPayload) item.getPayload(), BaseViewModel.ViewType.CARD_COMMENT);
                    break;
                case TAG_HAS_NEW_TIP:
                case USER_POSTED_LINK:
                    info = buildTipInfo(context, item, (TipPayload) item.getPayload(), BaseViewModel.ViewType.CARD_LOOK_WITH_TIP_TOP);
                    break;
                case USER_POSTED_COMMENTS:
                    info = buildTipsInfo(context, item, (TipsPayload) item.getPayload(), BaseViewModel.ViewType.CARD_COMMENTS);
                    break;
                case TAG_HAS_NEW_LINKS:
                case USER_POSTED_LINKS:
                    info = buildTipsBottomInfo(context, item, (TipsPayload) item.getPayload());
                    break;
                case SPONSORED_LOOK:
                    info = buildSponsoredLookInfo(context, item, (TipPayload.SponsoredLook) item.getPayload());
                    break;
                case USER_WISHED_TIPS:
                    info = buildTipsInfo(context, item, (TipsPayload) item.getPayload(), BaseViewModel.ViewType.CARD_LOOK_WITH_TIPS_TOP);
                    break;
                case USER_WANTS_GARMENT:
                    info = buildGarmentLookInfo(context, item, (GarmentPayload) item.getPayload());
                    break;
                case USER_WANTS_GARMENTS:
                    info = buildGarmentsLookInfo(context, item, (GarmentsPayload) item.getPayload());
                    break;
                case USER_WISHED_TIP:
                    info = buildTipInfo(context, item, (TipPayload) item.getPayload(), BaseViewModel.ViewType.CARD_LOOK_WITH_TIP_TOP);
                    break;
                case CONFIRMATION_EMAIL:
                    info = new ConfirmEmailViewHolderInfo(item);
                    break;
                case AUDIENCE_NETWORK_AD:
                    info = new AudienceNetworkAdViewHolderInfo(item);
                    break;
                case ADMOB_AD:
                    info = new AdmobAdViewHolderInfo(item);
                    break;
                default:
                    // The type is only logged, and info stays null.
                    Analytics.logDebug("FEED_ITEM_FACTORY", "UNKNOWN TYPE: " + item.getType());
                    break;
            }
        } catch (Exception e) {
            // The exception does not propagate, so one failing item yields null without affecting
            // other items.
            Analytics.logError("FEED_ITEM_FACTORY", "Error procesing : " + item.getType(), e);
            info = null;
        }
        return info;
    }

    /**
     * The caption count is the number of tips in the payload, so an item carrying 3 tips formats
     * its trigger string with 3 as the second argument. applyLookInfo runs afterwards and sets the
     * title, the look and, when the look has tips, the subtitle.
     */
    private static TipsViewHolderInfo buildTipsInfo(Context context,
                                                    FeedItem item,
                                                    TipsPayload payload,
                                                    BaseViewModel.ViewType viewType) {
        TipsViewHolderInfo info = new TipsViewHolderInfo(item, payload, viewType);
        applyTriggerWithCount(context, item, info, payload.getTips().size());
        applyLookInfo(context, payload.getLook(), info);
        return info;
    }

    private static TipsViewHolderInfo buildTipsBottomInfo(Context context, FeedItem item, TipsPayload payload) {
        return buildTipsInfo(context, item, payload, BaseViewModel.ViewType.CARD_LOOK_WITH_TIPS_BOTTOM);
    }

    /**
     * The mosaic gets only a caption, trigger image and trigger; no title, subtitle or single look
     * is set. The caption count is the number of looks.
     */
    private static FeedItemViewHolderInfo buildLooksMosaicInfo(Context context, FeedItem item, LooksPayload payload) {
        FeedItemLooksMosaicViewHolderInfo info = new FeedItemLooksMosaicViewHolderInfo(item, payload.getLooks());
        applyTriggerWithCount(context, item, info, payload.getLooks().size());

        return info;
    }

    /**
     * The tip shown comes straight from the payload, not from the look's own tip list.
     */
    private static TipViewHolderInfo buildTipInfo(Context context, FeedItem item, TipPayload payload, BaseViewModel.ViewType viewType) {
        TipViewHolderInfo info = new TipViewHolderInfo(item, viewType);

        info.setTip(payload.getTip());
        applyTrigger(context, item, info);
        applyLookInfo(context, payload.getLook(), info);

        return info;
    }

    /**
     * Here an empty trigger list is tolerated and just leaves the caption unset. A null first
     * trigger, however, throws on getName or getImageUrl, and createInfo then drops the item.
     */
    private static LookViewHolderInfo buildGarmentLookInfo(Context context, FeedItem item, GarmentPayload payload) {
        LookViewHolderInfo info = new LookViewHolderInfo(item, BaseViewModel.ViewType.CARD_LOOK_WITH_WANT_BOTTOM);

        applyGarmentTrigger(context, item, payload, info);
        applyLookInfo(context, payload.getLook(), info);

        return info;
    }

    private static LookViewHolderInfo buildGarmentsLookInfo(Context context, FeedItem item, GarmentsPayload payload) {
        LookViewHolderInfo info = new LookViewHolderInfo(item, BaseViewModel.ViewType.CARD_LOOK_WITH_WANT_BOTTOM);

        applyGarmentsTrigger(context, item, payload, info);
        applyLookInfo(context, payload.getLook(), info);

        return info;
    }

    /**
     * applyLookInfo is not called here, so the official-brand subtitle is never replaced by a tip
     * count. The shown tip is the first of the look's top tips, if any.
     */
    private static TipViewHolderInfo buildCatalogTipInfo(Context context, FeedItem item, LookPayload.NewLookInCatalog payload) {
        TipViewHolderInfo info = new TipViewHolderInfo(item, BaseViewModel.ViewType.CARD_LOOK_WITH_TIP_BOTTOM);

        info.setSubtitle(context.getText(R.string.official_brand_tip));
        applyTrigger(context, item, info);
        applyLikeCount(context, payload.getLook(), info);
        applyFirstTip(payload.getLook().getTop().getTips(), info);
        info.setLook(payload.getLook());

        return info;
    }

    /**
     * Same as the catalog card, except the tip comes from the payload and buildDateText shows the
     * sponsored_date text instead of a date.
     */
    private static TipViewHolderInfo buildSponsoredLookInfo(Context context, FeedItem item, TipPayload.SponsoredLook payload) {
        TipViewHolderInfo info = new TipViewHolderInfo(item, BaseViewModel.ViewType.CARD_SPONSORED_LOOK);

        info.setSubtitle(context.getText(R.string.official_brand_tip));
        applyTrigger(context, item, info);
        applyLikeCount(context, payload.getLook(), info);
        info.setTip(payload.getTip());
        info.setLook(payload.getLook());

        return info;
    }

    /**
     * Example: top tips A (with link), B (no link) and C (with link) give a TipsViewHolderInfo
     * with [A, C] and the tips-bottom layout. Only A linked gives a TipViewHolderInfo showing A.
     * No linked tips gives the want-bottom layout if the look has garments, and the no-footer
     * layout otherwise. Garments are checked only when no tip has a link.
     */
    private static LookViewHolderInfo buildLookInfo(Context context, FeedItem item, LookPayload payload) {
        LookViewHolderInfo info;
        List<Tip2> tips = payload.getLook().getTop().getTips();
        // Only tips whose link is non-null count toward the layout choice; tips without a link are
        // never shown here.
        List<Tip2> tipsWithLink = new ArrayList<>();

        for (Tip2 tip : tips) {
            if (tip.getLink() != null) {
                tipsWithLink.add(tip);
            }
        }

        if (tipsWithLink.size() > 0) {
            if (tipsWithLink.size() > 1) {
                info = new TipsViewHolderInfo(item, tipsWithLink, BaseViewModel.ViewType.CARD_LOOK_WITH_TIPS_BOTTOM);
            } else {
                info = new TipViewHolderInfo(item, BaseViewModel.ViewType.CARD_LOOK_WITH_TIP_BOTTOM);
                // The cast is to the object constructed on the line above, which is needed because
                // info is declared as LookViewHolderInfo.
                applyFirstTip(tipsWithLink, (TipViewHolderInfo) info);
            }
        } else if(payload.getLook().getGarments().size() > 0) {
            info = new LookViewHolderInfo(item, BaseViewModel.ViewType.CARD_LOOK_WITH_WANT_BOTTOM);
        }else {
            info = new LookViewHolderInfo(item, BaseViewModel.ViewType.CARD_LOOK_NO_FOOTER);
        }

        applyTrigger(context, item, info);
        applyLookInfo(context, payload.getLook(), info);

        return info;
    }

    /**
     * Only the first trigger is used. Its name is passed through htmlEncode before Html.fromHtml,
     * so markup inside the name shows as literal text while markup in the resource string is
     * rendered.
     */
    private static void applyTrigger(Context context, FeedItem item, FeedItemViewHolderInfo info) {
        Trigger trigger = item.getTriggers().get(0);

        if (trigger != null) {
            String[] triggersTexts = context.getResources().getStringArray(R.array.triggers);
            int type = item.getType().ordinal();

            // The triggers array is indexed by the enum ordinal of the item type, so its entries
            // must stay in the same order as FeedItem.Type; types past the end of the array get no
            // caption but still get the trigger image URL and trigger.
            if (type < triggersTexts.length) {
                // For an entry such as "<b>%1$s</b> liked a look", the trigger name "A&B" is
                // encoded to "A&amp;B" and renders in bold as "A&B".
                CharSequence caption = Html.fromHtml(String.format(triggersTexts[type], TextUtils.htmlEncode(trigger.getName())));
                info.setCaption(buildDateText(context, item, caption));
            }

            info.setTriggerImageUrl(trigger.getImageUrl());
            info.setTrigger(trigger);
        }
    }

    /**
     * The title always gets the like count, but the subtitle is set only when the look has tips. A
     * subtitle set earlier therefore survives when the tip count is zero. The look is stored last.
     */
    private static void applyLookInfo(Context context, Look2 look, LookViewHolderInfo info) {
        applyLikeCount(context, look, info);
        applyTipCount(context, look, info);
        info.setLook(look);
    }

    private static void applyTipCount(Context context, Look2 look, LookViewHolderInfo info) {
        // The look must have stats with a tips entry; otherwise a NullPointerException is caught
        // by createInfo and the item is dropped.
        Stat tip = look.getStats().getTips();
        int count = tip.getCount();

        if (count > 0) {
            // The raw count selects the plural form, while CountFormatter supplies the displayed
            // number string.
            info.setSubtitle(context.getResources().getQuantityString(R.plurals.tip_count_feed, count, CountFormatter.format(count)));
        }
    }

    private static void applyGarmentTrigger(Context context, FeedItem item, GarmentPayload payload, LookViewHolderInfo info) {
        if (item.getTriggers().size() > 0) {
            Trigger trigger = item.getTriggers().get(0);
            info.setTrigger(trigger);
            String[] triggersTexts = context.getResources().getStringArray(R.array.triggers);
            int type = item.getType().ordinal();

            if (type < triggersTexts.length) {
                String format = triggersTexts[type];
                String[] garments = context.getResources().getStringArray(R.array.garment);
                // The garment type's ordinal indexes the garment string array, so that array must
                // follow the garment type enum's order. An ordinal past its end throws, and the
                // item is dropped.
                String gType = garments[payload.getGarment().getType().ordinal()];

                // The format receives two arguments: the escaped trigger name and the garment type
                // text.
                CharSequence caption = Html.fromHtml(String.format(format, TextUtils.htmlEncode(trigger.getName()), gType));
                info.setCaption(buildDateText(context, item, caption));
            }

            info.setTriggerImageUrl(trigger.getImageUrl());
        }
    }

    /**
     * The format receives three arguments: the escaped name, the full garment count and the joined
     * names. Example: five garments give count 5 and three names followed by "...", such as
     * "Shirt, Jeans, Shoes, ...".
     */
    private static void applyGarmentsTrigger(Context context, FeedItem item, GarmentsPayload payload, LookViewHolderInfo info) {
        if (item.getTriggers().size() > 0) {
            Trigger trigger = item.getTriggers().get(0);
            info.setTrigger(trigger);
            String[] triggersTexts = context.getResources().getStringArray(R.array.triggers);
            int type = item.getType().ordinal();

            if (type < triggersTexts.length) {
                String format = triggersTexts[type];
                List<Garment2> triggerGarments = payload.getGarments();
                int count = triggerGarments.size();

                String[] garmentsText = context.getResources().getStringArray(R.array.garment);
                List<String> garments = new ArrayList<>();

                // Names at most the first three garments, then an ellipsis
                for (int i = 0; i < count && i < 3; i++) {
                    garments.add(garmentsText[triggerGarments.get(i).getType().ordinal()]);
                }

                // Exactly three garments get no ellipsis; it appears only from the fourth onward.
                if (3 < count) {
                    garments.add("...");
                }

                String gType = StringUtils.join(garments, ", ");

                CharSequence caption = Html.fromHtml(String.format(format, TextUtils.htmlEncode(trigger.getName()), count, gType));
                info.setCaption(buildDateText(context, item, caption));
            }

            info.setTriggerImageUrl(trigger.getImageUrl());
        }
    }

    /**
     * Public so other code can reuse it. Unlike the tip count, the title is set even when the like
     * count is zero.
     */
    public static void applyLikeCount(Context context, Look2 look, LookViewHolderInfo info) {
        info.setTitle(formatLikeCount(context, look.getActions().getLike().getCount()));
    }

    /**
     * An empty list leaves the tip unset rather than throwing.
     */
    private static void applyFirstTip(List<Tip2> tips, TipViewHolderInfo info) {
        if (tips.size() > 0 ) {
            info.setTip(tips.get(0));
        }
    }

    private static void applyTriggerWithCount(Context context, FeedItem item, FeedItemViewHolderInfo info, int count) {
        // Same rule as applyTrigger: an empty trigger list throws and the item is dropped by
        // createInfo, while a null first trigger just leaves caption, trigger image URL and trigger unset.
        Trigger trigger = item.getTriggers().get(0);

        if (trigger != null) {
            String[] triggersTexts = context.getResources().getStringArray(R.array.triggers);
            int type = item.getType().ordinal();

            if (type < triggersTexts.length) {
                // The count goes in as the second format argument, after the escaped trigger name.
                CharSequence caption = Html.fromHtml(String.format(triggersTexts[type], TextUtils.htmlEncode(trigger.getName()), count));
                info.setCaption(buildDateText(context, item, caption));
            }

            info.setTriggerImageUrl(trigger.getImageUrl());
            info.setTrigger(trigger);
        }
    }

    // Appends the item's date on a new line, styled with R.style.date
    private static SpannableStringBuilder buildDateText(Context context,
                                                  FeedItem item,
                                                  CharSequence source) {
        SpannableStringBuilder caption = new SpannableStringBuilder(source);

        caption.append("\n");

        String formatDate;
        if(item.getType() != FeedItem.Type.SPONSORED_LOOK){
            // Non-sponsored items show their own date formatted with slashes.
            formatDate = new DateTimeUtils(context).formatDateSlashes(DateTimeUtils.parseIsoDateOrNow(item.getDate()));
        } else {
            formatDate = context.getString(R.string.sponsored_date);
        }
        caption.append(formatDate);
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.date);

        // The span starts at the newline, because the source length is the newline's index, and
        // ends at the end of the builder. Example: a 20-character source and a 10-character date
        // give the span 20 to 31, which is the builder's full length.
        int start = source.length();
        int end = start + formatDate.length() + 1;
        // A flags value of 0 sets no inclusive or exclusive span flags.
        caption.setSpan(span, start, end, 0);

        return caption;
    }


    public static String formatLikeCount(Context context, int count) {
        // The count picks the plural form (for example "one" for 1), while CountFormatter produces
        // the number text inserted into it.
        return context.getResources().getQuantityString(R.plurals.like_count, count, CountFormatter.format(count));
    }
}
