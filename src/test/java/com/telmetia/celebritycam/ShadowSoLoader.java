package com.telmetia.celebritycam;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SoLoader 0.6.0 (Fresco 2.0.0) builds an ApplicationSoSource from ApplicationInfo.nativeLibraryDir,
 * which is null under Robolectric (NPE in File.<init>). Put SoLoader in its no-op test mode instead.
 * Registered for every test in robolectric.properties (shadows= and instrumentedPackages=).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setInTestMode();
    }
}
