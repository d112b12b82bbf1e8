package com.alravik.android.news.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class AppUpdater {

    public final static String TAG = AppUpdater.class.getSimpleName();

    public static final String LOG_TAG = AppUpdater.class.getSimpleName();

    /**
     * Tries to update application if an upgrade has occurred
     * @param context the application context
     */
    public static void tryAppUpdate(Context context) {
        // Each launch compares the stored version code with the installed one. Update tasks run
        // when it has risen, or when the installed one cannot be read.
        int previousAppVersionCode = PreferencesManager.getCurrentAppCodeVersion(context);
        boolean justUpgraded = false;
        boolean appVersionRetrieved = false;
        int currentAppVersionCode = 0;

        try {
            currentAppVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            appVersionRetrieved = true;
            Log.d(LOG_TAG, "prevApp: " + previousAppVersionCode + ", curApp: " + currentAppVersionCode);
            if (currentAppVersionCode > previousAppVersionCode) {
                justUpgraded = true;
                ApplicationConfiguration.isAppUpdate = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Log error, we will just assume that we should do app update tasks
            Log.e(LOG_TAG, "Package name retrieved from getPackageName() not found by getPackageInfo().  Can't retrieve version code.  Must assume app update");
            justUpgraded = true;
        }

        PreferencesManager.incrementLaunchCounterAllTime(context);
        PreferencesManager.incrementLaunchCounterSinceUpgrade(context);
        if (justUpgraded) {
            // call app update things
            doAppUpdateTasks(context);

            // Reset current app version code to current version code
            // Only change the current app version code if version code has been retrieved
            if (appVersionRetrieved) {
                // The stored version is not changed when the lookup failed, so update tasks run
                // again on the next launch.
                PreferencesManager.setCurrentAppCodeVersion(context, currentAppVersionCode);
            }
        }

        Calendar installDate = PreferencesManager.getInstallDate(context);
        Long daysFromInstall = daysFromToday(installDate);
        PreferencesManager.incrementLaunchCounterSinceAdFreeMessage(context);

        //reset feedback
        if (daysFromInstall > 0 && (daysFromInstall % 90 == 0)) {
            PreferencesManager.resetFeedbackRatingOffset(context);
            PreferencesManager.resetFeedbackContentOffset(context);
        }
    }

    /**
     * Whole days elapsed, truncated. For example, 47 hours gives 1. A future date gives zero or
     * less.
     */
    private static Long daysFromToday(Calendar time) {
        // Convert to days from milliseconds
        return (Calendar.getInstance().getTimeInMillis() - time.getTimeInMillis()) / (1000 * 60 * 60 * 24);
    }

    /**
     * Resets upgrade related preferences, deletes the stored app and nav config files,
     * old databases, internal storage and the disk cache, and migrates saved articles
     * and selected publications
     * @param context the application context
     */
    private static void doAppUpdateTasks(Context context) {
        Log.d(LOG_TAG, "doAppUpdateTasks");

        // Reset launch number since launching an upgrade to 0
        PreferencesManager.resetLaunchCounterSinceUpgrade(context);

        //reset feedback numbers
        PreferencesManager.resetFeedbackContentOffset(context);
        PreferencesManager.resetFeedbackRatingOffset(context);
        //allow to user to leave feedback again
        PreferencesManager.setCompletedFeedback(context, false);

        //delete the stored app config and nav config files
        File appConfigFile = new File(ApplicationConfiguration.getFileName(context));
        // A missing file also makes delete() return false, so the exists() check logs only real
        // failures.
        if (!appConfigFile.delete() && appConfigFile.exists()) {
            Log.d(LOG_TAG, "Failed to delete local app config");
        }
        File navConfigFile = new File(NewsContent.getNavConfigFileName());
        if (!navConfigFile.delete() && navConfigFile.exists()) {
            Log.d(LOG_TAG, "Failed to delete local nav config");
        }

        //delete old database files
        deleteOldDatabases(context);

        //save references to any existing favorites
        transferSavedArticles(context);

        //remove any data from internal storage
        deleteInternalStorage(context);

        //clear the disk cache
        ContentRetriever.clearDiskCache();

        //check if there are any old publications selected
        if (!PreferencesManager.getSelectedPublicationsList(context).isEmpty()) {
            //get current list
            final List<String> pubIds = PreferencesManager.getSelectedPublicationsList(context);
            //have these publications been logged in prior?
            final List<LocalProperty> localProperties = LocalPropertiesConfiguration.getLocalPropsConfig(context).getLocalProperties();

            //check if user has a primary site code selected
            final int primarySiteId = PreferencesManager.getPublicationSelectedId(context);

            // Maps the old numeric primary site id to its site code when a matching local property
            // exists.
            boolean primarySiteCodeSet = false;
            for (LocalProperty localProperty : localProperties) {
                if (localProperty.getSitedId() == primarySiteId) {
                    PreferencesManager.setPublicationsSelectedSiteCode(context, localProperty.getSiteCode());
                    primarySiteCodeSet=true;
                }
            }

            //map stored site ids to site codes
            List<String> newIds = new ArrayList<>();
            // Converts each stored numeric publication id to a site code. The first match found
            // becomes the primary if none is set yet. Ids with no match are kept as they are. Ids
            // that are not numbers throw on parsing and are also kept as they are.
            for (String selectId : pubIds) {
                try {
                    int pubId = Integer.parseInt(selectId);
                    boolean siteIdFound = false;
                    for (LocalProperty localProperty : localProperties) {
                        //logic here:
                        // if site id found, add its site code and use it as primary if none has been set yet
                        if (localProperty.getSitedId() == pubId) {
                            newIds.add(localProperty.getSiteCode());
                            if (!primarySiteCodeSet) {
                                primarySiteCodeSet=true;
                                PreferencesManager.setPublicationsSelectedSiteCode(context, localProperty.getSiteCode());
                            }

                            siteIdFound=true;
                        }
                    }

                    //otherwise, just set it in the list since we can't map it
                    if (!siteIdFound) {
                        newIds.add(selectId);
                    }
                } catch (Exception e) {
                    // Not a numeric id, keep it as it is
                    newIds.add(selectId);
                }
            }


            // The stored list is replaced only when something remains, so if every entry was
            // dropped the old list stays.
            if (!newIds.isEmpty()) {
                PreferencesManager.setSelectedPublicationsList(context, newIds);
            }
        }

        //if user has a primary site code but no selected publications,
        //use the primary site code as the selected publications list
        if (PreferencesManager.getPublicationSelectedSiteCode(context)!=null
                && PreferencesManager.getSelectedPublicationsList(context).isEmpty()) {
            // Starts the selected list from the primary site code when there is a primary but the
            // list is empty.
            List<String> selectedPublications = new ArrayList<>();
            selectedPublications.add(PreferencesManager.getPublicationSelectedSiteCode(context));
            PreferencesManager.setSelectedPublicationsList(context, selectedPublications);
        }


    }

    /**
     * tasks for app update done upon retrival of new app config
     * @param context   android app context
     * @param config    current app config
     */
    public static void doAppUpdateConfigTasks(Context context, ApplicationConfiguration config) {

        //handle app ratings associated with config
        if (config.getAppReviewConfig().isReset()) {
            PreferencesManager.rateOrLeaveFeedback(context, false);
            PreferencesManager.setSnackbarDismissalCount(context, 0);
        }

        //handle ad free promtps
        if (config.getAdFreePromptConfig().resetOnUpgrade()) {
            PreferencesManager.resetLaunchCountSinceAdFreeMessage(context);
            PreferencesManager.clearAdFreeToastDismissals(context);
            PreferencesManager.setAdFreeModalSeen(context, false);
            PreferencesManager.setAdFreeModalToDisplay(context, false);
            PreferencesManager.setAdFreeToastToDisplay(context, false);
            PreferencesManager.clearAdFreeToastCount(context);
            PreferencesManager.setPrimaryAdFreeToastComplete(context, false);
        }
    }

    // <editor-fold desc="Helper Methods">

    private static void transferSavedArticles(Context context) {
        //save references to any existing favorites
        ObjectMapper mapper = new ObjectMapper();
        // Each stored entry must hold an "id". An entry that fails to convert is skipped, and the
        // remaining entries are still transferred.
        Object[] savedArray = NewsContent.getContentFile(UrlProducer.getSavedArticlesFilePath(context));
        if(savedArray !=null) {
            System.out.println(savedArray.length);
            for (Object anArray : savedArray) {
                try {
                    Map<String, Object> articleInfo = mapper.convertValue(anArray, Map.class);
                    //put old file savedArticle in transfer to new DB
                    SavedContent.put(articleInfo.get("id").toString());
                } catch (Exception e) {
                    System.out.println("Mapper Failed");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes old databases and cleans up local internal storage
     * @param context   the application context
     */
    public static void cleanupAll(Context context) {
        deleteOldDatabases(context);
        deleteInternalStorage(context);
        ContentRetriever.clearDiskCache();
    }

    public static void deleteOldDatabases(Context context) {

        //first clean up older files
        String appPath = context.getApplicationContext().getFilesDir().getParentFile().getPath();

        //clean up old content DB file
        String contentDbPath = String.format("%1s/databases/%2s", appPath, "file_cache.db");
        // Removes database files from older app versions if they are present. The path is built
        // from the parent of the files directory.
        File Fdelete = new File(contentDbPath);
        if (Fdelete.exists()) {
            if (!Fdelete.delete()) {
                Log.d(LOG_TAG, "Failed to delete local file");
            }
        }

        //clean up old favs DB file
        String oldFavsDbPath = String.format("%1s/databases/%2s", appPath, "usa_today.db");
        Fdelete = new File(oldFavsDbPath);
        if (Fdelete.exists()) {
            if (!Fdelete.delete()) {
                Log.d(LOG_TAG, "Failed to delete local file");
            }
        }
    }

     /**
     * Deletes every file and directory in application internal storage,
     * except the saved articles file
     *
     * @param context   the application context
     */
    public static void deleteInternalStorage(Context context) {

        //begin walking tree
        File rootFileDirectory = context.getFilesDir();

        File[] publicFiles = rootFileDirectory.listFiles();

        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        if (publicFiles == null)
            return;

        String savedArticlesFilePath = UrlProducer.getSavedArticlesFilePath(context);

        // Get files to be deleted
        for (File publicFile : publicFiles) {
            // keep the saved articles file
            if (publicFile.getAbsolutePath().equals(savedArticlesFilePath)) {
                Log.d(TAG, "Skip deleting saved articles \n" + publicFile.getAbsolutePath());
            } else {
                Log.d(LOG_TAG, "deleteInternalStorage(), found a file or directory to delete");
                //recursively delete from
                deleteFileOrDirectoryRecursively(publicFile);
            }
        }
    }


    /**
     * Deletes a file or directory recursively (if directory)
     * @param fileOrDirectory file or directory to delete
     */
    public static void deleteFileOrDirectoryRecursively(File fileOrDirectory) {

        if (fileOrDirectory == null) return;

        //if directory, cycle through all files
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrDirectoryRecursively(child);
                }
            }
        }

        //This file/directory has been processed (or it is a file), just delete it
        if (!fileOrDirectory.delete()) {
            Log.d(LOG_TAG, "Failed to delete local file");
        }
    }

    //</editor-fold>

}
