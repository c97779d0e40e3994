/*
 * Builds the photo page's fragments and handles album selection. A page with exactly one content
 * gets the photo grid directly, and any other count gets the album list, whose taps call
 * onPhotosAlbumSelected. That method stores the active album before it creates the grid fragment,
 * which reads the active feed through this controller. Dual-pane display is always reported as
 * supported, so the grid is then always opened as the details fragment.
 */
package com.zalnovio.app.pages.photo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.photo.data.IPhotoPageData;

public class PhotoController extends BaseCmsPageController<IPhotoPageData, IPhotoPageData.IPhotosFeedData> implements IPhotoController {
    
    private static final int SINGLE_ALBUM_CONTENT_NUMBER = 1;
    
    public PhotoController(IPageData pageData) {
        super(pageData);
    }

    @Override
    public Fragment getPageFragment() {        
        Fragment pageFragment = null;
        // Example: one album skips the album list, while zero or several albums show it.
        if(mNewPageData.getNumberOfContents() == SINGLE_ALBUM_CONTENT_NUMBER) {
            pageFragment = new PhotoGridFragment(this);
        } else {
            pageFragment = new PhotoAlbumFragment(this);
        }
        
        return pageFragment;
    }
    
    @Override
    protected boolean supportDualPaneDisplay(Fragment fragment) {
        return true;
    }
    
    @Override
    public Fragment getPageDetailFragment() {
        return new PhotoGridFragment(this);
    }
    
    @Override
    public void onPhotosAlbumSelected(FragmentActivity currentActivity, int position) {
        setActiveFeed(position);
        PhotoGridFragment albumFragment = new PhotoGridFragment(this);
        if(isMultiPaneDisplay(albumFragment)) {
            albumFragment.setMultiPaneDisplay(true);
        }
        
        if(supportDualPaneDisplay(albumFragment)) {
            openDetailsFragment(currentActivity, albumFragment, false);
        }
    }

}
