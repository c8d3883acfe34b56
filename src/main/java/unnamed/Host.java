/*
 * Keeps a single static Host, null until setInstance is called, which supplies the root
 * SliderControl.
 */
package unnamed;

public abstract class Host {

	private static Host instance;

	public static Host getInstance() {
		return instance;
	}

	public static void setInstance(Host host) {
		instance = host;
	}

	public abstract SliderControl getRootScreen();

}
