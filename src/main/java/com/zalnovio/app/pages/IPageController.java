/*
 * Gives read access to a page's data and its active feed.
 */
package com.zalnovio.app.pages;

import com.zalnovio.app.pages.data.IPageData;

public interface IPageController<D extends IPageData, F> {

    D getIPageData();

    int getActiveFeedIndex();

    F getActiveFeed();
}
