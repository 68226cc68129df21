/*
 * Lets the user pick a garment of a look from a list. It reports that pick, together with the tip
 * and the frame flag it was opened with, to an optional OnGarmentSelectedListener. newInstance
 * packs look, tip and flag into the arguments, onCreate unpacks them, and onCreateDialog builds
 * the list, whose adapter reads the look's garments directly. After a tap the listener runs at
 * once and the dialog closes 250 ms later.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.CountFormatter;

public class GarmentChooserDialog extends DialogFragment {

  private Tip2 tip;
  private Look2 look;
  private boolean frameDisabled;
  /**
   * Short garment names indexed by garment type ordinal; they are loaded in onCreateDialog before
   * the adapter binds any rows.
   */
  private String[] garmentNames;
  private BaseAdapter adapter;

  public void setGarmentListener(OnGarmentSelectedListener garmentListener) {
    this.garmentListener = garmentListener;
  }

  /**
   * Not saved in the arguments; when it is null, a tap still closes the dialog but reports
   * nothing.
   */
  private OnGarmentSelectedListener garmentListener;

  public static GarmentChooserDialog newInstance(Look2 look,
      Tip2 tip,
      boolean frameDisabled) {
    GarmentChooserDialog dialog = new GarmentChooserDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("EXTRA_LOOK", look);
    bundle.putParcelable("EXTRA_TIP", tip);
    bundle.putBoolean("EXTRA_FRAME_DISABLED", frameDisabled);
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.look = getArguments().getParcelable("EXTRA_LOOK");
    this.tip = getArguments().getParcelable("EXTRA_TIP");
    this.frameDisabled = getArguments().getBoolean("EXTRA_FRAME_DISABLED");
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    garmentNames = getResources().getStringArray(R.array.garment_short);
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_post_tip_choose_garments, null);
    setupList(view);

    builder.setView(view);
    builder.setCancelable(true);
    Dialog dialog = builder.create();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    return dialog;
  }

  void setupList(View view) {
    final ListView listView = (ListView) view.findViewById(R.id.listView);
    // In multiple-choice mode the list toggles the tapped row's checked state on each click.
    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Taps at positions at or past the adapter's count are ignored.
        if (position < parent.getAdapter().getCount()) {
          final Garment2 garment = (Garment2) adapter.getItem(position);
          if (garmentListener != null) {
            garmentListener.onGarmentSelected(look, garment, tip, frameDisabled);
          }
          // Closing is posted on the tapped row view with a 250 ms delay instead of happening
          // inside the click handler.
          view.postDelayed(new Runnable() {
            @Override public void run() {
              GarmentChooserDialog.this.dismiss();
            }
          }, 250l);
        }
      }
    });
    adapter = new GarmentAdapter();
    listView.setAdapter(adapter);
  }
  
  private class GarmentAdapter extends BaseAdapter {

    @Override public int getCount() {
      // Reads the look's garment list on each call, so the row count follows that list; a look
      // with no garments gives an empty list.
      return look.getGarments().size();
    }

    @Override public Object getItem(int position) {
      return look.getGarments().get(position);
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      GarmentViewHolder viewHolder = null;
      // A new holder is made only when there is no row to recycle. The holder is stored in the
      // row's tag, so a recycled row gives it back.
      if (convertView == null) {
        viewHolder = new GarmentViewHolder(getActivity(), parent);
        viewHolder.itemView.setTag(viewHolder);
      } else {
        viewHolder = (GarmentViewHolder) convertView.getTag();
      }
      viewHolder.bind((Garment2) getItem(position), false);
      return viewHolder.itemView;
    }
  }

  /**
   * Only the itemView field and the constructor of this RecyclerView holder are used; the ListView
   * adapter above drives it.
   */
  private class GarmentViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView wantersCountView;

    public GarmentViewHolder(Context context, ViewGroup parent) {
      super(LayoutInflater.from(context).inflate(R.layout.view_cell_garment, parent, false));
      nameView = (TextView) itemView.findViewById(R.id.checkedTextView);
      wantersCountView = (TextView) itemView.findViewById(R.id.wantersCountTextView);
    }

    public void bind(Garment2 garment, boolean viewIsSelected) {
      // The type's enum ordinal picks the name, so the garment_short array has to list names in
      // the enum's declaration order; a type with ordinal 2 shows the third entry.
      nameView.setText(garmentNames[garment.getType().ordinal()]);
      int wantCount = garment.getActions().getWant().getCount();
      // The raw want count chooses the plural form, and its CountFormatter text fills the
      // placeholder.
      wantersCountView.setText(wantersCountView.getResources().getQuantityString(R.plurals.ask_count, wantCount, CountFormatter.format(wantCount)));
    }
  }
  
  public interface OnGarmentSelectedListener {
    void onGarmentSelected(Look2 look, Garment2 garment, Tip2 tip, boolean frameDisabled);
  }
}
