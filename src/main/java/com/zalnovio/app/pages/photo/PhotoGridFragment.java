/*
 * Shows the photos of the controller's active album as a grid with one header layout and one row
 * layout, and opens a full gallery when a photo is tapped. The base adapter fragment drives it. It
 * asks for the layout maps and calls processNewRowType once for each newly inflated row to attach
 * a view holder. It then calls bindRow each time a row is shown, and bindHeaderView for the album
 * header. Tapping a photo builds parallel per-photo arrays from the tapped feed and passes them,
 * with the position, to the gallery screen.
 */
package com.zalnovio.app.pages.photo;

import android.content.res.Configuration;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.generic.BaseAdapterFragment;
import com.zalnovio.app.pages.photo.data.IPhotoPageData;
import com.zalnovio.app.utils.ImageLoader.ImageLoader;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGridFragment extends BaseAdapterFragment<IPhotoPageData.IPhotosFeedData, IPhotoPageData.IPhotosFeedItemData> {

    /**
     * The row type and the header type are both 0, and each map below holds only that one key.
     */
    private static final int ROW_TYPE = 0;
    private static final int PHOTOS_PAGE_HEADER = 0;

    public PhotoGridFragment(IPhotoController controller) {
        super(controller);
    }

    @Override
    protected boolean shouldOpenFirstOnMultiPane() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.page_list_view;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        //NO-OP
    }

    @Override
    protected int getStubId() {
        return R.layout.photos_page_grid;
    }

    @Override
    public int getHeaderType(IPhotoPageData.IPhotosFeedData feed) {
        return PHOTOS_PAGE_HEADER;
    }

    @Override
    public int getRowType(IPhotoPageData.IPhotosFeedItemData feedItemData, int position) {
        return ROW_TYPE;
    }

    @Override
    public SparseArray<Pair<Integer, Integer>> getHeaderViewTypesMap() {
        SparseArray<Pair<Integer, Integer>> headerMap = new SparseArray<Pair<Integer, Integer>>();
        // Header type 0 maps to the photos_page_header layout for both entries of the pair.
        headerMap.put(PHOTOS_PAGE_HEADER, new Pair<Integer, Integer>(R.layout.photos_page_header, R.layout.photos_page_header));
        return headerMap;
    }

    @Override
    public boolean bindHeaderView(View headerView, IPhotoPageData.IPhotosFeedData firstItem, int clientWidth) {
        TextView nameTextView = headerView.findViewById(R.id.nameTextView);
        nameTextView.setText(firstItem.getTitle());
                
        TextView photoCountTextView = headerView.findViewById(R.id.photoCountTextView);
        IPhotoPageData.IPhotoAlbum headerFeedItemData = firstItem.getHeader();
        int totalPhotosNum = headerFeedItemData.getTotalPhotosNum();
        // A negative total means the count is unknown, and INVISIBLE keeps the text's space in the
        // header. Otherwise the locale-formatted number replaces the number placeholder in the
        // translated photo count string.
        if(totalPhotosNum < 0) {
            photoCountTextView.setVisibility(View.INVISIBLE);
        } else {
            Injector injector = Injector.getInstance();
            ILocalization localization = injector.inject(ILocalization.class);
            String photoNumDispFormatted = localization.formatNumber(totalPhotosNum);
            
            HashMap<String, String> replacements = new HashMap<String, String>();
            replacements.put("number", photoNumDispFormatted);
            
            String photoCountTextViewFormatted = getFeedTranslatedString("{$HtmlTextPhotosImagesCount}", replacements);
            photoCountTextView.setText(photoCountTextViewFormatted);
            photoCountTextView.setVisibility(View.VISIBLE);
        }
        
        return false;
    }

    @Override
    public BaseAdapterFragment.FeedNavigationController getFeedNavigation(final int position) {
        return super.getFeedNavigation(0); // same bar for all headers
    }

    @Override
    public SparseArray<Pair<Integer, Integer>> getRowViewTypesMap() {
        SparseArray<Pair<Integer, Integer>> rowMap = new SparseArray<Pair<Integer, Integer>>();
        rowMap.put(ROW_TYPE, new Pair<Integer, Integer>(R.layout.photos_page_item_dynamic, R.layout.photos_page_item_dynamic));
        return rowMap;
    }

    @Override
    public void processNewRowType(View rowView, int rowType) {
        // The view lookups happen once for each inflated row, and bindRow then reads the views
        // from the holder tag. Title and time views may be absent from the layout, so later code
        // checks them for null.
        PhotosViewHolder viewHolder = new PhotosViewHolder();
        
        viewHolder.photo = rowView.findViewById(R.id.image);
        viewHolder.timeAgo = rowView.findViewById(R.id.time_ago);
        viewHolder.title = rowView.findViewById(R.id.title);
        
        setGravity(viewHolder.title);
        setGravity(viewHolder.timeAgo);
        
        viewHolder.mQuery = new AQuery(rowView);
        
        rowView.setTag(VIEW_HOLDER_TAG, viewHolder);
    }

    private void setGravity(TextView toAlign) {
        Injector injector = Injector.getInstance();
        IAppData appData = injector.inject(IAppData.class);
        // Aligns text to the reading direction: right for RTL apps, left otherwise.
        int gravity = appData.isRtl() ? Gravity.RIGHT : Gravity.LEFT;
        if(toAlign != null) {
            toAlign.setGravity(gravity);
        }
    }
    
    @Override
    public void bindRow(View rowView, int rowType, IPhotoPageData.IPhotosFeedItemData rowObject, int feedIndex, ViewGroup rowParent) {
        PhotosViewHolder vh = (PhotosViewHolder)rowView.getTag(VIEW_HOLDER_TAG);

        String photoUrl = rowObject.getThumbnailImage();
        // A blank thumbnail URL skips loading and leaves the image view as it was.
        if(!Utils.Strings.isBlankString(photoUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(vh.photo, photoUrl, Utils.UI.PHOTO_PLACEHOLDER_ICON_ID);
        }
        
        long timeTaken = rowObject.getPhotoTime();

        IPhotoPageData.IPhotosFeedData currentActiveFeed = ((IPhotoController)mController).getActiveFeed();
        // The time ago is shown only for a positive timestamp and only when an active feed exists,
        // because that feed supplies the custom translations used for formatting.
        if(timeTaken > 0 && currentActiveFeed != null && vh.timeAgo != null) {
            String timeAgo = Utils.DateTime.toTimeAgo(timeTaken, currentActiveFeed.getCustomTranslation());
            Utils.Strings.setTextToTextView(timeAgo, vh.timeAgo);
        }

        if(vh.title != null) {
            setValueIfNotEmpty(vh.title, rowObject.getPhotoTitle());
        }
    }

    /**
     * Per-row cache of child views, stored on the row under VIEW_HOLDER_TAG.
     */
    private static class PhotosViewHolder {
        ImageView photo;
        TextView timeAgo;
        TextView title;  
        AQuery mQuery;
    }

    @Override
    public void onItemClicked(int position, TwoWayAdapterView<?> parent, View view, int rowType, long headerPosition) {
        
    }

    private static final String TAG = "PhotosDetailsFragment";

    /**
     * Share time format: day, month without padding, four-digit year, then 24-hour time with
     * seconds.
     */
    private static final String  DATE_FORMAT_FOR_SHARE          = "dd/M/yyyy HH:mm:ss";
    private static final String  PIC_INFO_SHARE                 = "{$SSharePhotoSubjectWithTitle}";

    @Override
    public void onItemClicked(int currentFeed, AdapterView<?> parent, View view, int position, long id) {
        // Seven parallel lists hold one entry per photo at the same index and are handed to the
        // gallery.
        ArrayList<String> imagesLargeArray = new ArrayList<String>();
        ArrayList<String> thumbnailsArray = new ArrayList<String>();
        ArrayList<String> titlesArray = new ArrayList<String>();
        ArrayList<String> timesArray = new ArrayList<String>();
        ArrayList<String> shareTextsArray = new ArrayList<String>();
        ArrayList<String> emailSubjectsArray = new ArrayList<String>();
        ArrayList<String> shortDescsArray = new ArrayList<String>();

        IPhotoPageData.IPhotosFeedData photosFeedData = ((IPhotoController)mController).getIPageData().getContent(currentFeed);
        
        // Every getter runs before any add. If an item throws, it is logged and left out of all
        // lists together, so the lists stay the same length.
        for (int i = 0; i < photosFeedData.getFeedItemsCount(); i++) {
            try {
                IPhotoPageData.IPhotosFeedItemData feedItemData = photosFeedData.getFeedItem(i);
                
                String photoLargestImage = feedItemData.getLargestImage();
                String photoThumbnail = feedItemData.getThumbnailImage();

                String photoTitle = feedItemData.getPhotoTitle();
                
                String photoTime;
                if (feedItemData.getPhotoTime() > 0) {
                    photoTime = Utils.DateTime.dateStringFromUNIXWithFormat(DATE_FORMAT_FOR_SHARE, feedItemData.getPhotoTime());
                } else {
                    photoTime = "";
                }
                
                String shareText = "";
                // The share text is built only for a non-empty title, by placing that title in the
                // translated share subject string.
                if (feedItemData.getPhotoTitle() != null && feedItemData.getPhotoTitle().length() > 0) {
                    HashMap<String, String> replacements = new HashMap<String, String>();
                    replacements.put("title", feedItemData.getPhotoTitle());
                    shareText = getFeedTranslatedString(PIC_INFO_SHARE, replacements);
                }
                
                String photoEmailSubject = null;
                String photoShortDesc = null;
                SocialInfo photoSocialInfo = feedItemData.getPhotoSocialInfo();
                // Without social info, the email subject and short description stay empty. With
                // it, the photo title is preferred, and the social short description is used only
                // when the title is blank.
                if (photoSocialInfo != null) {
                    photoEmailSubject = photoSocialInfo.getEmailSubject();
                    photoShortDesc = feedItemData.getPhotoTitle() ;
                    if (Utils.Strings.isBlankString(photoShortDesc) ) {
                        photoShortDesc = photoSocialInfo.getShortDesc();
                    }
                }
                
                // Null values become empty strings, so no array slot is null.
                imagesLargeArray.add(photoLargestImage != null ? photoLargestImage : "");
                thumbnailsArray.add(photoThumbnail != null ? photoThumbnail : "");
                titlesArray.add(photoTitle != null ? photoTitle : "");
                timesArray.add(photoTime != null ? photoTime : "");
                shareTextsArray.add(shareText != null ? shareText : "");
                emailSubjectsArray.add(photoEmailSubject != null ? photoEmailSubject : "");
                shortDescsArray.add(photoShortDesc != null ? photoShortDesc : "");
                
            } catch (Exception e) {
                Utils.Log.e(TAG, "onItemClicked", e);
            }

        }
       
        // Passing zero-length arrays makes toArray allocate arrays of exactly the list size.
        String[] imagesLarge = imagesLargeArray.toArray(new String[]{});
        String[] thumbnails = thumbnailsArray.toArray(new String[]{});
        String[] titles = titlesArray.toArray(new String[]{});
        String[] times = timesArray.toArray(new String[]{});
        String[] shareTexts = shareTextsArray.toArray(new String[]{});
        String[] emailSubjects = emailSubjectsArray.toArray(new String[]{});
        String[] photoDescs = shortDescsArray.toArray(new String[]{});
        
        // Opens the gallery at the tapped position, together with the photo id of the feed's
        // current item.
        Utils.Navigation.showGallery(getActivity(), position, imagesLarge, thumbnails, titles, times,
                shareTexts, emailSubjects, photoDescs, photosFeedData.getCurrentFeedItem().getPhotoId());
    }

}
