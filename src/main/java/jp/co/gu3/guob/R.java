package jp.co.gu3.guob;

public final class R {
  private R() {}
}
