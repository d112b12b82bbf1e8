package com.alravik.android.news.utils;

public class AutoNavUserHomeTracker {

  protected static final String LOG_TAG = AutoNavUserHomeTracker.class.getSimpleName();

  public AutoNavUserHomeTracker() {
    throw new AssertionError();
  }

  /**
   * Static state for the whole process. The last-access time starts at class load.
   */
  static long epochLastAccessed = System.currentTimeMillis();
  static long inactivityPeriod = -1;
  static boolean enabled = false;

  /**
   * Set inactivity parameters
   *
   * @param inactivityPeriodPeriod time of inactivity measured in milliseconds before directing user
   *                               home -1 for no navigation
   */
  @SuppressWarnings("WeakerAccess")
  public static void setAutoNavUserHomeInactivityPeriod(long inactivityPeriodPeriod) {
    AutoNavUserHomeTracker.inactivityPeriod = inactivityPeriodPeriod;
    // Any period of zero or less disables the feature, including -1.
    enabled = inactivityPeriodPeriod > 0;
  }

  /**
   * Has the inactivity period configuration been set by call to
   * setAutoNavUserHomeInactivityPeriod()
   *
   * @return true if inactivityPeriodPeriod already set
   */
  @SuppressWarnings("WeakerAccess")
  public static boolean isAutoNavUserHomeConfigurationSet() {
    return enabled;
  }

  /**
   * Records the current time as the time of last access
   */
  public static void update() {
    epochLastAccessed = System.currentTimeMillis();
  }

  /**
   * Did the app inactivity time exceed configuration period.
   *
   * @return true if inactivity exceeded specified period, false otherwise
   */
  public static boolean shouldRestart() {

    if (!enabled) {
      return false;
    }

    final long now = System.currentTimeMillis();
    final boolean shouldRestart = epochLastAccessed + inactivityPeriod < now;
    return shouldRestart;
  }

}
