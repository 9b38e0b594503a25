package it.dortevio.mobile.plast18.view;

import android.util.Log;

class MyThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
        /**
         * Invoked when a thread terminates abruptly due to an uncaught exception
         */
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("MyThreadUncaughtEH",
                "Received exception '" + ex.getMessage() +
                        "' from thread " + thread.getName(), ex);
    }
}
