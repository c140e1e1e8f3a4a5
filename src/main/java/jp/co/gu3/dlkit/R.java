package jp.co.gu3.dlkit;

public final class R {
    private R() {}
}
