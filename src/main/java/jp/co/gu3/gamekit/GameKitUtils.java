/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.gu3.gamekit;

public final class GameKitUtils {
}
