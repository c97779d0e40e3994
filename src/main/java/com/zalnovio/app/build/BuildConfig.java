package com.zalnovio.app.build;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "biz.app4mobile.app_0e2b3f284d144beebed955a3c91abf5d.app";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 36;
	public static final String VERSION_NAME = "1.139.316.731";
}
