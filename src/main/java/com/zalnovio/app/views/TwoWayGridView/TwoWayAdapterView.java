package com.zalnovio.app.views.TwoWayGridView;

import android.content.Context;
import android.widget.Adapter;
import android.widget.AdapterView;

/** The adapter view type of a two-way grid; the app's grids are GridViews, so only the type is here. */
public abstract class TwoWayAdapterView<T extends Adapter> extends AdapterView<T> {

    public TwoWayAdapterView(Context context) {
        super(context);
    }
}
