/*
 * Binds each album channel to a recycled grid cell showing its title, photo count and cover image.
 * Each cell stores its view holder and its current position as view tags. A cell is first bound
 * with no image, then bound again when the channel's image callback delivers URLs, but only if the
 * cell still shows the same position.
 */
package com.zalnovio.app.pages.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.photo.data.IPhotoPageData;

import java.util.List;

public class PhotoArrayAdapter extends ArrayAdapter<IPageData.IPageContent.IChannel>{

    public PhotoArrayAdapter(Context context, int resource, int textViewResourceId, List<IPageData.IPageContent.IChannel> objects) {
        super(context, resource, textViewResourceId, objects);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoAlbumViewHolder holder;
        // New cells are inflated, given a holder and colored once. Recycled cells reuse the holder
        // stored under the view_holder tag.
        if(convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.photo_album_item, parent, false);
            holder = new PhotoAlbumViewHolder(convertView);
            convertView.setTag(R.id.view_holder, holder);
            
            LayoutApplier.getInstance().applyColors(convertView);
        } else {
            holder = (PhotoAlbumViewHolder) convertView.getTag(R.id.view_holder);
        }
        
        IPageData.IPageContent.IChannel pageContent = getItem(position);
        // Records which position this cell now shows, for the check inside the image callback.
        convertView.setTag(R.id.track_position, position);
       
        //Bind data
        int totalPhotos = -1;
        // Only photo channels report a photo count; every other channel passes -1.
        if (pageContent instanceof IPhotoPageData.IPhotoChannel) {
            totalPhotos = ((IPhotoPageData.IPhotoChannel)pageContent).getTotalPhotosNum();
        }

        holder.bind(pageContent.getTitle(), totalPhotos, null);
        
        final View finalView = convertView; 
        
        // Inside the callback the item and its count are read again for this position. The first
        // URL becomes the cover, or null when the array is null or empty.
        pageContent.getImage(images -> {
            Integer tagPosition = (Integer)finalView.getTag(R.id.track_position);
            // the view may have been recycled for another position meanwhile
            if(position == tagPosition) {
                PhotoAlbumViewHolder currentHolder = (PhotoAlbumViewHolder) finalView.getTag(R.id.view_holder);
                IPageData.IPageContent.IChannel newPageContent = getItem(position);
                int newTotalPhotos = -1;
                if (newPageContent instanceof IPhotoPageData.IPhotoChannel) {
                    newTotalPhotos = ((IPhotoPageData.IPhotoChannel)newPageContent).getTotalPhotosNum();
                }
                String uri = (images != null && images.length != 0) ? images[0] : null;
                currentHolder.bind(newPageContent.getTitle(), newTotalPhotos, uri);
            }
        });
        
        return convertView;
    }
}
