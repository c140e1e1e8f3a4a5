package jp.co.gu3.noah.resources;

/** Resources.*/
public final class R {
  private R() {
    // Intentionally left blank
  }

  public static final class xml {
    private xml() {
      // Intentionally left blank
    }

    /**
     * xml filepaths.
     */
    public static final int filepaths = 0x7F0C0000;
  }

  public static final class style {
    private style() {
      // Intentionally left blank
    }

    public static final int BaseUnityTheme = 0x7F0A0002;

    public static final int UnityThemeSelector = 0x7F0A000D;

    public static final int UnityThemeSelector_Translucent = 0x7F0A000E;
  }

  public static final class string {
    private string() {
      // Intentionally left blank
    }

    /**
     * The name of this application. This name is displayed to the user or used to identify
            the app to the user.
     */
    public static final int app_name = 0x7F090000;

    /**
     * Google Play games services要のApp ID.
     */
    public static final int gms_games_app_id = 0x7F090016;

    /**
     * Title of the activity.
     */
    public static final int title_activity_main = 0x7F09001D;
  }

  public static final class drawable {
    private drawable() {
      // Intentionally left blank
    }

    /**
     * Icon for launching the application.
     */
    public static final int app_icon = 0x7f050001;

    /**
     * Icon for launching the application as a round icon (where possible).
     */
    public static final int app_icon_round = 0x7f050002;

    public static final int ic_launcher_background = 0x7f050019;

    public static final int ic_launcher_foreground = 0x7f05001a;

    /**
     * Icon displayed in the notification bar when push notifications are received.
     */
    public static final int notification_icon = 0x7f050022;
  }
}
