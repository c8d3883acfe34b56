/*
 * Shows the installation text for the current language with accept and exit buttons, and skips it
 * once the terms are accepted. launch decides which screen to show. create loads the text and
 * builds the frame. handleKey records acceptance and continues, or exits.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.io.IOException;
import java.io.InputStream;

public class InstallScreen extends ListScreen {
  /**
   * Class used to look up resources, cached on first use as InstallScreen.
   */
  public static Class resourceClass;

  private InstallScreen(ScreenComponent frame, String text, String title) {
    super(frame, text, title);
    // The left button reports action 0 and the right button action 1 to handleKey.
    frame.getLeftButton().setListener(this, 0);
    frame.getRightButton().setListener(this, 1);
    this.getList().setScrollStep(0);
  }

  public static InstallScreen create() {
    ScreenComponent frame = createSwitchItem(Messages.getMessage(6), Messages.getMessage(27));
    frame.getLeftButton().setFont(Fonts.getOnlyFont());
    frame.getRightButton().setFont(Fonts.getOnlyFont());
    frame.setBusy(true);
    Class resource = resourceClass;
    if (resourceClass == null) {
      resource = resourceClass = InstallScreen.class;
    }

    // The text path is /resources/<language code>/installation.txt, read as UTF-8.
    InputStream stream = resource.getResourceAsStream(new StringBuffer().append("/resources/").append(SettingsStore.getLanguageCode()).append("/installation.txt").toString());
    String text = null;

    try {
      text = readText(stream, "UTF-8");
    } catch (IOException e) {
      // A read failure becomes an unchecked RuntimeException that carries only the message.
      throw new RuntimeException(e.getMessage());
    }

    return new InstallScreen(frame, text, Messages.getMessage(14));
  }

  public boolean handleKey(int source, int keyCode, int action) {
    // Action 0 records acceptance and continues into the app, action 1 exits the app, and
    // action 2 only refreshes the side panel when a row is selected. The method always returns
    // false.
    if (action == 0) {
      LicenseRecords.getInstance().acceptTerms();
      MainMenu.startOrResume();
    } else if (action == 1) {
      ForecaMidlet.exitApp();
    } else if (action == 2 && this.hasSelection()) {
      this.getSidePanel().setBusy(false);
      this.getSidePanel().refresh();
    }

    return false;
  }

  public static void launch() {
    if (LicenseRecords.getInstance().isTermsAccepted()) {
      MainMenu.startOrResume();
    } else {
      LoadingScreen.clearCurrent();
      create().showSelf();
      GameCanvas.repaintNow();
    }

  }
}
