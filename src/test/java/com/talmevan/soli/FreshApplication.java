/*
 * Runs Launch.reset before the app's own onCreate, so every test's app starts from cleared static
 * state; a reset that throws aborts the start.
 */
package com.talmevan.soli;

/** The app's own Application, started in each test as in a new process (robolectric.properties names it). */
public class FreshApplication extends SoliApplication {
    @Override
    public void onCreate() {
        try {
            Launch.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
