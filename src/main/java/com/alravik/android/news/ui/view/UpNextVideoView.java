/*
 * Shows an "Up Next" card for the next video, with a countdown measured in seconds from the
 * configured roadblock duration. setData fills the text and thumbnail, shows the starting count
 * and builds a timer without starting it. startCountDown runs that timer, cancel stops it and
 * hides the counter, and resetProgress shows the counter again with a fresh, unstarted timer. Each
 * tick rewrites the remaining seconds, and the first tick starts the progress bar animation.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.model.ContinuousVideoViewModel;

public class UpNextVideoView extends LinearLayout {

    /**
     * Milliseconds in a second; used both to turn the duration into milliseconds and as the
     * one-second tick interval.
     */
    private static final long MS_TO_SEC_CONVERTER = 1000;

    private FlexGlideImageView thumbnail;
    private TextView upNextRelated;
    private TextView countDown;
    private TextView title;
    private TextView time;
    public RelativeLayout counterAndProgress;

    private CircularProgressBar circularProgressBar;

    private CountDownTimer countDownTimer;

    public UpNextVideoView(Context context) {
        super(context);
        init(context);
    }

    public UpNextVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UpNextVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UpNextVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.up_next_video_view, this);
        upNextRelated = (TextView) findViewById(R.id.up_next_related_text);
        title = (TextView) findViewById(R.id.video_title);
        time = (TextView) findViewById(R.id.video_time);
        countDown = (TextView) findViewById(R.id.countdown_counter);
        thumbnail = (FlexGlideImageView) findViewById(R.id.video_thumbnail);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.progress_bar);
        counterAndProgress = (RelativeLayout)findViewById(R.id.counter_and_progress);
    }

    public void setData(ContinuousVideoViewModel continuousVideoViewModel) {
        title.setText(continuousVideoViewModel.title);
        time.setText(continuousVideoViewModel.time);
        upNextRelated.setText("Up Next");
        thumbnail.setImageUrl(continuousVideoViewModel.thumbnailUrl);

        // Read from app configuration on each call and treated as whole seconds.
        int roadblockDuration = ApplicationConfiguration.getAppConfig(getContext()).getNextVideoRoadblockDuration();

        countDown.setText(""+roadblockDuration);
        TypedValue typedValue = new TypedValue();
        // Reads the resource as a raw float rather than a pixel size; setTextSize(float) then
        // applies it in sp.
        getResources().getValue(R.dimen.nextUpVideoCountdown, typedValue, true);
        final float textSize = typedValue.getFloat();
        countDown.setTextSize(textSize);
        // The timer is only built here; its constructor also resets the progress bar.
        countDownTimer =  new MyCountDownTimer(roadblockDuration);
    }

    public void startCountDown(){
        // setData or resetProgress must have run first, otherwise there is no timer to start.
        countDownTimer.start();
    }

    public void cancel(){
        if(null != countDownTimer) {
            countDownTimer.cancel();
        }
        counterAndProgress.setVisibility(GONE);
    }

    public void resetProgress(){
        counterAndProgress.setVisibility(VISIBLE);
        int roadblockDuration = ApplicationConfiguration.getAppConfig(getContext()).getNextVideoRoadblockDuration();
        // The new timer is not started, so startCountDown must follow to run it.
        countDownTimer =  new MyCountDownTimer(roadblockDuration);
    }

    private class MyCountDownTimer extends CountDownTimer {
        int durationInSeconds;
        int progressCount = 0;
        public MyCountDownTimer(int roadblockDurationInSeconds) {
            // A duration of 10 gives a 10000 ms timer that ticks every 1000 ms.
            super(roadblockDurationInSeconds * MS_TO_SEC_CONVERTER, MS_TO_SEC_CONVERTER);
            circularProgressBar.reset();
            durationInSeconds = roadblockDurationInSeconds;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4999 ms left shows as 4.
            countDown.setText("" + millisUntilFinished/1000);
            // The progress bar is started only on the first tick, with durationInSeconds - 1 for
            // both arguments; a duration of 5 passes (4, 4).
            if(0 == progressCount) {
                circularProgressBar.setDataAnimated(durationInSeconds-1, durationInSeconds-1);
                progressCount++;
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
