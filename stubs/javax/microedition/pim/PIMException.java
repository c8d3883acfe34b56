// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
package javax.microedition.pim;

public class PIMException extends Exception {
}
