/*
 * Central table of static look-and-feel constants: colors, fonts, insets, window sizes and icon
 * resources, plus accessors for the current look and feel's option-pane icons. On macOS it checks
 * once, at class load, whether the system uses a dark appearance and then swaps the three status
 * icon paths to their dark files. Everything is computed in static initializers in declaration
 * order, so the platform flags must stay above the fields that read them.
 */
package ch.hin.cs.client.ui.support;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class Theme {
  //
  // Core colors
  //
  public static final Color whiteColor = Color.WHITE;
  public static final Color blackColor = Color.BLACK;
  public static final Color peachColor = new Color(255, 177, 159);
  public static final Color redColor = Color.RED;
  public static final Color alertRedColor = Color.RED;
  public static final Color lightGrayColor = new Color(0xEA, 0xEA, 0xEA);
  public static final Color grayColor = Color.GRAY;
  public static final Color charcoalColor = new Color(0x33, 0x33, 0x33);
  public static final Color cyanColor = new Color(0, 238, 255);

  //
  // Semantic palette
  //
  public static final Color darkSlateColor = new Color(0x33, 0x33, 0x33);
  /**
   * orangeColor, amberColor and tangerineColor hold the same value, as do several grays here and
   * below; they are separate objects, so compare them with equals, not ==.
   */
  public static final Color orangeColor = new Color(255, 127, 0);
  public static final Color amberColor = new Color(255, 127, 0);
  public static final Color midGrayColor = new Color(128, 128, 128);
  public static final Color pureWhiteColor = new Color(255, 255, 255);
  public static final Color offWhiteColor = new Color(238, 238, 238);
  public static final Color pureBlackColor = new Color(0, 0, 0);
  public static final Color brightGreenColor = new Color(102, 255, 1);
  public static final Color paleGreenColor = new Color(183, 255, 145);
  public static final Color mintColor = new Color(212, 255, 189);
  public static final Color tangerineColor = new Color(255, 127, 0);
  public static final Color smokeColor = new Color(238, 238, 238);
  public static final Color silverColor = new Color(192, 192, 192);
  public static final Color frostColor = new Color(0xEA, 0xEA, 0xEA);
  public static final Color snowColor = new Color(0xEE, 0xEE, 0xEE);

  //
  // Identity states
  //
  public static final Color AUTHENTICATED_BORDER_COLOR = brightGreenColor;
  /**
   * The identity-state colors alias palette fields, so they must be declared after them; a forward
   * reference by simple name would not compile.
   */
  public static final Color AUTHENTICATED_BACKGROUND = paleGreenColor;
  public static final Color AUTHENTICATED_BUTTON_BACKGROUND = mintColor;
  public static final Color ACTIVE_BORDER_COLOR = tangerineColor;
  public static final Color ACTIVE_BACKGROUND = offWhiteColor;
  public static final Color ACTIVE_BUTTON_BACKGROUND = smokeColor;
  public static final Color DEFAULT_BUTTON_BACKGROUND = snowColor;
  public static final Color IDENTIFIED_FOREGROUND = pureBlackColor;
  public static final Color UNIDENTIFIED_FOREGROUND = grayColor;

  //
  // Helpers
  //
  public static final Insets zeroInsets = new Insets(0, 0, 0, 0);

  //
  // Fonts
  //
  public static final Font titleFont = new Font("Arial", Font.BOLD, 24);
  public static final Font headingFont = new Font("Arial", Font.BOLD, 13);
  public static final Font largeFont = new Font("Arial", Font.PLAIN, 18);
  public static final Font mediumFont = new Font("Arial", Font.PLAIN, 15);
  public static final Font boldSmallFont = new Font("Arial", Font.BOLD, 12);
  public static final Font smallFont = new Font("Arial", Font.PLAIN, 12);
  public static final Font captionFont = new Font("Arial", Font.PLAIN, 11);
  public static final Font boldCaptionFont = new Font("Arial", Font.BOLD, 11);
  /**
   * Aliases of headingFont and smallFont, so changing those fonts changes identified and
   * unidentified text too.
   */
  public static final Font IDENTIFIED_FONT = headingFont;
  public static final Font UNIDENTIFIED_FONT = smallFont;

  //
  // General colors
  //
  public static final Color borderGrayColor = new Color(225, 225, 225);
  public static final Color defaultWhiteColor = Color.white;
  public static final Color systemWhiteColor = Color.WHITE;

  //
  // Common surfaces
  //
  public static final Color panelColor = new Color(239, 239, 239);
  public static final Color panelAltColor = new Color(239, 239, 239);
  public static final Color borderColor = borderGrayColor;

  //
  // Accent and text
  //
  public static final Color accentColor = orangeColor;
  public static final Color textColor = darkSlateColor;

  //
  // Layout tokens
  //
  public static final Dimension headerSize = new Dimension(0, 50);
  /**
   * Width then height; headerSize above fixes only the height at 50, its width being 0.
   */
  public static final Dimension windowSize = new Dimension(900, 750);
  public static final Dimension dialogSize = new Dimension(640, 420);

  /**
   * Runs the macOS defaults command for the global interface style and reports dark when its first
   * output line contains dark in any case. Empty output, or any failure to start or read the
   * process, gives false.
   */
  private static boolean detectDarkMode() {
    try (InputStream is = Runtime.getRuntime()
        .exec("defaults read -g AppleInterfaceStyle")
        .getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
      String val = br.readLine();
      return val != null && val.toLowerCase().contains("dark");
    } catch (Exception e) {
      // Not dark mode or failed to read
    }
    return false;
  }

  private static boolean isMacOs() {
    String os = System.getProperty("os.name");
    // Matches any os.name containing mac, ignoring case; a missing property counts as not macOS.
    return os != null && os.toLowerCase().contains("mac");
  }

  public static final boolean macOs = isMacOs();
  /**
   * The && keeps the external command from running on other systems; both flags are fixed for the
   * life of the class.
   */
  public static final boolean darkMode = macOs && detectDarkMode();

  // resources
  private static String toDarkVariant(String path) {
    // Only the mac.png suffix is rewritten, e.g. icon_application_ok_16_mac.png becomes
    // icon_application_ok_16_mac_dark.png; paths without it pass through unchanged.
    if (darkMode) {
      return path.replace("mac.png", "mac_dark.png");
    } else {
      return path;
    }
  }

  // Status icons
  public static final String okIconPath = toDarkVariant("images/icons/icon_application_ok_16_mac.png");
  /**
   * The status icon paths depend on darkMode being set above; declared earlier they would read
   * false and keep the light file.
   */
  public static final String warningIconPath = toDarkVariant("images/icons/icon_application_warning_16_mac.png");
  public static final String errorIconPath = toDarkVariant("images/icons/icon_application_error_16_mac.png");

  // Message icons
  public static final Icon infoLargeIcon = SwingHelper.loadIcon("images/icons/icon_information_large.png");
  /**
   * Created during class initialization, so the first use of any Theme field also loads all six
   * icons and runs the dark-mode check.
   */
  public static final Icon infoSmallIcon = SwingHelper.loadIcon("images/icons/icon_information_small.png");
  public static final Icon warningLargeIcon = SwingHelper.loadIcon("images/icons/icon_warning_large.png");
  public static final Icon warningSmallIcon = SwingHelper.loadIcon("images/icons/icon_warning_small.png");
  public static final Icon errorLargeIcon = SwingHelper.loadIcon("images/icons/icon_error_large.png");
  public static final Icon errorSmallIcon = SwingHelper.loadIcon("images/icons/icon_error_small.png");

  // Native icons (JOptionPane)
  public static Icon getQuestionIcon() {
    // Looked up on every call rather than cached, so the icon follows whichever look and feel is
    // installed at that moment; it is null if that look and feel defines no such key.
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

}
