/* Stand-in for the Wireless Registry observer SDK (not served here): only the member the app calls. It reads the
 * settings the app writes to WR_SDK_SETTINGS and, with a token, schedules its periodic scan job; there are no
 * radios to scan on this machine, so each run of the job ends at once with nothing to report. */
package com.wirelessregistry.observersdk.observer;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public final class ObserverJobService extends JobService {

    public static final int SCAN_JOB_ID = 0x5752;
    private static final long SCAN_INTERVAL_MS = 15 * 60 * 1000L;

    public static void startScans(Context context) {
        String token = context.getSharedPreferences("WR_SDK_SETTINGS", Context.MODE_PRIVATE).getString("token", null);
        if (token == null || token.isEmpty()) {
            return;
        }
        JobInfo job = new JobInfo.Builder(SCAN_JOB_ID, new ComponentName(context, ObserverJobService.class))
                .setPeriodic(SCAN_INTERVAL_MS)
                .setPersisted(false)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
