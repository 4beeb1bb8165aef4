/*
 * Callbacks a Request calls with its tag for errors, data and progress.
 */
package com.wellebex.net;

public interface RequestListener {


    public void onError(Object pResponse, String tag);

    public void onData(byte[] pData, String tag);
    
    public void onProgress(int max, String tag);
    
}
