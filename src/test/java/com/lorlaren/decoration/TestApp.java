/*
 * Test application that puts SoLoader in test mode and starts the stub server before
 * JApplication's own onCreate runs, so both are ready for the app's start-up work.
 */
package com.lorlaren.decoration;

import com.facebook.soloader.SoLoader;
import com.lorlaren.stubserver.StubServer;

/**
 * The Robolectric host's application: Robolectric gives no native library folder, so SoLoader
 * runs in test mode for Fresco; the stub server is up before the app's start-up requests.
 */
public class TestApp extends JApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        StubServer.ensureStarted();
        super.onCreate();
    }
}
