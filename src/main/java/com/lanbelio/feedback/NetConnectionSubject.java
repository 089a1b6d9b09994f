package com.lanbelio.feedback;

/**
 * Keeps the NetConnectionObservers and tells them of network changes.
 */
public interface NetConnectionSubject {
    void addNetObserver(NetConnectionObserver observer);

    void removeNetObserver(NetConnectionObserver observer);

    void notifyNetObserver(int netType);
}
