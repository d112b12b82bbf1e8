/*
 * Describes each store build the app can ship through as a set of string resource ids: package
 * name, store name, two store links and display names. Each getter resolves its id through the
 * given Context's resources. getStoreData picks the entry whose package-name resource equals the
 * running app's package.
 */
package com.alravik.android.news.staticvalues;

import android.content.Context;

import com.alravik.android.news.R;

/**
 * Enum for gathering all information for {@link #GOOGLE_PLAY_STORE}
 * and {@link #AMAZON_APP_STORE} store flavors
 */
public enum StoreData {
  /**
   * Arguments follow the constructor order: package name, store name, app URL, second URL, simple
   * store name, app name, second app name.
   */
  GOOGLE_PLAY_STORE(R.string.googlePlayStoreAppPackageName, R.string.googlePlayStoreName, R.string.googlePlayStoreAppUrl, R.string.googlePlayStoreAccuweatherAppUrl, R.string.googlePlaySimpleStoreName,
      R.string.googlePlayAppName, R.string.googlePlayAppName2),
  AMAZON_APP_STORE(R.string.amazonAppstoreAppPackageName, R.string.amazonAppstoreName, R.string.amazonAppstoreAppUrl, R.string.amazonAppstoreAccuweatherAppUrl, R.string.amazonAppstoreSimpleStoreName,
      R.string.amazonAppstoreAppName, R.string.amazonAppstoreAppName2);

  /**
   * APP_PACKAGE_NAME
   */
  private int appPackageNameResId;

  /**
   * appStoreName
   */
  private int appStoreNameResId;

  /**
   * appUrl
   */
  private int appUrlResId;

  /**
   * accuweatherAppUrl
   */
  private int accuweatherAppUrlResId;

  /**
   * Like the fields above, these three hold string resource ids, not the strings themselves.
   */
  private int simpleStoreName;

  private int appName;

  private int appName2;

  /**
   * @param appPackageNameResId
   * @param appStoreNameResId
   * @param appUrlResId
   */
  private StoreData(int appPackageNameResId, int appStoreNameResId, int appUrlResId, int accuweatherAppUrlResId, int simpleStoreName, int appName, int appName2) {
    this.appPackageNameResId = appPackageNameResId;
    this.appStoreNameResId = appStoreNameResId;
    this.appUrlResId = appUrlResId;
    this.accuweatherAppUrlResId = accuweatherAppUrlResId;
    this.simpleStoreName = simpleStoreName;
    this.appName = appName;
    this.appName2 = appName2;
  }

  public String getAppPackageName(Context context) {
    // Resources.getString throws Resources.NotFoundException if the id is not present in this
    // build's resources.
    return context.getResources().getString(appPackageNameResId);
  }

  public String getAppStoreName(Context context) {
    return context.getResources().getString(appStoreNameResId);
  }

  public String getAppUrl(Context context) {
    return context.getResources().getString(appUrlResId);
  }

  public String getAccuweatherAppUrl(Context context) {
    return context.getResources().getString(accuweatherAppUrlResId);
  }

  public String getSimpleStoreName(Context context) {
    return context.getResources().getString(simpleStoreName);
  }

  public String getAppName(Context context) {
    return context.getResources().getString(appName);
  }

  public String getAppName2(Context context) {
    return context.getResources().getString(appName2);
  }

  /**
   * Get chosen Store data
   */
  public static StoreData getStoreData(Context context) {
    // Compared by exact string equality against each entry's resolved package name.
    String thisPackageName = context.getPackageName();
    // Entries are checked in declaration order, so if both resolved to the same package name,
    // GOOGLE_PLAY_STORE would be returned.
    for (StoreData storeData : StoreData.values()) {
      if (storeData.getAppPackageName(context).equals(thisPackageName)) {
        return storeData;
      }
    }

    //if package name doesn't match the given data in resources, fall back to default:
    return GOOGLE_PLAY_STORE;
  }
}
