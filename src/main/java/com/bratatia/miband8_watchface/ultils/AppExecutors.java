/*
 * An Executor that runs each task on the main thread by posting it to a Handler bound to the main
 * Looper.
 */
package com.bratatia.miband8_watchface.ultils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class AppExecutors {
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post always queues the task, so it runs later even when execute is called from the
            // main thread.
            handler.post(command);
        }
    };

    public Executor mainThread() {
        return mainThread;
    }
}
