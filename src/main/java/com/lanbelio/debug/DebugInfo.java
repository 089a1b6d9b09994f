package com.lanbelio.debug;

/**
 * An overview of the app and device, written as JSON into a debug dump.
 */
public class DebugInfo {
    public String packageName;
    public String versionName;
    public String channel;
    public boolean debug;
    public String refId;
    public String manufacturer;
    public String model;
    public String osVersion;
    public int sdkInt;
    public String screenSize;
    public String networkType;
    public long maxMemory;
    public long totalMemory;
    public long freeMemory;
    public String dataDir;
    public long time;
}
