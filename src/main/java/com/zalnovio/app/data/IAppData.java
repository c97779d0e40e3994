/*
 * Tells whether the app lays out right-to-left, read from settings.
 */
package com.zalnovio.app.data;

public interface IAppData {

    boolean isRtl();
}
