// Stand-in for the JSR-179 Location API, which no registry serves: only the members the app calls.
package javax.microedition.location;

public class AddressInfo {
}
