package jp.co.gu3.noah;

/**
 * Holds a constant only. The permission name is prefixed with this package's name.
 */
public final class Manifest {
  public static final class permission {
    /**
     * The name of the push permission for your package.
     */
    public static final String C2D_MESSAGE = "jp.co.gu3.noah.permission.C2D_MESSAGE";
  }
}
