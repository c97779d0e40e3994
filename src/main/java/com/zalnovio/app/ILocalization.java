/*
 * Formats an integer for display, as in the photo counts of album rows.
 */
package com.zalnovio.app;

public interface ILocalization {

    String formatNumber(int number);
}
