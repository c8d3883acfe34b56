// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
package javax.microedition.pim;

public interface ToDo extends PIMItem {
    int DUE = 103;
    int SUMMARY = 107;
}
