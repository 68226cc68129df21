/*
 * Shows a checklist of a look's garments so the user can pick the ones they want, optionally
 * followed by rows for garment types the look lacks. The look comes from setLook or, after
 * recreation, from the BundleCache entry written in onSaveInstanceState. onCreateDialog then
 * derives the garment names and missing types, and onCreateView builds the list and pre-checks
 * rows through restoreSelection. GarmentAdapter serves the look's garments first and the missing
 * types after them, so a position below the garment count always means a garment. Validating
 * updates each garment's want flag and count locally, hands the chosen type codes to the listener,
 * and dismisses.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Garment2.Type;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WantDialog extends DialogFragment {

    private ListView listView;
    private Look2 look;
    private String[] garmentNames;
    private WantDialogListener listener;
    /**
     * Every Type value used by no garment of the look, in enum order; filled in onCreateDialog and
     * indexed by list position minus the garment count.
     */
    private final ArrayList<Type> missingTypes = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Mirrors the view-more toggle; while true the adapter appends one row per missing type.
     */
    private boolean viewMore;
    /**
     * When non-null, the dialog was opened for this garment: restoreSelection flips the want state
     * of rows with its type and scrolls to them.
     */
    private Garment2 garment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a cached bundle is returned, look and garment are replaced by the values
        // onSaveInstanceState stored under the same fixed key.
        Bundle bundle = BundleCache.getInstance().getBundleIfProvided("WANT_DIALOG_FRAGMENT", savedInstanceState);
        if (bundle != null) {
            look = bundle.getParcelable("EXTRA_LOOK");
            garment = bundle.getParcelable("EXTRA_GARMENT");

        }

    }

    public void setLook(Look2 look2) {
        look = look2;

    }

    public void setListener(WantDialogListener listener) {
        this.listener = listener;
    }

    public void setGarment(Garment2 garment) {
        this.garment = garment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_want_choose_garments, container, false);

        // The list reads garmentNames and missingTypes, which onCreateDialog has already filled,
        // because DialogFragment creates its dialog before inflating the view.
        setupListView(view);

        final Button validateButton = (Button) view.findViewById(R.id.validateButton);
        ToggleButton viewMoreButton = (ToggleButton) view.findViewById(R.id.viewMoreToggleButton);

        validateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both getChosenTypes and saveSelection read the list's checked positions. The listener
                // is called here with no null check, so setListener must be called before the
                // dialog is shown.
                List<String> newTypes = getChosenTypes();
                saveSelection();
                listener.onGarmentsChosen(newTypes);
                dismiss();
            }

        });

        viewMoreButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling changes getCount, so notifyDataSetChanged adds or removes the
                // missing-type rows at the end while garment rows keep their positions and checks.
                viewMore = isChecked;
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both view holders index garmentNames by Type ordinal, so garment_short must list names
        // in the enum's order with at least as many entries as there are types.
        garmentNames = getResources().getStringArray(R.array.garment_short);
        // Start from every type and drop the type of each garment; a type used by two garments is
        // removed once and the second remove finds nothing.
        missingTypes.addAll(new ArrayList<>(Arrays.asList(Type.values())));
        for (Garment2 current : look.getGarments()) {
            missingTypes.remove(current.getType());
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Analytics.logDebug("WANTS_DIALOG_FRGMT", "dismiss");
        // Unlike the validate click, dismissal tolerates an unset listener.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void saveSelection() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int position = 0;
        // Garments are walked in list order so each index matches its row; missing-type rows are
        // never read here, and positions absent from the sparse array read as unchecked.
        for (Garment2 current : look.getGarments()) {
            Action want = current.getActions().getWant();
            boolean wasChecked = want.isDone();
            boolean isChecked = checked.get(position);

            want.setDone(isChecked);
            // The count moves only by the change in state: wanted with count 5 and now unchecked
            // gives 5 + 0 - 1 = 4, while an unchanged state leaves the count as it was.
            int countChange = want.getCount();
            countChange = (isChecked ? 1 : 0) + countChange;
            countChange += (wasChecked ? -1 : 0);
            want.setCount(countChange);

            position++;
        }
    }

    List<String> getChosenTypes() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        final List<String> types = new ArrayList<>();
        int size = look.getGarments().size();
        // Only true values count, since the sparse array can keep false entries for rows that were
        // unchecked.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                int position = checked.keyAt(i);
                // A garment row yields its own type as an int; a later row maps into missingTypes
                // by offset, e.g. with 3 garments position 4 gives the code of
                // missingTypes.get(1).
                types.add(String.valueOf(position < size ? look.getGarments().get(position).getTypeAsInt() : missingTypes.get(position - size).getCode()));

            }
        }
        return types;
    }

    void setupListView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new GarmentAdapter();
        listView.setAdapter(adapter);
        // Checks are applied only after the adapter is attached, so setItemChecked targets the
        // rows it serves.
        restoreSelection();
    }

    void restoreSelection() {
        if (garment == null) {
            int total = look.getGarments().size();
            int wantedCount = 0;

            for (Garment2 current : look.getGarments()) {
                if (current.getActions().getWant().isDone()) {
                    wantedCount++;
                }
            }

            // Check everything when none or all garments are wanted, otherwise mirror the current wants
            if (wantedCount == 0 || wantedCount == total) {
                for (int i = 0; i < total; i++) {
                    listView.setItemChecked(i, true);
                }
            } else {
                for (int i = 0; i < total; i++) {
                    Garment2 current = look.getGarments().get(i);
                    Action want = current.getActions().getWant();
                    listView.setItemChecked(i, want.isDone());
                }
            }
        } else {
            // Rows whose type matches the target garment get the opposite of their current want
            // state and are scrolled to; every other garment row mirrors its want state.
            // Missing-type rows are not touched and start unchecked.
            int position = 0;
            for (Garment2 current : look.getGarments()) {
                Action want = current.getActions().getWant();
                if (current.getType() == garment.getType()) {
                    boolean doCheck = !want.isDone();
                    listView.setItemChecked(position, doCheck);
                    listView.setSelection(position);
                } else {
                    listView.setItemChecked(position, want.isDone());
                }
                position++;
            }
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        // Both values go into the BundleCache rather than outState, and onCreate reads them back
        // under the same key.
        bundle.putParcelable("EXTRA_LOOK", look);

        bundle.putParcelable("EXTRA_GARMENT", garment);

        BundleCache.getInstance().putBundle("WANT_DIALOG_FRAGMENT", bundle);
    }

    /**
     * onGarmentsChosen receives type codes as strings in ascending row order; onDismissed fires on
     * every dismissal, including the one that follows validation.
     */
    public interface WantDialogListener {

        void onGarmentsChosen(List<String> garmentsToAsk);

        void onDismissed();

    }

    private class GarmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = look.getGarments().size();
            int missingSize = viewMore ? missingTypes.size() : 0;
            return size + missingSize;
        }

        @Override
        public Object getItem(int position) {
            int size = look.getGarments().size();
            if (position < size) {
                return look.getGarments().get(position);
            }
            // Positions past the garments index into missingTypes, which getCount only exposes
            // while viewMore is true.
            return missingTypes.get(position - size);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            // With two view types split by getItemViewType, ListView only passes back a
            // convertView of the same kind, so the tag cast matches its holder.
            if (getItemViewType(position) == 0) {
                GarmentViewHolder holder;
                if (convertView == null) {
                    holder = new GarmentViewHolder(getActivity(), parent);
                    // The holder is kept on the view's tag so a recycled row gets its TextViews
                    // back without new lookups.
                    holder.itemView.setTag(holder);
                } else {
                    holder = (GarmentViewHolder) convertView.getTag();
                }
                holder.bind((Garment2) getItem(position), false);
                result = holder.itemView;
            } else {
                NewGarmentViewHolder holder;
                if (convertView == null) {
                    holder = new NewGarmentViewHolder(getActivity(), parent);
                    holder.itemView.setTag(holder);
                } else {
                    holder = (NewGarmentViewHolder) convertView.getTag();
                }
                holder.bind((Type) getItem(position));
                result = holder.itemView;
            }
            return result;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Garment2 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to keep itemView; here it backs a ListView row.
     */
    private class GarmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView countView;

        public GarmentViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.view_cell_garment_select, parent, false));
            nameView = (TextView) itemView.findViewById(R.id.checkedTextView);
            countView = (TextView) itemView.findViewById(R.id.wantersCountTextView);
        }

        public void bind(Garment2 garment, boolean isSelected) {
            nameView.setText(org.apache.commons.lang.StringUtils.capitalize(garmentNames[garment.getType().ordinal()]));
            int count = garment.getActions().getWant().getCount();
            // The want count chooses the plural form, and CountFormatter's output fills the
            // placeholder.
            countView.setText(countView.getResources().getQuantityString(R.plurals.ask_count, count, com.selvezo.android.app.util.CountFormatter.format(count)));
        }
    }

    private class NewGarmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public NewGarmentViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.view_cell_new_garment_select, parent, false));
            nameView = (TextView) itemView.findViewById(R.id.checkedTextView);
        }

        public void bind(Type type) {
            nameView.setText(org.apache.commons.lang.StringUtils.capitalize(garmentNames[type.ordinal()]));
        }
    }

}
