/*
 * Keeps a list of DataSetObserver objects for a wheel adapter. Subclasses call
 * notifyDataChangedEvent after changing their data, and each registered observer then gets
 * onChanged.
 */
package kankan.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the data set observers of a wheel adapter and tells them of changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    @Override
    public View getEmptyItemView(View convertView, ViewGroup parent) {
        // By default there is no empty-item view; subclasses override this to supply one.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // Observers are told in registration order, and one registered twice is told twice.
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
