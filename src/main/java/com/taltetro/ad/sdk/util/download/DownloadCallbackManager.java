/*
 * Keeps one shared list of download listeners. Each notify call sends the event and its ad id to
 * the listeners by looping over a copy of the list. A listener can therefore add or remove itself
 * while being called.
 */
package com.taltetro.ad.sdk.util.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the state of ad app downloads to every registered view; each view picks its own ad id.
 */
public class DownloadCallbackManager {

    private final List<OnDownloadListener> listeners = new ArrayList<>();

    private DownloadCallbackManager() {
    }

    public static DownloadCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void addListener(OnDownloadListener listener) {
        // Adding the same listener twice keeps a single entry, so each event reaches it once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnDownloadListener listener) {
        listeners.remove(listener);
    }

    public synchronized void notifyStart(String adId) {
        // Looping over a copy keeps the loop intact if a listener removes itself, and synchronized
        // makes other threads wait until all listeners have run.
        for (OnDownloadListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadStart(adId);
        }
    }

    public synchronized void notifyInstall(String adId) {
        for (OnDownloadListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadInstall(adId);
        }
    }

    public interface OnDownloadListener {
        void onDownloadContinue(String adId);

        void onDownloadPause(String adId);

        void onDownloadInstall(String adId);

        void onDownloadStart(String adId);
    }

    private static class Holder {
        private static final DownloadCallbackManager INSTANCE = new DownloadCallbackManager();
    }
}
