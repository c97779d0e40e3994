/*
 * Subclasses supply the layouts, the header and row types, and the binding and click handling.
 * onCreateView takes the controller's active feed and puts the header above the grid. The adapter
 * reads the feed's items directly. Paging runs through FeedNavigationController 0: one request is
 * made when the feed is empty and another each time the grid binds its last row. Each answer adds
 * up to 20 items, rebinds the header and refreshes the grid. In multi-pane display, the first load
 * may also open the first item.
 */
package com.zalnovio.app.pages.generic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppSettings;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;

import java.util.Map;

/**
 * Shows the controller's active feed: a header above a grid of its items, loaded from the CMS a page at a time
 * as the grid reaches its end. A row type maps to its (left-to-right, right-to-left) layouts.
 */
public abstract class BaseAdapterFragment<F extends IPageData.IPageContent<?, I>, I> extends ConduitFragment
        implements IMultiPaneSupport {

    protected static final int VIEW_HOLDER_TAG = R.id.view_holder;

    /**
     * Each request asks for this many items, starting at the current item count.
     */
    private static final int ITEMS_PAGE_SIZE = 20;

    protected final IPageController<?, F> mController;

    /**
     * Controllers are made on demand per position; the grid's paging uses position 0.
     */
    private final SparseArray<FeedNavigationController> mFeedNavigations = new SparseArray<>();

    private boolean mIsMultiPane;

    private F mFeed;

    private View mHeaderView;

    private GridView mGridView;

    private BaseAdapter mAdapter;

    /**
     * The controller must have an active feed by the time onCreateView runs.
     */
    public BaseAdapterFragment(IPageController<?, F> controller) {
        mController = controller;
    }

    protected abstract boolean shouldOpenFirstOnMultiPane();

    protected abstract int getLayoutRes();

    public abstract void setConfiguration(Configuration configuration);

    protected abstract int getStubId();

    public abstract int getHeaderType(F feed);

    public abstract int getRowType(I feedItemData, int position);

    public abstract SparseArray<Pair<Integer, Integer>> getHeaderViewTypesMap();

    public abstract boolean bindHeaderView(View headerView, F feed, int clientWidth);

    public abstract SparseArray<Pair<Integer, Integer>> getRowViewTypesMap();

    public abstract void processNewRowType(View rowView, int rowType);

    public abstract void bindRow(View rowView, int rowType, I rowObject, int feedIndex, ViewGroup rowParent);

    public abstract void onItemClicked(int position, TwoWayAdapterView<?> parent, View view, int rowType,
                                       long headerPosition);

    public abstract void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int position, long id);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a ViewGroup with a feed_layout_stub, and the subclass's stub layout
        // must have a GridView as its root, or the casts fail.
        ViewGroup view = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);
        ViewStub stub = view.findViewById(R.id.feed_layout_stub);
        stub.setLayoutResource(getStubId());
        mGridView = (GridView) stub.inflate();
        mFeed = mController.getActiveFeed();
        int feedIndex = mController.getActiveFeedIndex();

        // Added at index 0 so the header comes before the grid in the root.
        mHeaderView = inflater.inflate(layoutFor(getHeaderViewTypesMap(), getHeaderType(mFeed)), view, false);
        view.addView(mHeaderView, 0);
        SparseArray<Pair<Integer, Integer>> rowTypes = getRowViewTypesMap();
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFeed.getFeedItemsCount();
            }

            @Override
            public I getItem(int position) {
                return mFeed.getFeedItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // BaseAdapter needs view types from 0 to count - 1. getItemViewType therefore
                // returns the type's index among the sorted keys: with keys {3, 7}, row type 7
                // becomes 1. A type missing from the map gives a negative index.
                return rowTypes.size();
            }

            @Override
            public int getItemViewType(int position) {
                return rowTypes.indexOfKey(getRowType(getItem(position), position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int rowType = getRowType(getItem(position), position);
                // Recycled views come from the same view type, so processNewRowType runs once per
                // new view, not on every bind.
                if (convertView == null) {
                    convertView = inflater.inflate(layoutFor(rowTypes, rowType), parent, false);
                    processNewRowType(convertView, rowType);
                }
                bindRow(convertView, rowType, getItem(position), feedIndex, parent);
                // Binding the last row asks for the next page; loadNextItems ignores the call
                // while a request runs or after the feed has ended.
                if (position == getCount() - 1) {
                    getFeedNavigation(0).loadNextItems();
                }
                return convertView;
            }
        };
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The clicked position becomes the feed's current item before the subclass handles the
            // click.
            mFeed.setCurrentFeedItem(position);
            onItemClicked(feedIndex, parent, itemView, position, id);
        });
        // The grid hasn't been laid out yet, so the width here is 0; each answer binds the header
        // again with the grid's width at that time.
        bindHeaderView(mHeaderView, mFeed, mGridView.getWidth());
        // An empty feed is fetched right away; a feed that already has items waits for the grid to
        // reach its end.
        if (mFeed.getFeedItemsCount() == 0) {
            getFeedNavigation(0).loadNextItems();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setConfiguration(newConfig);
    }

    private int layoutFor(SparseArray<Pair<Integer, Integer>> layouts, int type) {
        Pair<Integer, Integer> layout = layouts.get(type);
        // Pair.first is the left-to-right layout and Pair.second the right-to-left one.
        return Injector.getInstance().inject(IAppData.class).isRtl() ? layout.second : layout.first;
    }

    protected String getFeedTranslatedString(String key, Map<String, String> replacements) {
        F feed = mController.getActiveFeed();
        // Uses the active feed's custom translation, or none when there is no active feed.
        return Injector.getInstance().inject(AppSettings.class)
                .translate(key, feed != null ? feed.getCustomTranslation() : null, replacements);
    }

    public FeedNavigationController getFeedNavigation(int position) {
        FeedNavigationController navigation = mFeedNavigations.get(position);
        if (navigation == null) {
            navigation = new FeedNavigationController();
            mFeedNavigations.put(position, navigation);
        }
        return navigation;
    }

    @Override
    public boolean isMultiPaneDisplay() {
        return mIsMultiPane;
    }

    @Override
    public void setMultiPaneDisplay(boolean isMultiPane) {
        mIsMultiPane = isMultiPane;
    }

    public class FeedNavigationController {

        /**
         * True from sending a request until its answer arrives, so at most one request runs at a
         * time.
         */
        private boolean mLoading;

        /**
         * Starts true; it turns false once an answer reports no more items, and paging then stops.
         */
        private boolean mHasMore = true;

        public void loadNextItems() {
            if (mLoading || !mHasMore) {
                return;
            }
            mLoading = true;
            // Read before the request, so the auto-open below happens only for the feed's first
            // items.
            boolean firstItems = mFeed.getFeedItemsCount() == 0;
            mFeed.getFeedItemsInner((header, items, hasMore, isFromCache) -> {
                mLoading = false;
                // a failed request is tried again at the grid's end
                mHasMore = hasMore || header == null;
                // An answer that comes after the view is destroyed changes only the paging state.
                if (getView() == null || header == null) {
                    return;
                }
                bindHeaderView(mHeaderView, mFeed, mGridView.getWidth());
                mAdapter.notifyDataSetChanged();
                if (firstItems && mIsMultiPane && shouldOpenFirstOnMultiPane() && mFeed.getFeedItemsCount() > 0) {
                    // Goes through the click listener, so item 0 becomes current and onItemClicked
                    // opens it.
                    mGridView.performItemClick(null, 0, 0);
                }
            }, mFeed.getFeedItemsCount(), ITEMS_PAGE_SIZE, true, true, IPageData.IPageContent.CacheMethod.NoCache);
        }
    }
}
