package com.zalnovio.app.pages;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnovio.app.Utils;

/** A fragment that the page environment shows: it may handle Back and add actions when it shows. */
public class ConduitFragment extends Fragment {

    protected static View setValueIfNotEmpty(View view, final String value) {
        if(view != null) {
            if(!Utils.Strings.isBlankString(value)) {
                view.setVisibility(View.VISIBLE);
                if(view instanceof TextView) {
                    ((TextView)view).setText(value);
                }
                return view;
            } else {
                view.setVisibility(View.GONE);
            }
        }
        return null;
    }

    protected IPageEnvironment.BackListener getBackListener() {
        return null;
    }

    protected void buildActions(IPageEnvironment pageEnvironment) {
        // a page without actions adds none
    }
}
