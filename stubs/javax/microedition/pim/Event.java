// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
// Present so that the app's probe for the PIM API finds it.
package javax.microedition.pim;

public interface Event extends PIMItem {
}
