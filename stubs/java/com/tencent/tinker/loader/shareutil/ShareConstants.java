/*
 * Stand-in for Tinker's com.tencent.tinker.loader.shareutil.ShareConstants (the Tinker hot-fix
 * loader is not served here). Holds only the flag TimiApplication passes to TinkerApplication:
 * which kinds of patch (dex, native libraries, resources) the loader may apply. With no hot-fix
 * loader present the flag is only kept and handed to the application delegate.
 */
package com.tencent.tinker.loader.shareutil;

public class ShareConstants {
    public static final int TINKER_DISABLE = 0x0;
    public static final int TINKER_DEX_MASK = 0x1;
    public static final int TINKER_NATIVE_LIBRARY_MASK = 0x2;
    public static final int TINKER_RESOURCE_MASK = 0x4;
    public static final int TINKER_ENABLE_ALL = TINKER_DEX_MASK | TINKER_NATIVE_LIBRARY_MASK | TINKER_RESOURCE_MASK;
}
