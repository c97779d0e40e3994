/*
 * Loads an image URL into an ImageView with Glide and shows placeholderRes until the image
 * arrives. One shared instance serves all callers.
 */
package com.zalnovio.app.utils.ImageLoader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    private static final ImageLoader sInstance = new ImageLoader();

    public static ImageLoader getInstance() {
        return sInstance;
    }

    public void loadImage(ImageView imageView, String url, int placeholderRes) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholderRes).into(imageView);
    }
}
