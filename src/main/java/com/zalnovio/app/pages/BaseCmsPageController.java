/*
 * Base for a CMS page controller. It holds the page data, tracks which feed is active and decides
 * where a detail fragment opens. Subclasses supply the list and detail fragments and say whether a
 * fragment may use two panes. isMultiPaneDisplay(Fragment) decides from the screen width, while
 * openDetailsFragment reads the fragment's own flag to choose between the detail container and a
 * new screen.
 */
package com.zalnovio.app.pages;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalnovio.app.R;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.data.IPageData;

public abstract class BaseCmsPageController<D extends IPageData, F extends IPageData.IPageContent<?, ?>>
        implements IPageController<D, F> {

    private static final int MULTI_PANE_MIN_WIDTH_DP = 600;

    protected final D mNewPageData;

    private int mActiveFeedIndex = 0;

    @SuppressWarnings("unchecked")
    public BaseCmsPageController(IPageData pageData) {
        // The cast is unchecked, so data of the wrong type fails only where a D-typed result is
        // used, not here.
        mNewPageData = (D) pageData;
    }

    public abstract Fragment getPageFragment();

    public abstract Fragment getPageDetailFragment();

    protected abstract boolean supportDualPaneDisplay(Fragment fragment);

    /**
     * There is no range check; getActiveFeed returns null for an index at or past the content
     * count.
     */
    public void setActiveFeed(int index) {
        mActiveFeedIndex = index;
    }

    @Override
    public int getActiveFeedIndex() {
        return mActiveFeedIndex;
    }

    @Override
    @SuppressWarnings("unchecked")
    public F getActiveFeed() {
        // Example: with 3 contents, index 3 gives null and index 2 gives the last feed.
        return mActiveFeedIndex < mNewPageData.getNumberOfContents() ? (F) mNewPageData.getContent(mActiveFeedIndex) : null;
    }

    @Override
    public D getIPageData() {
        return mNewPageData;
    }

    /** Whether fragment shows beside its list: on a large screen (sw600dp), when this page supports it. */
    public boolean isMultiPaneDisplay(Fragment fragment) {
        return fragment instanceof IMultiPaneSupport && supportDualPaneDisplay(fragment)
                && Resources.getSystem().getConfiguration().smallestScreenWidthDp >= MULTI_PANE_MIN_WIDTH_DP;
    }

    /** Shows fragment in the list's detail pane when it is multi-pane (on the back stack when asked), else as a new screen. */
    protected void openDetailsFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
        // A fragment that is not multi-pane goes through the activity, which must implement
        // IPageEnvironment or the cast throws ClassCastException.
        if (!(fragment instanceof IMultiPaneSupport) || !((IMultiPaneSupport) fragment).isMultiPaneDisplay()) {
            ((IPageEnvironment) activity).openScreen(fragment);
            return;
        }
        // replace removes whatever is in page_detail_container; without addToBackStack, Back does
        // not bring it back.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_detail_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
