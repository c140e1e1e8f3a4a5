package jp.co.gu3.gamekit;

/**
 * Work queued on GameKitHelper until the client connects: run() once connected, or fail() once
 * the connection fails or sign-in is declined.
 */
interface ActivityCallback {
    void run();

    void fail();
}
