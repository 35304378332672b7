package com.allalin.twixlreader;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.allalin.kat.live";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "20.4";

  public static final int VERSION_CODE = 2000040000;

  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
