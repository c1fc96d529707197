/*
 * Wheel adapter over an inclusive integer range, where item i shows minValue plus i, passed
 * through an optional format string.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public final class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    private String format;

    public NumericWheelAdapter(Context context)
    {
        this(context, 1900, 2100, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format)
    {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
     }

    public final CharSequence getItemText(int index)
    {
        if (index >= 0 && index < getItemsCount()) {
            // Example: minValue 1900 and index 5 give 1905, shown as "1905" when no format is set.
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }

        return null;
    }

    public final int getItemsCount()
    {
        // Inclusive count: the default range 1900 to 2100 gives 201 items.
        return maxValue - minValue + 1;
    }
}
