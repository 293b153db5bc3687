package app.airtime.core;

import logging.ErrorLogger;

/**
 * Book-keeping of the signed-in session: started after a successful login, cleared on logout.
 */
public class AppSessions {
    private static long startedAt;

    public static void start() {
        startedAt = System.currentTimeMillis();
        ErrorLogger.info("Session started");
    }

    public static void clearSession() {
        if (startedAt != 0) {
            ErrorLogger.info("Session ended after %d s", (System.currentTimeMillis() - startedAt) / 1000);
        }
        startedAt = 0;
    }
}
