/*
 * Shows a page's photo albums as a grid of album titles and cover images, either alone or as the
 * list pane beside a details pane. The controller supplies the album list and the active album
 * index, and each tap goes to the controller, which opens that album's photo grid.
 * setMultiPaneDisplay must run before the view is built, because onCreateView reads the flag to
 * pick the split layout; the same flag later decides column counts and pane weights.
 * Orientation-specific layout is applied in onConfigurationChanged, which onResume also calls, so
 * the first display matches the current orientation.
 */
package com.zalnovio.app.pages.photo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.photo.data.IPhotoPageData;

public class PhotoAlbumFragment extends ConduitFragment implements IMultiPaneSupport {

    /**
     * Source of the album data and the active album index, and receiver of album taps; it is
     * passed in from outside and shared with the grid fragment that the taps open.
     */
    private final IPhotoController mController;
    private boolean mIsMultiPane;
    /**
     * Pane weights for the split layout. Landscape uses 1:3, so the album list gets a quarter of
     * the width. Portrait uses 1:2, so it gets a third.
     */
    private final int LIST_LAND_WEIGHT   = 1;
    private final int DETAILS_LAND_WEIGHT = 3;
    private final int LIST_PORT_WEIGHT    = 1;
    private final int DETAILS_PORT_WEIGHT = 2;
    
    public PhotoAlbumFragment(IPhotoController controller) {
        super();
        mController = controller;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // In multi-pane mode the grid is inflated into a stub inside a list/detail layout, and the
        // side order of that layout follows the app's RTL setting. Otherwise the grid layout is
        // the whole view.
        if(mIsMultiPane) {
            boolean isRTL = Injector.getInstance().inject(IAppData.class).isRtl();
            int layoutId = isRTL ? R.layout.page_list_pane_view_rtl : R.layout.page_list_pane_view_ltr;
            view = inflater.inflate(layoutId, container, false);
            ViewStub stub = view.findViewById(R.id.feed_layout_stub);
            stub.setLayoutResource(R.layout.photos_page_multi_albums_grid);
            // The inflated grid takes the list container id so that onConfigurationChanged can
            // find it and change its weight.
            stub.setInflatedId(R.id.list_linearlayout_container);
            stub.inflate();
        } else {
            view = inflater.inflate(R.layout.photos_page_multi_albums_grid, container, false); 
        }
        
        IPhotoPageData pageData = mController.getIPageData();
        // Adapter items are the page's content channels in order, so a grid position equals the
        // album index passed to the controller.
        final PhotoArrayAdapter adapter = new PhotoArrayAdapter(getActivity(), R.layout.photo_album_item, 0, pageData.getContentsTitle());
        GridView gridView = view.findViewById(R.id.photos_page_albums_container);
        gridView.setAdapter(adapter);
        // The delayed click below passes a null view, so the null check lets it reach the
        // controller even when that album is already active. A user tap on the album that is
        // already active in multi-pane mode is ignored, so the same details are not reopened.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if(    !isMultiPaneDisplay()
                    || mController.getActiveFeedIndex() != pos //not on MultiPane or not currently active feed
                    || view == null) {                         //or there is no details fragment yet
                    mController.onPhotosAlbumSelected(getActivity(), pos);
                }
            }
        });

        LayoutApplier.getInstance().applyColors(view);
        
        if(mIsMultiPane) {
            // Single choice lets the grid keep the active album marked as chosen.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            // post a moment later to load details fragment only after list ready
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A negative index means no album is active, so no details are opened.
                    // Example: with active index 2, performItemClick(null, 2, 0) runs the listener
                    // above with a null view and opens album 2.
                    int activeFeed = mController.getActiveFeedIndex();
                    if(activeFeed < 0) {
                        return;
                    }
                    gridView.performItemClick(null, activeFeed, 0);
                }               
            }, 30);
        }
        
        return view;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Nothing happens before the view exists or when no configuration is given. Orientations
        // other than portrait and landscape leave the layout unchanged.
        View rootView = getView();
        View parentView = null;
        int margin = Utils.UI.convertDpToPx(16);
        
        if(rootView != null) {
            parentView = rootView.findViewById(R.id.photos_page_albums_container);
        }

        if(rootView != null && newConfig != null) {
            GridView gridView = (GridView)parentView;
            switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Multi-pane portrait sets the list-to-details weights to 1:2 and keeps a single
                // column, because the list pane is narrow.
                if(mIsMultiPane) {
                    if (getView() != null) {
                        View listView = getView().findViewById(R.id.list_linearlayout_container);
                        View detailsView = getView().findViewById(R.id.page_detail_container);
                        if (listView != null && detailsView != null) {
                            // Weights change only when the list has a parent. The casts assume
                            // that parent is a LinearLayout holding both panes.
                            if(listView.getParent() != null) {
                                ((LinearLayout)listView.getParent()).setWeightSum(LIST_PORT_WEIGHT + DETAILS_PORT_WEIGHT);
                                ((LinearLayout.LayoutParams)detailsView.getLayoutParams()).weight = DETAILS_PORT_WEIGHT;
                                ((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = LIST_PORT_WEIGHT;
                            }
                        }
                    }
                    gridView.setNumColumns(1);
                } else {
                    // Single-pane portrait uses one column, 16dp padding around the grid and 10dp
                    // gaps between items. Turning clipToPadding off lets items scroll through the
                    // padded area.
                    gridView.setNumColumns(1);
                    parentView.setPadding(margin, margin, margin, margin);
                    gridView.setClipToPadding(false);
                    int padding = Utils.UI.convertDpToPx(10);
                    gridView.setVerticalSpacing(padding);
                    gridView.setHorizontalSpacing(padding);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if(mIsMultiPane) {
                    if (getView() != null) {
                        View listView = getView().findViewById(R.id.list_linearlayout_container);
                        View detailsView = getView().findViewById(R.id.page_detail_container);
                        if (listView != null && detailsView != null) {
                            if(listView.getParent() != null) {
                                ((LinearLayout)listView.getParent()).setWeightSum(LIST_LAND_WEIGHT + DETAILS_LAND_WEIGHT);
                                ((LinearLayout.LayoutParams)detailsView.getLayoutParams()).weight = DETAILS_LAND_WEIGHT;
                                ((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = LIST_LAND_WEIGHT;
                            }
                        }
                    }
                    gridView.setNumColumns(1);
                } else {
                    // Single-pane landscape uses two columns with the same padding and spacing as
                    // portrait.
                    gridView.setNumColumns(2);
                    parentView.setPadding(margin, margin, margin, margin);
                    gridView.setClipToPadding(false);
                    int padding = Utils.UI.convertDpToPx(10);
                    gridView.setVerticalSpacing(padding);
                    gridView.setHorizontalSpacing(padding);
                }
                break;            
            }
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Applies the orientation layout on every resume, which covers the first display and
    	// returns from other screens, because onConfigurationChanged fires only when the
    	// configuration changes.
    	onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public boolean isMultiPaneDisplay() {
        return mIsMultiPane;
    }

    @Override
    public void setMultiPaneDisplay(boolean isMultiPane) {
        mIsMultiPane = isMultiPane;
    }

}
