/*
 * Builds the shared frame for a screen: one vertical group holds a header showing a logo and the
 * current location's name, then a footer bar, and addContent appends further items after the
 * footer. Relayout also refreshes the advert banner, and paint yields entirely when the banner
 * draws. showMessage disposes the banner, installs a focused confirm dialog as the popup and
 * repaints at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for UI screens, displays the header, adverts and footer
 * 
 */
public abstract class FramedScreen extends PanelScreen implements KeyListener {

	private final ImageLabel header;

	private final TitleBar footer;

	private final FocusGroup contents = new FocusGroup(new VerticalLayout());

	public FramedScreen(ScreenComponent screenContent, String footerText) {
		super(new ListLayout(), screenContent);

		String title = null;

		// With no current location the header title stays null.
		if (AppContext.getSession().getCurrentLocation() != null)
			title = AppContext.getSession().getCurrentLocation().getName();

		Image image = null;
		// When branding is present its logo bytes are decoded; otherwise bundled image 2 is used.
		if (AppContext.getBranding() != null)
			image = Image.createImage(AppContext.getBranding().getLogo(), 0,
					AppContext.getBranding().getLogo().length);
		else
			image = ResourceBank.getImage(2);

		header = new ImageLabel(image, title, Fonts.getOnlyFont());

		contents.addItem(header);

		footer = new TitleBar(footerText, Fonts.getDerivedFont());

		contents.addItem(footer);

		addItem(contents);
	}

	public void relayout() {
		super.relayout();
		AdvertBanner.refresh();
	}

	public void paint(Graphics g) {
		// A true result means the banner painted this frame, so the screen itself is skipped.
		if (AdvertBanner.draw(g))
			return;

		super.paint(g);
	}

	public void addContent(Selectable item) {
		contents.addItem(item);
	}

	public TitleBar getFooter() {
		return footer;
	}

	public void update() {
		relayout();
		GameCanvas.requestRepaint();
	}

	public void showMessage(String text) {
		ConfirmDialog dialog = new ConfirmDialog(text, Messages.getMessage(6),
				ResourceBank.getImage(7), Fonts
						.getDerivedFont(), Fonts.getOnlyFont());
		dialog.setListener(this, (byte) 99);
		dialog.setFocused(true);

		AdvertBanner.dispose();
		setPopup(dialog);

		GameCanvas.repaintNow();
	}

	public void hideNotify() {
		BlinkingCursor.stopShared();
		AdvertBanner.pause();
	}

	public void showNotify() {
		AdvertBanner.resume();
		GameCanvas.requestRepaint();
	}
}
