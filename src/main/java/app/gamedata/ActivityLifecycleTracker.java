package app.gamedata;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Times each resumed span of the game's activities and, when an activity pauses, reports the
 * whole seconds as online time. The game inits from an activity that is already in front, so the
 * first span counts from the tracker's creation.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private long resumedAt = SystemClock.elapsedRealtime();

    @Override
    public void onActivityResumed(Activity activity) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedAt < 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000;
        resumedAt = -1;
        GameDataApi.getInstance().reportUserOnline(String.valueOf(seconds));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
