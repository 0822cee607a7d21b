package com.bravidor.speedtestmaster;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the app's Robolectric tests: the backend stand-in runs before the app starts, so every
 * host the app calls points at loopback, and the app's screens are closed after each test.
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.backend();
    }

    @After
    public void closeTheApp() {
        AppDriver.closeAll();
    }
}
