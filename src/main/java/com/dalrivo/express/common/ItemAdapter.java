/*
 * Drives a RecyclerView from one growing list of items. Each item's view type is found by looking
 * up its exact class in the lists that AdapterBuilder fills. Pages arrive through setItems,
 * replace and reset. The footer state decides what the footer row shows when bound, and binding it
 * in the loading state is what asks the LoadMoreListener for more. Row attach and detach are
 * passed on to the holders.
 */
package com.dalrivo.express.common;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivo.express.utils.DisplayUtils;
import com.dalrivo.humblr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows items of the registered classes, each with its layout and holder. With a LoadMoreListener
 * the list ends in a footer row: loading, which asks for the next page when it is shown, an error
 * that retries when tapped, or the end of the list.
 */
public class ItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Lies outside the range from 0 up used for registered types, which are indexes into the three
     * lists below.
     */
    private static final int TYPE_FOOTER = -1;
    private static final int LOADING = 0;
    private static final int ERROR = 1;
    private static final int END = 2;

    public interface ViewHolderFactory {
        BaseViewHolder createVH(View root);
    }

    public interface LoadMoreListener {
        /**
         * The end of the list is reached and more items remain.
         */
        void onLoadMore();

        /**
         * The error row is tapped.
         */
        void onRetry();
    }

    /**
     * Parallel lists: index i holds the class, layout and holder factory of view type i.
     */
    private final List<Class<?>> itemClasses = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<ViewHolderFactory> factories = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private LoadMoreListener loadMoreListener;
    /**
     * Starts in loading, so an empty adapter with a listener shows the loading footer and asks for
     * the first page when that footer is bound.
     */
    private int footerState = LOADING;
    private String errorMessage;

    public static AdapterBuilder newBuilder() {
        return new AdapterBuilder();
    }

    /**
     * Adds a page after the items already shown. Only the new rows and the footer are bound then,
     * so a card that plays a video keeps playing.
     */
    public void setItems(Object[] newItems, boolean hasMore) {
        // Example: with 20 rows shown and 20 more arriving, start is 20, rows 20 to 39 are
        // inserted, and the footer, now at 40, is rebound.
        int start = items.size();
        if (newItems != null) {
            items.addAll(Arrays.asList(newItems));
        }
        footerState = hasMore ? LOADING : END;
        // When the list was empty before, as after replace or reset, everything is rebound
        // instead.
        if (start == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, items.size() - start);
            notifyFooterChanged();
        }
    }

    public void replace(Object[] newItems, boolean hasMore) {
        items.clear();
        setItems(newItems, hasMore);
    }

    public void reset() {
        // Leaves only the loading footer, whose next bind calls onLoadMore.
        replace(null, true);
    }

    public void showError(String message) {
        errorMessage = message;
        footerState = ERROR;
        notifyFooterChanged();
    }

    private void notifyFooterChanged() {
        if (loadMoreListener != null) {
            // Without a listener there is no footer row; with one it sits at items.size().
            notifyItemChanged(items.size());
        }
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadMoreListener == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // indexOf compares the exact class, so VideoPostsItem needs its own registration even
        // though it extends PhotoPostsItem.
        return position < items.size() ? itemClasses.indexOf(items.get(position).getClass()) : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            int padding = (int) DisplayUtils.dpToPx(parent.getContext(), 16);
            footer.setPadding(padding, padding, padding, padding);
            return new FooterViewHolder(footer);
        }
        // viewType here is an index from getItemViewType.
        View root = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return factories.get(viewType).createVH(root);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position < items.size() ? items.get(position) : null);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.subscribe();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        holder.onDetach();
    }

    private class FooterViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView textView;

        FooterViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(Object item) {
            // Binding in the loading state calls onLoadMore every time, so the listener must
            // ignore a request while one is pending.
            if (footerState == ERROR) {
                textView.setText(errorMessage);
            } else if (footerState == END) {
                textView.setText(R.string.no_more);
            } else {
                textView.setText(R.string.loading);
                loadMoreListener.onLoadMore();
            }
        }

        @Override
        public void onClick(View v) {
            // Only the error row reacts. The text is set directly, so onRetry asks for the page
            // and onLoadMore is not called.
            if (footerState == ERROR) {
                footerState = LOADING;
                textView.setText(R.string.loading);
                loadMoreListener.onRetry();
            }
        }
    }

    public static class AdapterBuilder {
        /**
         * build returns this same instance, so the builder's calls change it in place.
         */
        private final ItemAdapter adapter = new ItemAdapter();

        public AdapterBuilder addItemType(Class<?> itemClass, int layoutId, ViewHolderFactory factory) {
            adapter.itemClasses.add(itemClass);
            adapter.layouts.add(layoutId);
            adapter.factories.add(factory);
            return this;
        }

        public AdapterBuilder setLoadMoreListener(LoadMoreListener listener) {
            adapter.loadMoreListener = listener;
            return this;
        }

        public AdapterBuilder setItems(List<?> items) {
            // Adds without notifying observers.
            adapter.items.addAll(items);
            return this;
        }

        public ItemAdapter build() {
            return adapter;
        }
    }
}
