/*
 * Lists the download URLs held by the DownloadManager singleton and shows each one's progress in
 * its own row. onCreateView builds an ItemAdapter with a single row type and fills it with a copy
 * of the manager's URL holders. When the adapter calls subscribe on a row holder, the holder
 * registers itself as the manager's progress listener for its URL and records itself in
 * pendingCallbacks. onDetach reverses both steps, and onDestroyView unregisters whatever is still
 * recorded. Each progress callback either redraws the row's fill and percentage or, once the
 * download has finished, removes the row.
 */
package com.dalrivo.express.downloading;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.model.progress.DownloadManager;
import com.dalrivo.express.model.progress.ProgressResponseBody;
import com.dalrivo.express.model.progress.UrlHolder;
import com.dalrivo.humblr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends Fragment {
    /**
     * Keyed by URL, so a later put for the same URL replaces the earlier listener in this map.
     */
    private HashMap<String, ProgressResponseBody.ProgressListener> pendingCallbacks = new HashMap<>();
    private ItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = ItemAdapter.newBuilder()
                .addItemType(UrlHolder.class,R.layout.item_download,this::createViewHolder)
                .build();
        recyclerView.setAdapter(adapter);
        // The view shows a snapshot of the holders the manager has now, so holders the manager
        // gains later do not appear in this list.
        showDownloads(new ArrayList<>(DownloadManager.getInstance().getUrlHolders()));
        return view;
    }

    private BaseViewHolder createViewHolder(View view){
        return new DownloadViewHolder(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters every row that subscribed and was not detached, so the manager holds no
        // listeners that point at views of the destroyed layout.
        for(Map.Entry<String, ProgressResponseBody.ProgressListener> entry: pendingCallbacks.entrySet()) {
            DownloadManager.getInstance().unregisterListener(entry.getKey(), entry.getValue());
        }
    }

    private void showDownloads(List<UrlHolder> downloads){
        // A null or empty list is passed on as null, with hasMore false in both cases.
        if(downloads != null && !downloads.isEmpty()){
            adapter.setItems(downloads.toArray(),false);
        }else {
            adapter.setItems(null,false);
        }
    }

    /**
     * Each row holder is also the progress listener for the URL it is bound to.
     */
    private class DownloadViewHolder extends BaseViewHolder implements View.OnClickListener, ProgressResponseBody.ProgressListener{
        private ImageView stateButton;
        private ClipDrawable progressDrawable;
        private TextView progressText;
        private TextView urlText;
        private UrlHolder task;

        @Override
        public void bind(Object item) {
            bind((UrlHolder)item);
        }

        DownloadViewHolder(View itemView) {
            super(itemView);

            // The row layout's background must be a ClipDrawable, or this cast throws; its level
            // sets how much of the row is drawn as filled.
            progressDrawable = (ClipDrawable)itemView.getBackground();
            stateButton = itemView.findViewById(R.id.download_state);
            progressText = itemView.findViewById(R.id.progress);
            urlText = itemView.findViewById(R.id.url);

            stateButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * subscribe and onDetach read task.getUrl(), so bind must run before either of them.
         */
        public void bind(UrlHolder task) {
            this.task = task;
            urlText.setText(task.getUrl());
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void subscribe() {
            // The listener is recorded by URL so that onDestroyView can unregister it if onDetach
            // never runs.
            DownloadManager.getInstance().registerListener(task.getUrl(), this);
            pendingCallbacks.put(task.getUrl(), this);
        }

        @Override
        public void onDetach() {
            DownloadManager.getInstance().unregisterListener(task.getUrl(), this);
            pendingCallbacks.remove(task.getUrl());
        }

        @Override
        public void onProgress(long current, long total, boolean result) {
            // a finished download is removed from the list
            if(result){
                // NO_POSITION means the holder is no longer tied to an adapter row, and removing
                // at that index would be invalid.
                if(getAdapterPosition() == RecyclerView.NO_POSITION){
                    return;
                }
                adapter.remove(getAdapterPosition());
            }else {
                // Multiplying as long before dividing keeps large byte counts from overflowing.
                // For example, 512 of 2048 bytes gives 25, and the drawable level becomes 2500. An
                // unknown length (-1) shows 0.
                int progress = total > 0 ? (int) (current * 100L / total) : 0;
                // drawable levels range up to 10000
                progressDrawable.setLevel(progress * 100);
                progressText.setText(progress + "%");
            }
        }
    }
}
