package jp.co.gu3.notificationkit;

public final class R {
  private R() {
    // Intentionally left blank
  }
}
