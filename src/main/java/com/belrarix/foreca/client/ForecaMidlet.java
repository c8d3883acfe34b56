package com.belrarix.foreca.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.LicenseRecords;
import unnamed.Host;
import unnamed.UpdatePrompt;
import unnamed.LoadingScreen;
import unnamed.AppContext;
import unnamed.GameScreen;
import unnamed.ResourceBank;
import unnamed.ScrollBar;
import unnamed.CountryTable;
import unnamed.MultitapInput;
import unnamed.Messages;
import unnamed.LanguageListScreen;
import unnamed.Fonts;
import unnamed.RefreshScheduler;
import unnamed.KeyboardScreen;
import unnamed.MainScreen;
import unnamed.FlagSet;
import unnamed.GameCanvas;
import unnamed.SettingsStore;
import unnamed.Slideshow;
import unnamed.AdvertBanner;

/**
 * Main MIDlet class for the weather application.
 * <p>
 * This MIDlet handles the application lifecycle, including:
 * <ul>
 *   <li>Application initialization and resource loading</li>
 *   <li>Screen management and display</li>
 *   <li>Pause/resume state handling</li>
 * </ul>
 *
 * @see GameCanvas
 * @see LoadingScreen
 * @see MainScreen
 */
public class ForecaMidlet extends MIDlet {
    
    // Display reference
    private static Display display;
    
    // Saved state for pause/resume
    private static GameScreen pausedState;
    private static Displayable savedScreen;
    
    // Singleton instance
    public static ForecaMidlet instance;

    /**
     * Called when the application starts or resumes.
     * On first invocation, initializes the application and loads resources.
     * On resume, restores the paused state.
     */
    public void startApp() {
        // If already initialized, handle resume
        if (instance != null) {
            // A paused screen marks a real resume; a second startApp without a pause leaves the
            // display untouched.
            if (pausedState != null) {
                // Restore the exact displayable first so the notify and tick below act on the
                // screen the user sees. Setting the displayable that is still current would make
                // MicroEmulator hide it again after showing it.
                if (display.getCurrent() != savedScreen) {
                    display.setCurrent(savedScreen);
                }
                pausedState.tick();
                // The canvas was hidden by pauseApp, so it is shown again here.
                GameCanvas.getInstance().showNotify();
                // Clearing the saved state makes the resume path run once per pause.
                pausedState = null;
            }
            // Returning here keeps initialization from running twice, since instance is only
            // cleared by destroyApp.
            return;
        }

        // First initialization
        display = Display.getDisplay(this);
        // Set before the loader thread starts so static helpers such as exitApp and openUrl find
        // the instance.
        instance = this;
        // The canvas is shown at once so the loading screen has a surface before resources exist.
        display.setCurrent(GameCanvas.getInstance());

        // Load resources in background thread
        new Thread() {
            private final ForecaMidlet midlet;

            {
                // The enclosing MIDlet is captured so the thread can read application properties
                // and call instance methods.
                this.midlet = ForecaMidlet.this;
            }

            public void run() {
                try {
                    // Create and show loading screen
                    LoadingScreen loading = new LoadingScreen(null);
                    GameCanvas.getInstance().setScreen(loading);
                    // Forces a paint before the slow loading below blocks further drawing.
                    GameCanvas.repaintNow();
                    loading.startAnimation();
                    
                    // Update canvas with screen dimensions
                    GameCanvas.updateOrientation(
                        midlet.getAppProperty("ScreenWidth"),
                        midlet.getAppProperty("ScreenHeight")
                    );
                    
                    // Start of the minimum display time for the loading screen.
                    long startTime = System.currentTimeMillis();
                    
                    // Initialize settings store
                    SettingsStore.init();
                    
                    // Check if first run (no language set)
                    if (SettingsStore.getLanguageCode() == null) {
                        // Wait minimum loading time
                        ForecaMidlet.sleepUntil(midlet, startTime, 1000);
                        // Load additional resources on first run
                        midlet.initResources();
                    } else {
                        // Subsequent run - proceed directly
                        midlet.loadMainScreen();
                    }
                } catch (RuntimeException e) {
                    // Log error with details
                    e.printStackTrace();
                    // Rethrows with the message and type combined so the failure is not swallowed
                    // by the thread.
                    throw new RuntimeException(e.getMessage() + e.toString());
                }
            }
        }.start();
    }

