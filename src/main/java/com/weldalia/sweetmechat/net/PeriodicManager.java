/*
 * Schedules a periodic WorkManager job that, while a network is connected, reports the signed-in
 * user as online to the server. startHeartWorker enqueues HeartWorker under the unique name
 * "HeartWorker", replacing any earlier schedule, and stopHeartWorker cancels work under that same
 * name, so the two strings must stay equal. Each run of the work starts a Timer that calls
 * sendHeartbeat, which reads the last check time and auth key from UserSession, sends the request
 * through the Retrofit ApiService, and records the check time when the day's first heartbeat gets
 * a response.
 */
package com.weldalia.sweetmechat.net;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.weldalia.sweetmechat.application.MyApplication;

import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.model.PayloadResponse;
import app.util.DateUtils;
import session.UserSession;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeriodicManager {

    /**
     * volatile makes a fully constructed instance visible to threads that read the field outside
     * the lock in getInstance.
     */
    public static volatile PeriodicManager instance;

    public PeriodicManager() {
        try {
            // Any exception is swallowed, such as the one WorkManager throws when it is already
            // initialized, so a repeated construction does not crash.
            WorkManager.initialize(MyApplication.getAppContext(), new Configuration.Builder().build());
        } catch (Exception ignored) {

        }
    }

    public static PeriodicManager getInstance() {
        if (instance == null) {
            synchronized (PeriodicManager.class) {
                if (instance == null) {
                    instance = new PeriodicManager();
                }
            }
        }
        return instance;
    }

    public void stopHeartWorker() {
        try {
            WorkManager.getInstance(MyApplication.getAppContext()).cancelUniqueWork("HeartWorker");
        } catch (Exception ignored) {

        }
    }

    public void startHeartWorker() {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // 900000 ms is 15 minutes, the shortest period WorkManager accepts for periodic work;
            // the constraint holds runs back until a network is connected.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(HeartWorker.class, 900000, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build();
            // REPLACE cancels work already queued under this name, so calling start again restarts
            // the schedule instead of adding a second one.
            WorkManager.getInstance(MyApplication.getAppContext()).enqueueUniquePeriodicWork("HeartWorker", ExistingPeriodicWorkPolicy.REPLACE, request);
        } catch (Exception ignored) {

        }
    }

    public static class HeartWorker extends Worker {

        public static final String TAG = "HeartWorker";
        public final int maxRuns = 7;
        public Timer timer;
        public int runCount;

        public HeartWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
            this.timer = new Timer();
            this.runCount = 0;
        }

        // Reports the online status at a fixed rate, at most maxRuns times per run of the work.
        @Override
        @NonNull
        public ListenableWorker.Result doWork() {
            // Ticks start at once and repeat every 128571 ms, so the seven sends fall between 0
            // and 6 × 128571 = 771426 ms, and the eighth tick, at 899997 ms, just under the 900000
            // ms work period, cancels the timer.
            try {
                // doWork() returns right after scheduling. The ticks then run on the Timer's own thread
                // after the worker has already reported its result.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        tick(HeartWorker.this);
                    }
                }, 0, 128571);
            } catch (Exception e) {
                return ListenableWorker.Result.failure();
            }
            return ListenableWorker.Result.success();
        }

        public static void tick(HeartWorker worker) {
            worker.sendHeartbeat();
        }

        private void sendHeartbeat() {
            // Once seven ticks have been counted, the next one cancels the Timer, which ends its
            // background thread.
            if (runCount >= maxRuns) {
                if (timer != null) {
                    timer.cancel();
                }
                return;
            }

            long lastRequestTime = UserSession.INSTANCE.getSettings().getLastCheck();
            boolean firstRun = true;
            // -1 means no check has been recorded, leaving firstRun true; otherwise firstRun is
            // true only when the last recorded check fell on a different calendar day than now.
            if (lastRequestTime != -1) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastRequestTime);
                firstRun = !DateUtils.isSameDay(cal, Calendar.getInstance());
            }
            // A tick without a token sends nothing but still counts as one of the seven runs, so
            // the timer ends with the period.
            if (TextUtils.isEmpty(UserSession.INSTANCE.getSettings().getAuthKey())) {
                ++runCount;
                return;
            }
            HashMap<String, Object> params = RequestParams.baseParams();
            params.put("userStatus", "online");
            params.put("isFirst", String.valueOf(firstRun));
            // The flag is copied into a final local so the callback, which runs later, sees this
            // tick's value.
            final boolean finalFirstRun = firstRun;
            RetrofitClient.getInstance().getService(ApiService.class)
                    .sendHeartbeat(params)
                    .enqueue(new Callback<PayloadResponse>() {
                        @Override
                        public void onResponse(Call<PayloadResponse> call, Response<PayloadResponse> response) {
                            // Only the day's first report stores the time, so later ticks that day
                            // send isFirst as false; a failed request stores nothing, so the next
                            // tick reports as first again.
                            if (finalFirstRun) {
                                UserSession.INSTANCE.getSettings().setLastCheck(System.currentTimeMillis());
                            }
                        }

                        @Override
                        public void onFailure(Call<PayloadResponse> call, Throwable t) {

                        }
                    });
            // The count rises when the request is queued, not when it is answered, so failed
            // requests still use up one of the seven sends.
            ++runCount;
        }
    }
}
