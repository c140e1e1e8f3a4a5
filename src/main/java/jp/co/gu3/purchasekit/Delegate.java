package jp.co.gu3.purchasekit;

import android.util.Log;

/**
 * Reports results to the game. The three results are implemented by the game's native library.
 */
public class Delegate {
  public static native void initResult(int code);

  public static native void updateProductResult(int code, MetaProduct meta, Product[] products);

  public static native void purchaseResult(int code, MetaPurchase meta, Purchase[] purchases);

  /**
   * Level 0 is debug output; any other level is an error.
   */
  public static void log(int level, String tag, String message) {
    if (level == 0) {
      Log.d(tag, String.valueOf(message));
    } else {
      Log.e(tag, String.valueOf(message));
    }
  }
}
