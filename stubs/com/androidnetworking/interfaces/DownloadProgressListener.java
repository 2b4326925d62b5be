// Stand-in for Fast Android Networking's DownloadProgressListener: bytes of a download written so far.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
