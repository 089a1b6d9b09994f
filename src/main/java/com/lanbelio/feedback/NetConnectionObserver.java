package com.lanbelio.feedback;

/**
 * Told when the network type changes (DeviceInfo.getNetworkType: 0 means no network).
 */
public interface NetConnectionObserver {
    void updateNetStatus(int netType);
}
