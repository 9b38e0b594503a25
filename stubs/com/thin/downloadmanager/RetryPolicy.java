// Stand-in for ThinDownloadManager's RetryPolicy (not served): timeout and number of retries of a download.
package com.thin.downloadmanager;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getMaxRetries();
}
