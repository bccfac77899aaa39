/*
 * Callback contract for a request task identified by an int id: it reports changes between the
 * four DownloadState values, byte progress, updates carrying a Response and a count, and errors
 * given as two ints and a string.
 */
package com.bridetra.platform.network;

import com.bridetra.platform.model.Response;

public interface DkRequestCallback {
    public enum DownloadState {
        EDlsInit,
        EDlsDownLoading,
        EDlsDownLoadComplete,
        EDlsDownLoadErr
    };
    
    public void onStateChanged(DownloadState newState, int id);
    
    public void onProgress(long total, long download, int id);
    
    public void onTaskUpdate(int id, Response response, int downloadCount) ;
    
    public void onError(int errorType, int info1, int id, String info2);
}
