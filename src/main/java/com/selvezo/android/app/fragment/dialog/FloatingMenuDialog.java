/*
 * Shows a floating actions menu in a full-screen, undimmed, see-through dialog and moves the menu
 * onto a view of the host activity whose id is passed to newInstance. The menu expands when the
 * dialog is shown, and its place comes from the anchor's window location. If the anchor is missing
 * or not yet laid out, placement is retried from the activity's global layout callbacks. Tapping
 * the overlay closes the dialog, and each menu button starts a share intent built from the host
 * activity.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.selvezo.android.app.R;
import com.selvezo.android.app.menu.ShareIntents;
import com.selvezo.android.app.view.FloatingActionsMenu;

public class FloatingMenuDialog extends DialogFragment
    implements ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Argument key under which newInstance stores the anchor view id that onCreate reads back.
   */
  private static final String EXTRA_VIEW_ID = "EXTRA_VIEW_ID";
  private FloatingActionsMenu menu;
  private int viewId;
  private View rootView;
  private View decorView;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity's decor view is observed rather than the dialog's, because the anchor
    // lives in the activity's layout.
    decorView = activity.getWindow().getDecorView();
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCancelable(true);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // A transparent window background together with the cleared dim flag leaves the activity
    // visible around the menu.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    dialog.getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialog) {
        // menu is assigned in onCreateView, which runs before the dialog is shown, so it is set by
        // the time this fires.
        menu.expand();
      }
    });
    return dialog;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the arguments from newInstance; a dialog made with the plain constructor has none.
    viewId = getArguments().getInt(EXTRA_VIEW_ID);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fab_root, container, false);
    menu = (FloatingActionsMenu) rootView.findViewById(R.id.multiple_actions);
    setupMenuButtons(rootView);
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    // The anchor may not be laid out yet; retry on each global layout pass.
    if (!positionMenuAtAnchor()) {
      // Positioning runs again on every global layout until the listener is removed in onStop or
      // onDestroy, even after it has succeeded. A copy left from an earlier resume is removed
      // first.
      decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
  }

  @Override public void onStop() {
    super.onStop();
    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }

  /**
   * Returns true once the anchor exists and has a nonzero width, which is taken as a sign it has
   * been laid out. Otherwise it returns false and changes nothing.
   */
  boolean positionMenuAtAnchor() {
    boolean success = true;
    View anchor = this.getActivity().findViewById(viewId);
    if (anchor != null && anchor.getWidth() > 0) {
      int[] location = new int[2];
      anchor.getLocationInWindow(location);
      int x = location[0];
      // Sets y half the anchor height above its top, so an anchor with its top at 800 and a height
      // of 100 gives 750; x is the anchor's left edge.
      int y = location[1] - anchor.getHeight() / 2;
      View overlay = rootView.findViewById(R.id.overlay);
      // The overlay listener is set again on each successful pass, replacing the earlier one.
      overlay.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dismiss();
        }
      });
      menu.moveTo(x, y);
    } else {
      success = false;
    }
    return success;
  }

  private void setupMenuButtons(final View rootView) {
    // These buttons start their intents but leave the dialog open.
    rootView.findViewById(R.id.albumButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(ShareIntents.createGalleryIntent(FloatingMenuDialog.this.getActivity()));
      }
    });
    rootView.findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(ShareIntents.createCameraIntent(FloatingMenuDialog.this.getActivity()));
      }
    });
    rootView.findViewById(R.id.instagramButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(ShareIntents.createInstagramIntent(FloatingMenuDialog.this.getActivity()));
      }
    });
    rootView.findViewById(R.id.tumblrButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(ShareIntents.createTumblrIntent(FloatingMenuDialog.this.getActivity()));
      }
    });
  }

  public static FloatingMenuDialog newInstance(int viewId) {
    FloatingMenuDialog dialog = new FloatingMenuDialog();
    Bundle arguments = new Bundle();
    arguments.putInt(EXTRA_VIEW_ID, viewId);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override public void onGlobalLayout() {
    // Runs the same placement as onResume; the boolean result is not used here.
    positionMenuAtAnchor();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
