package com.alravik.android.news;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.cmgdigital.AASBreakingNews";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "austin_tx";

  public static final int VERSION_CODE = 2025040640;

  public static final String VERSION_NAME = "6.4.2";

  public static final boolean ALLOW_STAGE_FEEDS = false;

  public static final boolean APP_CONFIG_RAW_MODE = false;

  public static final boolean BYPASS_CONTENT_ACCESS = false;

  public static final boolean CRASH_MONITORING_ENABLED = false;

  public static final String DEEP_LINK_SHORT_HOST = "n/a";

  public static final boolean IS_SAVED_ARTICLES_ENABLED = false;

  public static final boolean URBANAIRSHIP_IN_PRODUCTION = true;

  public static final String TABOOLA_AD_PROGRAM_URL = "https://popup.taboola.com/";

  public static final String TABOOLA_AD_PROGRAM_URL_STAGE = "https://popup.taboola.com/";
}
