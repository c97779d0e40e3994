/*
 * Marks fragments that can show in a detail pane; openDetailsFragment reads this flag.
 */
package com.zalnovio.app.fragments;

public interface IMultiPaneSupport {

    boolean isMultiPaneDisplay();

    void setMultiPaneDisplay(boolean isMultiPane);
}
