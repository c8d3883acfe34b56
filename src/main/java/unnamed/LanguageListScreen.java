/*
 * Builds the language picker: a framed list of names from bundle 3 plus two command buttons, with
 * this screen as listener for both buttons and the list. Choosing a language stores its index,
 * saves settings, applies it and moves on to the main screen, either along a first-run path
 * through the loading screen or a change path behind an advert banner. The right button leaves
 * instead.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public class LanguageListScreen extends FramedScreen implements KeyListener
{
   private final Sprite itemSprite = ResourceBank.getSprite(9, 4);
   private ListMenu list;

   private LanguageListScreen(ScreenComponent buttons)
   {
      super(buttons, "Cloudline Forecast");

      // Setup list choices
      String[] labels = Messages.readBundle((byte)3).getStrings(1, 8);

      // The names come from readBundle directly, so they don't depend on loadBundle having run for
      // bundle 3.
      Vector items = new Vector();
      for(int c = 0; c < labels.length; c++)
      {
         items.addElement(createItem(labels[c], null));
      }
      list = new ListMenu(items);
      addContent(list);

      // Ids 0 and 1 for the buttons and 2 for the list come back as eventType in handleKey.
      buttons.getLeftButton().setListener(this, 0);
      buttons.getRightButton().setListener(this, 1);

      // Watch for selection in the list
      list.setListener(this, (byte)2);
   }

   private TiledTitleBar createItem(String title, String subtitle)
   {
      return new TiledTitleBar(title, Fonts.getOnlyFont(), subtitle, Fonts.getOnlyFont(), itemSprite);
   }

   public static LanguageListScreen create()
   {
      ScreenComponent buttons = null;
      // With no stored language code the buttons get fixed English labels instead of messages 10
      // and 11.
      if(SettingsStore.getLanguageCode() != null)
      {
         buttons = buildCommands(Messages.getMessage(10), Messages.getMessage(11));
      }
      else
      {
         buttons = buildCommands("OK", "Exit");
      }
      return new LanguageListScreen(buttons);
   }

   public static ScreenComponent buildCommands(String first, String second)
   {
      LabelButton firstButton = new LabelButton(first, null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
      LabelButton secondButton = new LabelButton(second, null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));

      return new SplitPanel(firstButton, secondButton, Fonts.getOnlyFont());
   }

   public boolean handleKey(int code, int gameAction, int eventType)
   {
      switch(eventType)
      {
         // The left button and a list selection both commit the highlighted entry.
         case 0:
         case 2:
         {
            applySelection();
            break;
         }
         case 1:
         {
            // Return to the main screen if a location is loaded, otherwise quit
            if(AppContext.getSession().getCurrentLocation() != null)
            {
               GameCanvas.showScreen(MainScreen.create());
            }
            else
            {
               ForecaMidlet.exitApp();
            }
            break;
         }
      }
      return true;
   }

   private void applySelection()
   {
      int index = list.getSelectedIndex();
      // No language code yet means first run: the loading screen is shown and resumed, and the
      // main screen is loaded through the midlet after the language is applied.
      if(SettingsStore.getLanguageCode() == null)
      {
         GameCanvas.getInstance().setScreen(LoadingScreen.getCurrent());
         GameCanvas.repaintNow();
         LoadingScreen.resumeCurrent();
         SettingsStore.setLanguageIndex(index);
         SettingsStore.saveSettings();
         ForecaMidlet.applyLanguage();
         (ForecaMidlet.instance).loadMainScreen();
      }
      else
      {
         AdvertBanner.show(null);
         SettingsStore.setLanguageIndex(index);
         SettingsStore.saveSettings();
         ForecaMidlet.applyLanguage();
         // The main screen is created only after applyLanguage, so it is built after the switch;
         // the banner covers the rebuild and is disposed just before showing.
         MainScreen next = MainScreen.create();
         AdvertBanner.dispose();
         GameCanvas.showScreenNow(next);
      }
   }

   public static void show()
   {
      // Stops any running loading screen before this screen is shown and painted at once.
      LoadingScreen.stopCurrent();
      (LanguageListScreen.create()).showSelf();
      GameCanvas.repaintNow();
   }
}
