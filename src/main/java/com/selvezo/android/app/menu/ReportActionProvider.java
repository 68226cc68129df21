/*
 * Supplies a report submenu for a menu item. hasSubMenu returns true, and onPrepareSubMenu
 * rebuilds four report reasons each time the submenu opens, with this provider as the click
 * listener for each. The host sets a ReportListener and the Action being reported beforehand, and
 * a tap passes the chosen item's title and that action to the listener.
 */
package com.selvezo.android.app.menu;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.action.Action;

public class ReportActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    //region Constants

    private final static String TAG = "REPORT_ACTION_PROVIDER";

    //endregion

    //region Overriden methods

    @Override
    public View onCreateActionView() {

        TextView result = null;

        result = new TextView(mContext);
        result.setText("Report");

        // The default item view is used in the bar so that a tap opens the submenu.
        return null;
    }

    @Override
    public boolean onPerformDefaultAction(){
        // Returning true reports the default action as handled.
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);

        // Clearing first stops the items from piling up, since this runs every time the submenu is
        // shown.
        subMenu.clear();
        // Item ids 0 to 3 match their order, but the click handler does not read them; it uses the
        // title instead.
        subMenu.add(0, 0, 0, mContext.getString(R.string.sold_out)).setOnMenuItemClickListener(this);
        subMenu.add(0, 1, 1, mContext.getString(R.string.dead_link)).setOnMenuItemClickListener(this);
        subMenu.add(0, 2, 2,  mContext.getString(R.string.spam)).setOnMenuItemClickListener(this);
        subMenu.add(0, 3, 3, mContext.getString(R.string.offensive_content)).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    //endregion

    //region Listener

    public void setListener(ReportListener listener) {

        this.listener = listener;
    }

    public void setAction(Action action) {

        this.action = action;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (this.listener != null) {

            // The reason is passed as the item's title text, that is, the string resource in the
            // current locale, not an id. The action is whatever setAction last stored, or null if
            // it was never called.
            this.listener.onReportSelected(item.getTitle().toString(), this.action);
        }
        // Returns true whether or not a listener is set, so the tap is always consumed.
        return true;
    }

    //endregion

    //region Constructor

    public ReportActionProvider(Context context) {

        super(context);
        mContext = context;
    }

    //endregion

    //region Variables

    private final Context mContext;
    private ReportListener listener;
    private Action action;

    //endregion

    //region Inner classes

    public interface ReportListener {

        public void onReportSelected(String which, Action action);
    }


    //endregion
}
