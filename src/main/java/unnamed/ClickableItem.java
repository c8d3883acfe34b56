/*
 * Marks items that FocusGroup can select and also pass key and touch events to.
 */
package unnamed;

public interface ClickableItem extends Selectable, KeyHandler, TouchListener {
}
