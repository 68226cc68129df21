/*
 * Shows a report popup anchored to a view, for either a tip or a look. Both methods inflate the
 * same menu and map the chosen item's id to a reason string resource. They resolve that resource
 * in the view's context and hand the text, with the item's report action, to the listener. The two
 * methods differ only in which object supplies the report action.
 */
package com.selvezo.android.app.util;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.selvezo.android.app.R;
import com.selvezo.android.app.menu.ReportActionProvider;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.action.Action;

public class ReportMenus {

    public static void showTipReportMenu(final Tip2 tip,
                                         final View targetView,
                                         final ReportActionProvider.ReportListener reportListener) {
        // The popup takes the target view's context and is anchored to that view.
        final PopupMenu popup = new PopupMenu(targetView.getContext(), targetView);
        popup.inflate(R.menu.menu_report);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int reasonStringId = -1;
                // Four menu ids map to four reason strings, and the listener receives the resolved
                // text rather than the resource id.
                switch (item.getItemId()) {
                    case R.id.menu_tip_sold_out:
                        reasonStringId = R.string.sold_out;
                        break;
                    case R.id.menu_tip_dead_link:
                        reasonStringId = R.string.dead_link;
                        break;
                    case R.id.menu_tip_spam:
                        reasonStringId = R.string.spam;
                        break;
                    case R.id.menu_tip_offensive:
                        reasonStringId = R.string.offensive_content;
                        break;
                }
                // The report action is read when an item is clicked, not when the menu is built.
                Action reportAction  = tip.getActions().getReport();
                reportListener.onReportSelected(targetView.getContext().getString(reasonStringId), reportAction);
                // Returning true tells the popup that the click was handled.
                return true;
            }
        });
        popup.show();
    }

    public static void showLookReportMenu(final Look2 look,
                                          final View targetView,
                                          final ReportActionProvider.ReportListener reportListener) {
        final PopupMenu popup = new PopupMenu(targetView.getContext(), targetView);
        popup.inflate(R.menu.menu_report);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int reasonStringId = -1;
                // The tip menu ids apply here too, since the look menu is inflated from the same
                // resource.
                switch (item.getItemId()) {
                    case R.id.menu_tip_sold_out:
                        reasonStringId = R.string.sold_out;
                        break;
                    case R.id.menu_tip_dead_link:
                        reasonStringId = R.string.dead_link;
                        break;
                    case R.id.menu_tip_spam:
                        reasonStringId = R.string.spam;
                        break;
                    case R.id.menu_tip_offensive:
                        reasonStringId = R.string.offensive_content;
                        break;
                }
                Action reportAction  = look.getActions().getReport();
                reportListener.onReportSelected(targetView.getContext().getString(reasonStringId), reportAction);
                return true;
            }
        });
        popup.show();
    }

}
