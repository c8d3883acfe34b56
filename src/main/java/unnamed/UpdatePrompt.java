/*
 * Runs login and, when the server reports an update, shows this prompt. performLogin creates and
 * lays out the main screen, logs in with a GPS or recently used place, and shows the prompt if an
 * update exists; otherwise it goes on to InstallScreen.launch. The left soft key opens the update
 * URL and quits. The right one quits when the update is mandatory and otherwise goes on to
 * install.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;
import com.belrarix.foreca.shared.comms.response.LoginResponse;
import com.belrarix.foreca.shared.comms.response.VersionAvailability;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStoreException;

public class UpdatePrompt extends ListScreen {

    private final VersionAvailability versionInfo;

    private UpdatePrompt(ScreenComponent mainWidget, String title, String info,
            VersionAvailability versionInfo) {
        super(mainWidget, info, title);
        // These listener ids, 0 and 1, are the softKey values that handleKey tests.
        mainWidget.getLeftButton().setListener(this, 0);
        mainWidget.getRightButton().setListener(this, 1);
        this.versionInfo = versionInfo;
    }

    public static UpdatePrompt forVersion(VersionAvailability versionInfo) {
        String title, info;
        String leftButton = Messages.getMessage(17);
        Messages.getMessage(61);
        // A mandatory update changes the title, the body and the left button text.
        if (versionInfo.isMandatory()) {
            info = Messages.getMessage(19);
            title = Messages.getMessage(62);
            leftButton = Messages.getMessage(27);
        } else {
            info = Messages.getMessage(18);
            title = Messages.getMessage(61);
        }
        ScreenComponent content = createSwitchItem(Messages.getMessage(16), leftButton);
        return new UpdatePrompt(content, title, info, versionInfo);

    }

    public boolean handleKey(int code, int event, int softKey) {
        if (softKey == 0) {
            try {
                // If the URL cannot be opened the exception is ignored and quit is skipped, so the
                // app stays open.
                ForecaMidlet.openUrl(versionInfo.getUpdateUrl());
                ForecaMidlet.instance.quit();
            } catch (ConnectionNotFoundException e) {

            }
        } else if (softKey == 1) {
            if (versionInfo.isMandatory()) {
                ForecaMidlet.instance.quit();
            } else {
                InstallScreen.launch();
            }
        }
        return false;
    }

    public static void performLogin() {

        try {
            MainScreen s = MainScreen.create();
            s.relayout();
            LoginResponse lr = AppContext.getSettings().login(getStoredLogin());
            // The splash is shown only after login has returned.
            LoadingScreen.showSplash();
            if (lr.getVersionAvailability().hasUpdate()) {
                LoadingScreen.clearCurrent();
                UpdatePrompt.forVersion(lr.getVersionAvailability()).showSelf();
                GameCanvas.requestRepaint();
                return;
            }
        } catch (SecurityException se) {
            ForecaMidlet.exitApp();
            return;
        } catch (Throwable e) {
            e.printStackTrace();
            LoadingScreen.showDialogOnCurrent(Messages
                    .getMessage(187));
            return;
        }

        InstallScreen.launch();
    }

    private static Place getStoredLogin() {
        Place savedLogin = null;
        // Setting 4 equal to 1 selects the GPS place, synced first. If there is none, the first
        // recent place from the record store is used, and a store error leaves it null.
        if (SettingsStore.getSetting((byte) 4) == 1) {
            RefreshScheduler.syncLocation();
            savedLogin = AppContext.getSession().getGpsLocation();
        }
        if (savedLogin == null) {
            try {
                savedLogin = AppContext.getSession().openRecordStore()
                        .getFirstRecent();
            } catch (RecordStoreException e) {
            }
        }
        // The chosen place, possibly null, becomes the current location before login uses it.
        AppContext.getSession().setCurrentLocation(savedLogin, false);
        return savedLogin;
    }
}
