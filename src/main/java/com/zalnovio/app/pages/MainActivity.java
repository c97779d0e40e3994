/*
 * onCreate loads the settings and registers them, the service layer and the activity itself in the
 * Injector before building any page, because pages inject these. showPage creates each page
 * fragment once, caches it by index and hides the previous one. openScreen stacks further screens
 * on the back stack. After each page change and each back stack change, the action list is rebuilt
 * from the topmost visible ConduitFragment. The options menu lists those actions, then one item
 * per page, and its selections route back into showPage or an action's responder.
 */
package com.zalnovio.app.pages;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.Services;
import com.zalnovio.app.data.AppSettings;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.photo.PhotoController;
import com.zalnovio.app.pages.photo.data.PhotoPageDataImpl;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.ReportsPageDataImpl;
import com.zalnovio.app.pages.web_links.WebLinksFragment;
import com.zalnovio.app.pages.web_page.WebPageFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start: reads its settings, registers what the pages inject, and shows one page at a time
 * (the others are hidden); the menu holds the shown page's actions and every page.
 */
public class MainActivity extends AppCompatActivity implements IPageEnvironment {

    /**
     * Marks page items so onOptionsItemSelected can tell them from actions; a page item's id is
     * its page index.
     */
    private static final int PAGES_MENU_GROUP = 1;

    /**
     * Page items are ordered 100, 101, and so on. An action's priority is its order, so actions
     * with priority under 100 come before the pages.
     */
    private static final int PAGES_MENU_ORDER = 100;

    /**
     * Keyed by action id, in the order the actions were added.
     */
    private final Map<Integer, Action> mActions = new LinkedHashMap<>();

    /**
     * Keyed by page index; a fragment stays here, hidden, after another page is shown.
     */
    private final Map<Integer, Fragment> mPageFragments = new LinkedHashMap<>();

    private JSONArray mPages;

    /**
     * -1 until the first page is shown, so the first showPage hides nothing.
     */
    private int mShownPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pages are built from the settings, never restored
        super.onCreate(null);
        AppSettings settings;
        try {
            // Unreadable settings stop the activity with IllegalStateException.
            settings = AppSettings.load(this);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the app's settings can't be read", e);
        }
        Injector injector = Injector.getInstance();
        // The same settings object answers for AppSettings, IAppData and ILocalization.
        injector.register(AppSettings.class, settings);
        injector.register(IAppData.class, settings);
        injector.register(ILocalization.class, settings);
        injector.register(IServices.class, new Services(settings));
        injector.register(IPageEnvironment.class, this);
        mPages = settings.getPages();
        // Pushing or popping a sub-screen changes which fragment is visible, so the actions follow
        // it.
        getSupportFragmentManager().addOnBackStackChangedListener(this::refreshActions);
        showPage(0);
    }

    /**
     * Picks the fragment by the page's "type"; a missing type reads as "" and throws like an
     * unknown one.
     */
    private Fragment createPage(JSONObject page) {
        switch (page.optString("type")) {
            case "photos":
                PhotoController controller = new PhotoController(new PhotoPageDataImpl(page));
                Fragment fragment = controller.getPageFragment();
                // The controller decides multi-pane display; the fragment only records the flag.
                if (controller.isMultiPaneDisplay(fragment)) {
                    ((IMultiPaneSupport) fragment).setMultiPaneDisplay(true);
                }
                return fragment;
            case "web":
                return WebPageFragment.createFragment(page.optString("url"));
            case "links":
                return new WebLinksFragment(page);
            case "report":
                return new ReportsFragment(new ReportsPageDataImpl(page));
            default:
                throw new IllegalArgumentException("unknown page type: " + page.optString("type"));
        }
    }

    public void showPage(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drops every stacked sub-screen first, immediately, so the new page starts at its own top
        // screen.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mShownPage >= 0) {
            transaction.hide(mPageFragments.get(mShownPage));
        }
        Fragment page = mPageFragments.get(index);
        if (page == null) {
            // The index must fall within the pages array: out of range, optJSONObject gives null
            // and createPage fails.
            page = createPage(mPages.optJSONObject(index));
            mPageFragments.put(index, page);
            transaction.add(android.R.id.content, page);
        } else {
            transaction.show(page);
        }
        // commitNow adds the fragment at once, so refreshActions below finds it as the shown
        // screen.
        transaction.commitNow();
        mShownPage = index;
        setTitle(mPages.optJSONObject(index).optString("title"));
        refreshActions();
    }

    @Override
    public void openScreen(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides every visible fragment, the page included; popping the back stack undoes this add
        // and these hides.
        for (Fragment shown : fragmentManager.getFragments()) {
            if (!shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        // commit is asynchronous; the back stack listener refreshes the actions once it runs.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    private ConduitFragment shownScreen() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Searches from the most recently added fragment, so a stacked sub-screen wins over its
        // page.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ConduitFragment && !fragment.isHidden()) {
                return (ConduitFragment) fragment;
            }
        }
        return null;
    }

    private void refreshActions() {
        emptyActions();
        ConduitFragment screen = shownScreen();
        if (screen != null) {
            screen.buildActions(this);
        }
    }

    @Override
    public void onBackPressed() {
        ConduitFragment screen = shownScreen();
        BackListener backListener = screen != null ? screen.getBackListener() : null;
        // handleBackPressed runs only when a listener exists and reports a Back action; otherwise
        // the activity's own Back handling pops a sub-screen or leaves.
        if (backListener != null && backListener.hasBackAction() && backListener.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Actions first, each shown in the bar if there is room, then one item per page.
        for (Action action : mActions.values()) {
            menu.add(Menu.NONE, action.mId, action.mPriority, action.mTitle)
                    .setIcon(action.mIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        for (int i = 0; i < mPages.length(); i++) {
            menu.add(PAGES_MENU_GROUP, i, PAGES_MENU_ORDER + i, mPages.optJSONObject(i).optString("title"));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == PAGES_MENU_GROUP) {
            // The item id is the page index given in onCreateOptionsMenu.
            showPage(item.getItemId());
            return true;
        }
        Action action = mActions.get(item.getItemId());
        if (action == null) {
            return super.onOptionsItemSelected(item);
        }
        action.mResponder.onAction(action);
        return true;
    }

    @Override
    public void addAction(Action action) {
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again with the new list.
        mActions.put(action.mId, action);
        invalidateOptionsMenu();
    }

    @Override
    public void emptyActions() {
        mActions.clear();
        invalidateOptionsMenu();
    }
}
