/*
 * Base for wheel adapters that show each item as text taken from getItemText. createView turns a
 * layout resource id into a view, with -1 meaning a TextView built in code and 0 meaning no view
 * at all. getTextView then finds the text view inside it, where id 0 means the view is itself the
 * text view. Built-in styling is applied only to the code-built TextView, so inflated layouts keep
 * their own look.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    /**
     * Color and size applied by configureTextView; setTextSize reads 24 as scaled pixels.
     */
    private int textColor = 0xFF101010;
    private int textSize = 24;

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemResourceId;
    /**
     * Not set by the constructors here, so it stays 0 and createView returns null for empty items
     * unless a subclass sets it.
     */
    protected int emptyItemResourceId;
    protected int textViewResourceId;


    protected AbstractWheelTextAdapter(Context context) {
        // -1 and 0 select a code-built TextView that also serves as the text view.
        this(context, -1, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResourceId, int textViewResourceId) {
        this.context = context;
        this.itemResourceId = itemResourceId;
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected abstract CharSequence getItemText(int index);

    private View createView(int resource, ViewGroup parent) {
        View result;

        switch(resource) {

            case -1:
                result = new TextView(context);//Android系统自带的TextView
                break;

            case 0:
                result = null;
                break;

            default:
                //不是上述两种，就是正常的情况
                result = inflater.inflate(resource, parent, false);
                break;

        }
        return result;
    }

    /**
     * A ClassCastException, thrown when the id names a view that is not a TextView, is rethrown as
     * IllegalStateException; id 0 on a non-TextView yields null, so no text is set.
     */
    private static TextView getTextView(View view, int id) {
        try {
            if (id == 0 && view instanceof TextView) {
                return (TextView) view;
            }
            else if (id != 0) {
                return (TextView) view.findViewById(id);
            }
            else {
                return null;
            }
        }
        catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
    }

    @Override
    public View getItemView (int index, View convertView, ViewGroup parent) {
        // An index outside 0 to count minus 1 yields no view at all.
        if (!(index >= 0 && index < getItemsCount())) {
            return null;
        }
        else {
            if (convertView == null) {
                convertView = createView(itemResourceId, parent);
            }

            TextView textView = getTextView(convertView, textViewResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);

                // A null item text is shown as an empty string.
                if (text == null) {
                    text = "";
                }

                textView.setText(text);

                if (itemResourceId == -1) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
    }


    @Override
    public final View getEmptyItemView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(emptyItemResourceId, parent);
        }

        // The instanceof check also skips the null view that resource 0 produces.
        if (emptyItemResourceId == -1 && (convertView instanceof TextView)) {
            configureTextView((TextView) convertView);
        }

        return convertView;
    }


    private void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity (Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

}
