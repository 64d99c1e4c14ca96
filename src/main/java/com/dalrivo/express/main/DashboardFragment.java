/*
 * Shows a paged, pull-to-refresh list of posts of one type and acts as the view for a
 * PostsPresenter, which it creates with the type from getType. A swipe calls presenter.refresh,
 * whose result arrives in showFirstPage and replaces the adapter's items. A load-more or retry
 * request from the adapter calls startLoading, whose result arrives in appendPage. The adapter and
 * presenter are held by the fragment, not the view, so they survive view re-creation: onCreateView
 * reuses them and re-attaches the presenter, and onDestroyView detaches it so late responses are
 * dropped. Errors from either path are shown inside the adapter and stop the refresh spinner.
 */
package com.dalrivo.express.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.express.blogposts.PostViewHolder;
import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.humblr.R;

import java.util.List;

/**
 * 首页列表
 */

public class DashboardFragment extends Fragment implements ItemAdapter.LoadMoreListener, DashboardContract.DashboardView {
    /**
     * Kept for the fragment's life, so the paging offset it holds survives view re-creation.
     */
    private PostsPresenter presenter;
    private ItemAdapter adapter;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;

    /**
     * Set by appendPage and cleared by reset; showFirstPage leaves it unchanged.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // Reusing the old adapter keeps already loaded items when the view is rebuilt; apart from
        // this first creation, a new adapter comes only from reset.
        if (adapter == null) {
            adapter = createAdapter();
        }
        recyclerView.setAdapter(adapter);

        // A kept presenter had its view cleared in onDestroyView, so it must be re-attached or its
        // results would be dropped.
        if (presenter == null) {
            presenter = new PostsPresenter(this, getType());
        } else {
            presenter.attachView(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dataLoaded turns true only once a page has reached appendPage, so a re-created view
        // does not request again.
        if (!dataLoaded) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDetach();
        }
        recyclerView = null;
        refreshLayout = null;
    }

    @Override
    public void appendPage(List<PhotoPostsItem> items, boolean more) {
        dataLoaded = true;
        // A null list is passed on as null so the adapter still gets the hasMore flag.
        if (items != null) {
            adapter.setItems(items.toArray(), more);
        } else {
            adapter.setItems(null, more);
        }
    }

    @Override
    public void showFirstPage(List<PhotoPostsItem> items, boolean more) {
        // Replacing rather than appending discards earlier pages; this is where the result of
        // refresh lands.
        adapter.replace(items.toArray(), more);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // The error is shown as a row by the adapter, formatted with the code and message.
        adapter.showError(getString(R.string.load_failure_des, code, msg));
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRetry() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    protected ItemAdapter createAdapter() {
        ItemAdapter.AdapterBuilder builder = ItemAdapter.newBuilder();
        builder.addItemType(PhotoPostsItem.class, R.layout.item_post, new ItemAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createVH(View v) {
                return new PostViewHolder<>(v);
            }
        });
        builder.setLoadMoreListener(this);
        return builder.build();
    }

    private void loadData() {
        if (presenter == null) {
            presenter = new PostsPresenter(this, getType());
        }
        presenter.startLoading();
    }

    /**
     * A missing view counts as being at the top; otherwise canScrollVertically(-1) is false only
     * when nothing lies above.
     */
    public boolean isAtTop() {
        if (recyclerView == null) {
            return true;
        }
        return !recyclerView.canScrollVertically(-1);
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Drops all shown items by installing a fresh adapter, then asks the presenter to reload from
     * offset zero; the answer comes back through showFirstPage.
     */
    public void reset() {
        dataLoaded = false;
        adapter = createAdapter();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        presenter.refresh();
    }

    protected String getType() {
        return "photo";
    }
}
