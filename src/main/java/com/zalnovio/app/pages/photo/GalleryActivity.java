/*
 * Shows photos full screen, one per swipeable page, and shares the page in view as plain text.
 * Every value arrives in the starting intent as parallel String arrays, where one index picks a
 * photo's image, thumbnail, title, time text, description, share text and email subject. The
 * pager's adapter reads these arrays each time it binds a page, and the share item reads two of
 * them at the pager's current page. So the images array sets the page count, and the other arrays
 * are read at that same page index.
 */
package com.zalnovio.app.pages.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.zalnovio.app.R;
import com.zalnovio.app.utils.ViewExtensionsKt;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Index of the page shown first; 0 when the intent lacks it.
     */
    public static final String EXTRA_POSITION = "position";
    /**
     * The images array's length is the page count; the arrays under the next six keys are read at
     * the same index.
     */
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_THUMBNAILS = "thumbnails";
    public static final String EXTRA_TITLES = "titles";
    public static final String EXTRA_TIMES = "times";
    public static final String EXTRA_SHARE_TEXTS = "shareTexts";
    public static final String EXTRA_EMAIL_SUBJECTS = "emailSubjects";
    public static final String EXTRA_DESCRIPTIONS = "descriptions";
    public static final String EXTRA_PHOTO_ID = "photoId";

    private static final int SHARE_ACTION_ID = 1;

    private ViewPager2 mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPager = new ViewPager2(this);
        mPager.setAdapter(new PhotosAdapter());
        // Called once the adapter is set, so ViewPager2 can bound the index by the page count;
        // false jumps straight there, and a test passing 1 lands on the second photo.
        mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), false);
        setContentView(mPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SHARE_ACTION_ID, Menu.NONE, R.string.share)
                .setIcon(android.R.drawable.ic_menu_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != SHARE_ACTION_ID) {
            return super.onOptionsItemSelected(item);
        }
        // The page in view picks the share entries, so with page 2 in view the third share text
        // and subject are sent.
        int position = mPager.getCurrentItem();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, extra(EXTRA_EMAIL_SUBJECTS)[position])
                .putExtra(Intent.EXTRA_TEXT, extra(EXTRA_SHARE_TEXTS)[position]);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
        return true;
    }

    /**
     * Reads the array from the intent again on each call; getStringArrayExtra gives null for an
     * absent key.
     */
    private String[] extra(String name) {
        return getIntent().getStringArrayExtra(name);
    }

    private class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; the view is
            // inflated without attaching, as the pager adds it itself.
            return new RecyclerView.ViewHolder(ViewExtensionsKt.inflateViewFromParent(parent, R.layout.gallery_item)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            ImageView image = view.findViewById(R.id.image);
            image.setContentDescription(extra(EXTRA_DESCRIPTIONS)[position]);
            // Glide runs the thumbnail request alongside the full image and shows it until the
            // full one is ready; tying both requests to the activity stops them with it.
            Glide.with(GalleryActivity.this).load(extra(EXTRA_IMAGES)[position])
                    .thumbnail(Glide.with(GalleryActivity.this).load(extra(EXTRA_THUMBNAILS)[position]))
                    .into(image);
            ((TextView) view.findViewById(R.id.title)).setText(extra(EXTRA_TITLES)[position]);
            ((TextView) view.findViewById(R.id.time_ago)).setText(extra(EXTRA_TIMES)[position]);
        }

        @Override
        public int getItemCount() {
            return extra(EXTRA_IMAGES).length;
        }
    }
}
