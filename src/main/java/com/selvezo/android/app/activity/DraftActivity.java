/*
 * Shows the upload queue's pending looks as a swipeable list of drafts and lets the user drop
 * them. BaseActivity delivers queue snapshots through onQueueChanged, which refills the shared
 * drafts list, tells the adapter to redraw, and switches between the list and the empty view.
 * Deleting a draft, whether by a row's undo button or by swiping it away, removes the look from
 * the upload service's pending list, asks the service to process the queue, and then pushes the
 * service's pending list back through onQueueChanged. Selecting any options item also asks the
 * service to process the queue.
 */
package com.selvezo.android.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.swipelistview.SwipeListView;
import com.swipelistview.SwipeListViewListener;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.util.DisplayUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftActivity extends BaseActivity {
    /**
     * Backing list for the adapter: ArrayAdapter is built over this same instance, so refilling it
     * in place and calling notifyDataSetChanged is how new queue contents reach the screen. It is
     * final so that shared reference is never replaced.
     */
    private final ArrayList<LookToUpload> drafts = new ArrayList<>();
    private DraftAdapter adapter;
    private SwipeListView listView;
    private TextView emptyView;
    private View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViews must run before setUpList, which uses listView, and both must run before any
        // onQueueChanged call, which uses adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        setScreenTitle(getString(R.string.drafts));
        this.findViews();
        this.setUpList();
        this.emptyView.setText(getString(R.string.no_looks_to_upload));
    }

    /**
     * Builds the adapter over drafts and attaches it with a swipe listener.
     */
    private void setUpList() {
        this.adapter = new DraftAdapter(this, this.drafts);
        LayoutInflater inflater = this.getLayoutInflater();
        View header = inflater.inflate(R.layout.view_header_swipe, this.listView, false);
        // The header is added before setAdapter, the order ListView required on older platform
        // versions.
        this.listView.addHeaderView(header);
        this.listView.setAdapter(this.adapter);
        this.listView.setSwipeListViewListener(new SwipeListener());
    }

    /**
     * Binds the list, loading and empty views that the show methods toggle.
     */
    private void findViews() {
        this.listView = (SwipeListView)this.findViewById(R.id.listView);
        this.loadingLayout = this.findViewById(R.id.loading_layout);
        this.emptyView = (TextView)this.findViewById(R.id.empty);
    }

    @Override
    public String getScreenName() {
        return "drafts";
    }

    @Override
    public void onQueueChanged(List<LookToUpload> queue) {
        super.onQueueChanged(queue);
        this.drafts.clear();
        this.drafts.addAll(queue);
        this.adapter.notifyDataSetChanged();
        if(this.drafts.size() > 0) {
            this.showList();
        } else {
            this.showEmptyView();
        }

    }

    @Override
    public void onUnreadCountChanged(int unread) {
        super.onUnreadCountChanged(unread);
    }

    /**
     * Does nothing when the upload service is not available or the look is null. The order
     * matters: the look leaves the pending list, processing restarts, and only then is the list
     * redrawn from the service's pending list, so the screen shows the queue after processing
     * began.
     */
    private void deleteDraft(LookToUpload look) {
        if(this.uploadService != null && look != null) {
            this.uploadService.getPendingUploads().remove(look);
            this.uploadService.processQueue();
            this.onQueueChanged(this.uploadService.getPendingUploads());
        }

    }

    /**
     * Looks up each child view once and stores the holder as the row's tag, so a recycled row is
     * rebound without repeated findViewById calls.
     */
    private ViewHolder createViewHolder(View convertView) {
        DraftActivity.ViewHolder holder = new DraftActivity.ViewHolder();
        holder.statusText = (TextView)convertView.findViewById(R.id.status);
        holder.tagsText = (TextView)convertView.findViewById(R.id.tags);
        holder.categoryText = (TextView)convertView.findViewById(R.id.category);
        holder.photoView = (ImageView)convertView.findViewById(R.id.imageView);
        holder.undoButton = (Button)convertView.findViewById(R.id.undo);
        holder.frontView = convertView.findViewById(R.id.front);
        convertView.setTag(holder);
        return holder;
    }

    private void showEmptyView() {
        this.loadingLayout.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        this.loadingLayout.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the drafts menu; every item in it is handled by onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.drafts_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item restarts queue processing when the service is available, and the event
        // is always reported as consumed.
        if(this.uploadService != null) {
            this.uploadService.processQueue();
        }

        return true;
    }

    /**
     * Adapter over the drafts list that inflates its own row layout, which is why the layout
     * resource passed to ArrayAdapter is -1.
     */
    private class DraftAdapter extends ArrayAdapter<LookToUpload> {
        private final String[] garmentNames;

        public DraftAdapter(Context context, List<LookToUpload> looks) {
            super(context, -1, looks);
            // Indexed by the look's garment type ordinal, so the array order must follow the
            // enum's declaration order; ordinal 2 reads garmentNames[2].
            this.garmentNames = context.getResources().getStringArray(R.array.garment);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DraftActivity.ViewHolder holder;
            if(convertView == null) {
                convertView = DraftActivity.this.getLayoutInflater().inflate(R.layout.view_cell_draft, null);
                holder = DraftActivity.this.createViewHolder(convertView);
            } else {
                holder = (DraftActivity.ViewHolder)convertView.getTag();
            }

            this.bindDraft(this.getItem(position), holder);
            return convertView;
        }

        /**
         * Rebinds every field on each call, since a recycled row still carries the previous look's
         * values.
         */
        private void bindDraft(final LookToUpload upload, DraftActivity.ViewHolder holder) {
            // The listener is replaced on every bind so a recycled row's undo button deletes the
            // look now shown, not the one it held before.
            holder.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DraftActivity.this.deleteDraft(upload);
                }
            });
            holder.categoryText.setText(DraftActivity.this.getString(R.string.wheretogetthis, new Object[]{this.garmentNames[upload.getGarmentType().ordinal()]}));
            // getDate is read as epoch milliseconds by the Date constructor and shown in the
            // default locale's date format.
            holder.tagsText.setText(DateFormat.getDateInstance().format(new Date(upload.getDate())));
            holder.statusText.setText(DraftActivity.this.getString(upload.getUploadStatus().getResId()));
            // The photo is fetched square, 120dp on each side converted to pixels, and
            // center-cropped to fill the thumbnail.
            int dimensionPixelSize = (int)DisplayUtils.dpToPx(120.0F, this.getContext());
            Ion.with(holder.photoView).resize(dimensionPixelSize, dimensionPixelSize).centerCrop().load(upload.getPhotoPath());
            // White is set explicitly in the other branch so a recycled row does not keep the grey
            // of a look that will never upload.
            if(upload.willNeverUpload()) {
                holder.frontView.setBackgroundColor(DraftActivity.this.getResources().getColor(R.color.grey_notif_read));
            } else {
                holder.frontView.setBackgroundColor(Color.WHITE);
            }

        }
    }

    /**
     * Only onChangeSwipeMode and onDismiss have behaviour; the other callbacks are left empty.
     */
    private class SwipeListener implements SwipeListViewListener {
        private SwipeListener() {
        }

        @Override
        public void onChoiceEnded() {
        }

        @Override
        public void onClickFrontView(int position) {
        }

        @Override
        public void onClickBackView(int position) {
        }

        @Override
        public void onOpened(int position, boolean toRight) {
        }

        @Override
        public void onClosed(int position, boolean toRight) {
        }

        @Override
        public int onChangeSwipeMode(int position) {
            // Every row uses the list's default swipe mode.
            return SwipeListView.SWIPE_MODE_DEFAULT;
        }

        @Override
        public void onListChanged() {
        }

        @Override
        public void onChoiceStarted() {
        }

        @Override
        public void onMove(int position, float offset) {
        }

        @Override
        public void onStartOpen(int position, int visibility, boolean topNotBottom) {
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // A row swiped away drops its look from the queue, like its undo button.
            for (int position : reverseSortedPositions) {
                DraftActivity.this.deleteDraft(DraftActivity.this.adapter.getItem(position));
            }
        }

        @Override
        public void onStartClose(int position, boolean topNotBottom) {
        }

        @Override
        public void onChoiceChanged(int position, boolean topNotBottom) {
        }

        @Override
        public void onFirstListItem() {
        }

        @Override
        public void onLastListItem() {
        }
    }

    /**
     * Caches a draft row's child views; filled by createViewHolder and read back in getView.
     */
    private class ViewHolder {
        public TextView statusText;
        private TextView tagsText;
        private TextView categoryText;
        private ImageView photoView;
        private Button undoButton;
        private View frontView;

        private ViewHolder() {
        }
    }
}
