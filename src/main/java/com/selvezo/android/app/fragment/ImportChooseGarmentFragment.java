/*
 * Shows a sheet that lists every Garment2.Type in alphabetical order of toString and reports the
 * tapped type to the hosting activity. onCreateView inflates the layout and fills the list, and
 * onStart runs the slide_up animation on the root view. onActivityCreated binds the activity as
 * the GarmentSelectionListener and applies the minimum height set beforehand. It also forwards
 * touch-downs on the drag view to the optional DragListener. Each row shows a localized sentence
 * built around the type's short name.
 */
package com.selvezo.android.app.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Garment2.Type;
import com.selvezo.android.app.util.LockableScrollViewWithListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImportChooseGarmentFragment extends BaseFragment {

    private List<Type> garmentTypes;
    private ListView list;
    private GarmentSelectionListener listener;
    private LockableScrollViewWithListener.DragListener scrollListener;
    private View rootView;
    private int minHeight;
    private View dragView;

    public interface GarmentSelectionListener {
        void onGarmentSelected(Type type);
    }

    /**
     * Can be set at any time, because the touch handler reads this field on every event; while it
     * is null, no drag start is reported.
     */
    public void setScrollListener(LockableScrollViewWithListener.DragListener listener) {
        scrollListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_garment, container, false);
        if (rootView!=null) {
            list = (ListView) rootView.findViewById(android.R.id.list);
            dragView = rootView.findViewById(R.id.dragView);
            
            setupList();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        rootView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hosting activity must implement GarmentSelectionListener, otherwise this cast throws
        // ClassCastException.
        listener = (GarmentSelectionListener) getActivity();

        // minHeight must be set through setMinHeight before this point; a later call changes only
        // the field, not the view.
        rootView.setMinimumHeight(minHeight);
        
        dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN && scrollListener!=null) {
                    scrollListener.onDragStart();
                }
                // Returning false leaves the touch unconsumed, so the drag view's normal touch
                // handling still receives it.
                return false;
            }
        });
    }

    private void setupList() {
        // content
        garmentTypes = buildGarmentTypes();

        GarmentAdapter adapter = new GarmentAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new GarmentClickListener());
    }

    /**
     * Sorting by toString instead of declaration order means list positions no longer match
     * ordinals. This is why the adapter looks up names by each item's ordinal rather than by its
     * position.
     */
    private static List<Type> buildGarmentTypes() {
        List<Type> tempList = new ArrayList();
        Collections.addAll(tempList, Type.values());

        Collections.sort(tempList, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareTypes((Type)lhs, (Type)rhs);
			}
			
			public int compareTypes(Type lhs, Type rhs) {
				return lhs.toString().compareTo(rhs.toString());
			}
		});

        return tempList;
    }

    // ---------------------------------------------------------------------------------------------
    // listener
    // ---------------------------------------------------------------------------------------------
    private class GarmentClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item itself is forwarded rather than its position, so the sorted order doesn't
            // matter to the listener.
            final Type item = (Type) parent.getItemAtPosition(position);
            if (listener!=null) {
                listener.onGarmentSelected(item);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // adapter
    // ---------------------------------------------------------------------------------------------
    
    private class GarmentAdapter extends ArrayAdapter<Type> {

        /**
         * Indexed by Type ordinal, so the garment_short array needs an entry for every Type value.
         */
        private final String[] shortNames;

        public GarmentAdapter() {
            super(getActivity(), 0, garmentTypes);
            shortNames = getActivity().getResources().getStringArray(R.array.garment_short);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView==null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = (TextView) inflater.inflate(R.layout.view_cell_autocomplete_garment, null); // null=>no parent!
            } else {
                view = (TextView) convertView;
            }

            // The short name is wrapped in strong tags with a leading space and inserted into the
            // wheretogetthis string. Then only the first character of the result is upper-cased,
            // for example a leading "w" becomes "W", and the whole text is parsed as HTML.
            final String description = getString(R.string.wheretogetthis,
                    "<strong> "+shortNames[this.getItem(position).ordinal()]+"</strong>");

            String text1 = description.substring(0,1);
            String text2 = description.substring(1);
        
            view.setText(Html.fromHtml(text1.toUpperCase()+text2));

            return view;
        }
    }

    public void setMinHeight(int height) {
        minHeight = height;
    }

}
