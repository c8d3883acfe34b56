/*
 * Builds the start menu as a pick list whose entries depend on the device and stored data: recents
 * and places appear only when non-empty, and the GPS entry only when the location API exists.
 * Parallel arrays hold each entry's label, description and fixed action id, so onItemSelected maps
 * a list position to its action whatever entries were left out. Back returns to the main screen
 * when a location is loaded, else exits the app.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

public class MainMenu extends PickListScreen
{
   private final int menuSlotZero = 0;
   private final int menuSlotOne = 1;
   private final int menuSlotTwo = 2;
   private final int menuSlotThree = 3;
   private final int menuSlotFour = 4;
   private final int menuSlotFive = 5;

   /**
    * These defaults are replaced in the constructor by the counted size.
    */
   private int itemCount = 6;
   private String[] labels;
   private String[] descriptions;
   private int[] actionIds = new int[6];
   private final RfbFont titleFont = Fonts.getOnlyFont();
   private final RfbFont subtitleFont = Fonts.getOnlyFont();

   public MainMenu()
   {
      super(Messages.getMessage(40), ResourceBank.getSprite(9, 4), buildMenuCommands());

      // Figure out how many actions we have
      boolean hasGps = FeatureDetector.getInstance().supportsLocation();
      boolean hasRecent = false;
      boolean hasPlaces = false;
      // Three entries are always present, with action ids 1, 2 and 5.
      int count = 3;

      if(hasGps)
      {
         count++;
      }
      // If reading the recent store throws, recents are left out of the menu.
      try
      {
         RecentStore recent = AppContext.getSession().openRecordStore();
         if(recent.getRecordCount() > 0)
         {
            hasRecent = true;
            count++;
         }
         recent.close();
      }
      catch(RecordStoreException e)
      {
      }
      FavouritePlaces places = AppContext.getSession().getStorage();
      if(places.size() > 0)
      {
         count++;
         hasPlaces = true;
      }
      places.close();
      itemCount = count;

      actionIds = new int[count];
      this.labels = new String[count];
      this.descriptions = new String[count];

      // Initialise arrays
      int index = 0;
      if(hasRecent)
      {
         labels[index] = Messages.getMessage(41);
         descriptions[index] = Messages.getMessage(42);
         actionIds[index] = 0;
         index++;
      }
      labels[index] = Messages.getMessage(43);
      descriptions[index] = Messages.getMessage(44);
      actionIds[index] = 1;
      index++;
      labels[index] = Messages.getMessage(45);
      descriptions[index] = Messages.getMessage(46);
      actionIds[index] = 2;
      index++;
      if(hasPlaces)
      {
         labels[index] = Messages.getMessage(47);
         descriptions[index] = Messages.getMessage(48);
         actionIds[index] = 3;
         index++;
      }
      if(hasGps)
      {
         labels[index] = Messages.getMessage(49);
         descriptions[index] = Messages.getMessage(50);
         actionIds[index] = 4;
         index++;
      }
      labels[index] = Messages.getMessage(51);
      descriptions[index] = Messages.getMessage(52);
      actionIds[index] = 5;
   }

   private static ScreenComponent buildMenuCommands()
   {
      LabelButton firstButton = new LabelButton(Messages.getMessage(10), null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
      LabelButton secondButton = null;
      // The right command shows message 11 when a location is loaded, otherwise message 27.
      if(AppContext.getSession().getCurrentLocation() != null)
      {
         secondButton = new LabelButton(Messages.getMessage(11), null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
      }
      else
      {
         secondButton = new LabelButton(Messages.getMessage(27), null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
      }
      return new SplitPanel(firstButton, secondButton, Fonts.getOnlyFont());
   }

   public int getItemCount()
   {
      return itemCount;
   }

   public void paintItem(Graphics graphics, int index)
   {
      int centreX = graphics.getClipX() + graphics.getClipWidth() / 2;
      // Space left after both text lines; half goes above the title and half below the subtitle,
      // centring the pair. Example: view 40 with 12-pixel fonts gives 16, so the title top is 8
      // and the subtitle bottom 32.
      int blockHeight = getViewHeight() - titleFont.getHeight() - subtitleFont.getHeight();
      int titleY = blockHeight / 2;
      int subtitleY = getViewHeight() - blockHeight / 2;
      font.drawString(graphics, centreX, titleY, labels[index], Graphics.TOP | Graphics.HCENTER);
      font.drawString(graphics, centreX, subtitleY, descriptions[index], Graphics.BOTTOM | Graphics.HCENTER);
   }

   public void onItemSelected(int index)
   {
      LocationManager session = AppContext.getSession();
      // Switches on the stored action id, not the position, because optional entries shift
      // positions.
      switch(actionIds[index])
      {
         case 0:
         {
            this.switchTo(new RecentListScreen(session));
            break;
         }
         case 1:
         {
            this.switchTo(new PlaceListScreen(session));
            break;
         }
         case 2:
         {
            this.switchTo(SearchScreen.create());
            break;
         }
         case 3:
         {
            switchTo(new ItemListScreen(session));
            break;
         }
         case 4:
         {
            AdvertBanner.show(null);
            // Setting 4 is stored as 1 and saved before syncing and refreshing, all under an
            // advert banner.
            SettingsStore.setSetting((byte)4, (byte)1);
            SettingsStore.saveSettings();
            RefreshScheduler.syncLocation();

            // Any failure from refresh(true) removes the banner, repaints and stays on this menu;
            // success resets the settings object and opens the main screen.
            try
            {
               AppContext.getSettings().refresh(true);
            }
            catch(Throwable throwable)
            {
               AdvertBanner.dispose();
               GameCanvas.repaintNow();
               break;
            }
            AppContext.getSettings().reset();
            AdvertBanner.dispose();
            (MainScreen.create()).showSelf();
            break;
         }
         case 5:
         {
            this.switchTo(LocationEntryForm.create());
            break;
         }
      }
   }

   /**
    * Continues into the app after the terms: to the main screen when a location was restored,
    * else to this menu.
    */
   public static void startOrResume()
   {
      LoadingScreen.clearCurrent();
      if(AppContext.getSession().getCurrentLocation() != null)
      {
         MainScreen.create().showSelf();
      }
      else
      {
         new MainMenu().showSelf();
      }
      GameCanvas.repaintNow();
   }

   public void onBack()
   {
      // Return to the main screen if a location is loaded, otherwise quit
      if(AppContext.getSession().getCurrentLocation() != null)
      {
         // Same rule as the language screen's right button: the main screen if a location is
         // loaded, else the app exits.
         GameCanvas.showScreen(MainScreen.create());
      }
      else
      {
         ForecaMidlet.exitApp();
      }
   }

   public void paint(Graphics graphics)
   {
      super.paint(graphics);
   }
}
