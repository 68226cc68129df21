/*
 * Shows a list of users tied to some item, such as a look's likers or a user's followers. Each
 * static start method reads the item's action or stat, then startListActivity packs its URL,
 * count, display name and list type into intent extras. onCreate reads them back and adds a
 * UserListFragment for that URL on first creation only. It then titles the screen with the count
 * through the type's plural resource. The list type also supplies the screen name, and the display
 * name goes into the analytics parameters.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.UserListFragment;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.model.stat.Stat;
import com.selvezo.android.app.util.CountFormatter;

import java.util.Map;

public class ListUsersActivity extends BaseActivity {

    /**
     * Display name of the item the list belongs to, taken from the intent; here it is used only as
     * the analytics target.
     */
    private String targetTitle;
    private ListType listType;

    
    

    /**
     * Types of list, each type points to its related strings
     */
    public static enum ListType {
        /**
         * Each constant travels between activities as its ordinal, so reordering or inserting
         * constants changes which type an already-built intent resolves to.
         */
        GARMENT_WANTERS(R.string.no_garment_wants, R.plurals.ask_count, "garment/wanters"),
        LOOK_LIKERS(R.string.look_has_no_likes, R.plurals.like_count, "look/likers"),
        TAG_FOLLOWERS(R.string.tag_has_no_followers, R.plurals.follower_count_flat, "tag/followers"),
        TIP_LIKERS(R.string.tip_has_no_likes, R.plurals.thanks_count, "tip/likers"),
        TIP_WISHERS(R.string.no_one_wished_this_product_yet, R.plurals.wish_count, "tip/wishers"),
        USER_FOLLOWERS(R.string.user_has_no_followers, R.plurals.follower_count_flat, "user/followers");


        final int emptyMessageId;
        final int countFormatId;
        final String path;

        /**
         *
         * @param emptyMessageId string resource id of the message displayed when there are no items.
         * @param countFormatId plural resource id to be used when updating the title with the count
         * @param path screen name reported for this list
         */
        ListType(int emptyMessageId, int countFormatId, String path) {
            this.emptyMessageId = emptyMessageId;
            this.countFormatId = countFormatId;
            this.path = path;
        }
    }

	@Override
	public boolean shouldLockOrientation() {
		return false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        targetTitle = getIntent().getStringExtra(EXTRA_TARGET_TITLE);
        // The type arrives as an ordinal and is looked up in values(); with no extra the default 0
        // selects the first constant, GARMENT_WANTERS.
        listType = ListType.values()[getIntent().getIntExtra(EXTRA_TYPE, 0)];
        int count = getIntent().getIntExtra(EXTRA_NUMBER, 0);
        String path = getIntent().getStringExtra(EXTRA_PATH);


        // After a restart the fragment manager restores the existing fragment, so adding it again
        // here would stack a second list in the container.
        if (savedInstanceState == null) {
        	// The fragment receives the server URL from the intent and the type's empty-list
        	// message; the enum's path is used only as the screen name.
        	UserListFragment fragment = UserListFragment.newInstance(path, listType.emptyMessageId, true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        showCount(count);
    }

    @Override
    public String getScreenName() {
        return listType.path;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        params.put("target", targetTitle);
        return params;
    }

    void showCount(int count) {
        // The count picks the plural entry and CountFormatter's text fills its placeholder, so in
        // English a count of 1 picks the singular entry while 5 picks the plural one.
        setScreenTitle(getResources().getQuantityString(listType.countFormatId, count, CountFormatter.format(count)));
    }


    private final static String EXTRA_PATH = "EXTRA_PATH";
    private final static String EXTRA_NUMBER = "EXTRA_NUMBER";
    private final static String EXTRA_TARGET_TITLE = "EXTRA_TARGET_TITLE";
    private final static String EXTRA_TYPE = "EXTRA_TYPE";

    public static void startLookLikers(Context context, Look2 look) {
        Action likeAction = look.getActions().getLike();
        startListActivity(context, likeAction.getUrl(), likeAction.getCount(), look.getId(), ListType.LOOK_LIKERS);
    }

    public static void startTagFollowers(FragmentActivity context, TagInfo2 tag) {
        Action followAction = tag.getActions().getFollow();
        startListActivity(context, followAction.getUrl(), followAction.getCount(), tag.getName(), ListType.TAG_FOLLOWERS);
    }

    public static void startTipLikers(Context context, Tip2 tip) {
        Action likeAction = tip.getActions().getLike();
        startListActivity(context, likeAction.getUrl(), likeAction.getCount(), tip.getId(), ListType.TIP_LIKERS);
    }

    public static void startTipWishers(Context context, Tip2 tip) {
        Link l = tip.getLink();
        // A tip without a link has no wish action, so nothing is started.
        if (l == null)
            return;

        Action a = l.getActions().getWish();
        startListActivity(context, a.getUrl(), a.getCount(), tip.getId(), ListType.TIP_WISHERS);
    }

    public static void startUserFollowers(Activity context, User user) {
        Stat followers = user.getStats().getFollowers();
        startListActivity(context, followers.getUrl(), followers.getCount(), user.getName(), ListType.USER_FOLLOWERS);
    }

    /**
     * The name becomes the analytics target and the number the initial title count; only the
     * type's ordinal is stored, not the enum itself.
     */
    static private void startListActivity(Context context, String path, int number, String name, ListType type) {
        Intent i = new Intent(context, ListUsersActivity.class);
        i.putExtra(EXTRA_PATH, path);
        i.putExtra(EXTRA_NUMBER, number);
        i.putExtra(EXTRA_TARGET_TITLE, name);
        i.putExtra(EXTRA_TYPE, type.ordinal());
        context.startActivity(i);
        
    }
}
