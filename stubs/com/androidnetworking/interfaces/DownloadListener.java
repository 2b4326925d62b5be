// Stand-in for Fast Android Networking's DownloadListener: end of a download to a file.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
