/*
 * Filters the blog names gathered by ImageDataManager against the text typed, and refreshes the
 * list after every edit. The adapter has no load-more listener, so there is no footer and each
 * query's whole result replaces the last one. Tapping a name opens PostListActivity for that blog.
 */
package com.dalrivo.express.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrivo.express.blogposts.PostListActivity;
import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.humblr.R;

/**
 * Finds blogs among the names recorded while the lists loaded; a result opens that blog's posts.
 */
public class SearchFragment extends Fragment implements TextWatcher {
    private EditText searchInput;
    private ItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only String items are registered, one per result, on the platform's one-line list
        // layout.
        adapter = ItemAdapter.newBuilder()
                .addItemType(String.class, android.R.layout.simple_list_item_1, ResultViewHolder::new)
                .build();
        recyclerView.setAdapter(adapter);
        searchInput = view.findViewById(R.id.search_input);
        // The fragment itself watches the field; only afterTextChanged acts.
        searchInput.addTextChangedListener(this);
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty query returns an empty list, so clearing the field clears the results; hasMore
        // has no effect without a footer.
        adapter.replace(ImageDataManager.getInstance().searchBlogs(s.toString()).toArray(), false);
    }

    /**
     * Clears the query, and with it the results.
     */
    public void resetData() {
        if (searchInput != null) {
            // setText fires afterTextChanged, which runs the empty search.
            searchInput.setText("");
        }
    }

    private class ResultViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView nameView;

        ResultViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(Object item) {
            // The item is a name from searchBlogs.
            nameView.setText((String) item);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), PostListActivity.class);
            // The name is read back from the row's text, which bind set from the item, and passed
            // as the blog_name extra.
            intent.putExtra("blog_name", nameView.getText().toString());
            startActivity(intent);
        }
    }
}
