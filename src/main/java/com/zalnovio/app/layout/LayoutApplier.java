/*
 * Walks a view tree depth-first and sets the settings' "text" colour on each TextView. AppSettings
 * must be registered in the Injector before applyColors runs.
 */
package com.zalnovio.app.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppSettings;

public class LayoutApplier {

    private static final String TEXT_COLOR = "text";

    private static final LayoutApplier sInstance = new LayoutApplier();

    public static LayoutApplier getInstance() {
        return sInstance;
    }

    public void applyColors(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Injector.getInstance().inject(AppSettings.class).getColor(TEXT_COLOR));
        }
        // The two checks are independent, so a view that is both a TextView and a ViewGroup gets
        // both steps.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColors(group.getChildAt(i));
            }
        }
    }
}