    /**
     * Initialize resources for first-time users.
     * Loads language-specific resources and shows the language list.
     */
    public void initResources() {
        String[] resourcePaths = getLocalizedResourcePaths();
        Messages.setResourceNames(resourcePaths);
        
        // The same path array given to Messages is passed here so both read the same language's
        // files.
        ResourceBank.initModules(resourcePaths, (byte) 2);
        ResourceBank.loadModule((byte) 2, false);
        
        Fonts.init();
        AppContext.init();
        // Set before showing the list so the list screen can use the scroll bar host.
        Host.setInstance(ScrollBar.factory());
        LanguageListScreen.show();
    }

    /**
     * Get the resource paths for the current language.
     *
     * @return array of resource file paths
     */
    public static String[] getLocalizedResourcePaths() {
        // Only the first two entries are per-language; the last two stay shared.
        String[] paths = new String[] {
            "/messages.properties",
            "/help.properties",
            "/resources/images.properties",
            "/resources/languages.properties"
        };
        
        // Used when no language is stored, e.g. "/resources/en" + "/messages.properties" gives
        // "/resources/en/messages.properties".
        final String defaultLanguage = "/resources/en";
        
        // Besides building paths, this loads the multitap tables and on-screen keyboard layout as
        // a side effect on every call.
        if (SettingsStore.getLanguageCode() == null) {
            // Default language (English)
            paths[0] = defaultLanguage + paths[0];
            paths[1] = defaultLanguage + paths[1];
            MultitapInput.loadTables(defaultLanguage + "/multitap.properties");
            KeyboardScreen.loadLayout(defaultLanguage + "/osk.properties");
        } else {
            // User's selected language
            paths[0] = "/resources/" + SettingsStore.getLanguageCode() + paths[0];
            paths[1] = "/resources/" + SettingsStore.getLanguageCode() + paths[1];
            MultitapInput.loadTables("/resources/" +
                SettingsStore.getLanguageCode() + "/multitap.properties");
            KeyboardScreen.loadLayout("/resources/" +
                SettingsStore.getLanguageCode() + "/osk.properties");
        }
        
        return paths;
    }

    /**
     * Reload the localized resources, pass the current language
     * to the connection and refresh the advert banner.
     */
    public static void applyLanguage() {
        // Language may have changed, so paths are rebuilt and bundle 0 reloaded before any message
        // is read.
        Messages.setResourceNames(getLocalizedResourcePaths());
        Messages.loadBundle((byte) 0);
        
        AppContext.getConnection().setLocale(
            SettingsStore.getLanguageCode()
        );
        
        // Reloaded after the bundle so country names match the new language.
        CountryTable.load();
        
        AdvertBanner.init(
            Fonts.getOnlyFont(),
            Messages.getMessage(2),
            ResourceBank.getImage(10),
            ResourceBank.getImage(11)
        );
        
        AdvertBanner.refresh();
    }

