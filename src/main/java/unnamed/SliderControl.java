/*
 * A Selectable whose minimum, maximum, current value and step size can each be set.
 */
package unnamed;

public interface SliderControl extends Selectable {

    void setMinValue(int value);

    void setMaxValue(int value);

    void setValue(int value);

    void setStepSize(int size);
}
