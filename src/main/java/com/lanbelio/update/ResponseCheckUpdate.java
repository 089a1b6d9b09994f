package com.lanbelio.update;

/**
 * Answer of the update server to v2/check (and v2/install): whether a newer version exists for
 * the package, version and channel sent, which one, where to get it and what changed; unreleased
 * when the version sent is newer than the newest release.
 */
public class ResponseCheckUpdate {
    public boolean hasUpdate;
    public boolean unreleased;
    public String version;
    public String url;
    public String desc;
}