    /**
     * Load the main screen for returning users.
     * Initializes resources, updates the loading screen message
     * and starts background tasks.
     */
    public void loadMainScreen() {
        String[] resourcePaths = getLocalizedResourcePaths();
        Messages.setResourceNames(resourcePaths);
        // Bundle 0 must be loaded before getMessage below reads from it.
        Messages.loadBundle((byte) 0);
        
        LoadingScreen.getCurrent().setMessage(Messages.getMessage(2));
        
        // Timing restarts here, so the one-second minimum counts from after the message bundle
        // load.
        long startTime = System.currentTimeMillis();
        
        Host.setInstance(ScrollBar.factory());
        AppContext.init();
        // Flags come from the application descriptor; a missing property passes null.
        FlagSet.parseFlags(getAppProperty("Quirks"));
        ResourceBank.initModules(resourcePaths, (byte) 2);
        ResourceBank.loadModule((byte) 2, false);
        CountryTable.load();
        Fonts.init();
        
        // Built while the loading screen is still shown, before the minimum wait.
        MainScreen.create().relayout();
        
        // Keeps the loading screen visible for at least one second in total.
        sleepUntil(startTime, 1000);
        
        AdvertBanner.init(
            Fonts.getOnlyFont(),
            Messages.getMessage(2),
            ResourceBank.getImage(10),
            ResourceBank.getImage(11)
        );
        
        // Login and refresh run last, once screens and fonts exist.
        UpdatePrompt.performLogin();
        RefreshScheduler.scheduleRefresh();
    }

    /**
     * Wait until one second has passed since the given start time.
     * Used to ensure the loading screen displays for at least that long.
     *
     * @param startTime the system time when the operation started
     * @param minDelay requested delay; the wait is always one second
     */
    private void sleepUntil(long startTime, int minDelay) {
        // Polls in 200 ms steps, so the wait may overrun the second by up to 200 ms; minDelay is
        // not read.
        while (System.currentTimeMillis() < startTime + 1000L) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    /**
     * Called when the application is terminating.
     * Ensures all resources are released even if exceptions occur.
     * 
     * @param unconditional if true, the MIDlet must cleanup and release all resources
     */
    public void destroyApp(boolean unconditional) {
        try {
            // Each teardown step sits in one try, so a failure skips the remaining steps but not
            // the reset below.
            LoadingScreen.clearCurrent();
            AdvertBanner.dispose();
            RefreshScheduler.cancelRefresh();
            Slideshow.stopSlideshow();
            LicenseRecords.closeInstance();
            
            // Send any pending log
            if (AppContext.getNetwork().hasPending()) {
                byte[] pendingLog = AppContext.getNetwork().takeEntries();
                try {
                    // Send failures are dropped so shutdown always reaches notifyDestroyed.
                    AppContext.getConnection().uploadData(pendingLog);
                } catch (Throwable e) {
                    // Ignore network errors during shutdown
                }
            }
        } catch (Throwable e) {
            // Log error but continue with cleanup
            e.printStackTrace();
        }
        
        // Clearing instance lets a later startApp run the full initialization again.
        instance = null;
        savedScreen = null;
        pausedState = null;
        display = null;
        
        notifyDestroyed();
    }

    /**
     * Called when the application is being paused.
     * Saves current state for restoration on resume.
     */
    public void pauseApp() {
        // Both the canvas screen and the current displayable are kept, as the displayable may not
        // be the canvas.
        pausedState = GameCanvas.getInstance().getScreen();
        savedScreen = display.getCurrent();
        GameCanvas.getInstance().hideNotify();
    }

    /**
     * Static access to the private sleepUntil for the loader thread.
     */
    public static void sleepUntil(ForecaMidlet midlet, long startTime, int minDelay) {
        midlet.sleepUntil(startTime, minDelay);
    }

    /**
     * Exit the application.
     * Delegates to destroyApp with unconditional cleanup.
     */
    public static void exitApp() {
        // Throws NullPointerException if called after destroyApp has cleared instance.
        instance.destroyApp(true);
    }

    /**
     * Open a URL in the device's web browser.
     *
     * @param url the URL to open
     * @return true if the MIDlet must exit before the request is handled
     * @throws ConnectionNotFoundException if no browser is available
     */
    public static boolean openUrl(String url) throws ConnectionNotFoundException {
        // Returns the platform's answer to whether the MIDlet must exit first.
        return instance.platformRequest(url);
    }

    /**
     * Programmatically quit the application.
     */
    public void quit() {
        destroyApp(true);
    }
}
