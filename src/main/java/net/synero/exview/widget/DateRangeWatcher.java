/*
 * Opens a shared wheel popup for picking a date or date-time whenever one of the watched text
 * fields has focus, and writes the chosen value back into the field that opened it. onFocusChange
 * seeds the popup from the field's text and installs a fresh listener. Each selection reformats
 * the field and, when both a start and an end field are set, compares them and sets or clears an
 * error on the end field. isValid later reads that error. The dateOnly flag chooses between the
 * "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" formats.
 */
package net.synero.exview.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.util.DateUtil;

public final class DateRangeWatcher
  implements View.OnFocusChangeListener
{
  /**
   * The start and end fields may be null; the range check only runs when both are set.
   */
  EditText startField;
  EditText endField;
  Context context;
  private DateTimePopup picker;
  /**
   * Stays false until the first show; it is passed to setDateTime as its animated argument, so the
   * first seeding is not animated and later ones are.
   */
  private boolean pickerShown = false;
  /**
   * A boxed Boolean that onFocusChange unboxes, so setDateOnly must not be given null.
   */
  Boolean dateOnly = Boolean.valueOf(false);

  /**
   * With this constructor both fields stay null, so selections are never range-checked, and the
   * popup is built without the minute wheel.
   */
  public DateRangeWatcher(Context context)
  {
    this.context = context;
    this.picker = new DateTimePopup(context, false);
  }

  public DateRangeWatcher(Context context, EditText startField, EditText endField)
  {
    this(context);
    this.startField = startField;
    this.endField = endField;
  }

  /**
   * showTime is handed to DateTimePopup, where it controls the minute wheel and whether minutes go
   * into the picked date.
   */
  public DateRangeWatcher(Context context, EditText startField, EditText endField, boolean showTime)
  {
    this(context, showTime);
    this.startField = startField;
    this.endField = endField;
  }

  private DateRangeWatcher(Context context, boolean showTime)
  {
    this.context = context;
    this.picker = new DateTimePopup(context, showTime);
  }

  /**
   * Returns false only when the end field carries an error, which the selection listener sets when
   * end is before start; it also moves focus there so the user sees the message.
   */
  public final boolean isValid()
  {
    boolean bool = true;
    if ((this.endField != null) && (this.endField.getError() != null))
    {
      bool = false;
      this.endField.requestFocus();
    }
    return bool;
  }

  public final void setDateOnly(Boolean dateOnly)
  {
    this.dateOnly = dateOnly;
  }

  public final void hidePicker()
  {
    this.picker.dismiss();
  }

  /**
   * Returns View.VISIBLE (0) while the popup window is showing and View.GONE (8) otherwise.
   */
  public final int pickerVisibility()
  {
    int i = 8;
    if (this.picker.getPopup().isShowing())
      i = 0;
    return i;
  }

  /**
   * Called for both focus gain and loss; the view is cast to EditText, so this listener must only
   * be attached to EditText views.
   */
  public final void onFocusChange(View view, boolean hasFocus)
  {
    final EditText field = (EditText)view; 
    // Because either watched field holding focus also counts, the picker stays open even when the
    // view reporting the change has just lost focus.
    if (field.isFocused()||(startField!=null&&startField.isFocused())||(endField!=null&&endField.isFocused())){
    	if (this.dateOnly) {
    	      Date dee1 = DateUtil.parseDate(field.getText().toString(), "yyyy-MM-dd", Calendar.getInstance().getTime());
    	      // Date's getters give years since 1900 and zero-based months, so 1900 and 1 are
    	      // added; setDateTime subtracts them again, e.g. 2024 is stored as 124, passed as
    	      // 2024 and set back as 124.
    	      this.picker.setDateTime(dee1.getYear() + 1900, dee1.getMonth() + 1, dee1.getDate(), dee1.getHours(), this.pickerShown);
    	      // Replaced on every focus, so selections always go to the field that last opened the
    	      // picker; the listener captures that field.
    	      DateSelectListener onSelected = new DateSelectListener(){
    	    	  public final void onDateSelected(Date date) {
    	              field.setText(DateUtil.formatDate(date, "yyyy-MM-dd"));
    	              if ((startField != null) && (endField != null)) {
    	            	  Date dds,dde;
    	                String startText = DateRangeWatcher.this.startField.getText().toString();
    	                String endText = DateRangeWatcher.this.endField.getText().toString();
    	                // Reads dateOnly again at selection time rather than relying on the branch
    	                // that created this listener.
    	                if (DateRangeWatcher.this.dateOnly.booleanValue()) {
    	                  dds = DateUtil.parseDate(startText, "yyyy-MM-dd", null);
    	                  dde = DateUtil.parseDate(endText, "yyyy-MM-dd", null);
    	                }else {
    	                  dds = DateUtil.parseDate(startText, "yyyy-MM-dd HH:mm", null);
    	                  dde = DateUtil.parseDate(endText, "yyyy-MM-dd HH:mm", null);
    	                }
    	                // The error appears only when end is strictly earlier than start; equal
    	                // times pass, and if either side fails to parse (null) the error is
    	                // cleared, e.g. start 2024-05-02 and end 2024-05-01 sets it.
    	                if (dds != null && dde != null && dds.getTime() > dde.getTime())
    	                  endField.setError(DateRangeWatcher.this.context.getResources()
    	                    .getString(R.string.choicetime_error));
    	                else
    	                  DateRangeWatcher.this.endField.setError(null);
    	              }
    	            }
    	      };
    	      this.picker.setListener(onSelected);
    	      this.pickerShown = true;
    	      this.picker.show(); 
    	}else{
    		// Same flow as the date-only branch, but parsing and formatting include hours and
    		// minutes.
    		Date ddh = DateUtil.parseDate(field.getText().toString(), "yyyy-MM-dd HH:mm", Calendar.getInstance().getTime());
    	      this.picker.setDateTime(ddh.getYear() + 1900, ddh.getMonth() + 1, ddh.getDate(), ddh.getHours(), this.pickerShown);
    	      DateSelectListener onSelected = new DateSelectListener()
    	      {
    	        public final void onDateSelected(Date date)
    	        {
    	          field.setText(DateUtil.formatDate(date, "yyyy-MM-dd HH:mm"));
    	          if ((DateRangeWatcher.this.startField != null) && (DateRangeWatcher.this.endField != null)) {
    	        	  Date dds,dde;
    	            String startText = DateRangeWatcher.this.startField.getText().toString();
    	            String endText = DateRangeWatcher.this.endField.getText().toString();
    	            if (DateRangeWatcher.this.dateOnly.booleanValue()) {
    	              dds = DateUtil.parseDate(startText, "yyyy-MM-dd", null);
    	              dde = DateUtil.parseDate(endText, "yyyy-MM-dd", null);
    	            }else {
    	              dds = DateUtil.parseDate(startText, "yyyy-MM-dd HH:mm", null);
    	              dde = DateUtil.parseDate(endText, "yyyy-MM-dd HH:mm", null);
    	            }
    	            if (dds != null && dde != null && dds.getTime() > dde.getTime())
    	              DateRangeWatcher.this.endField.setError(DateRangeWatcher.this.context.getResources()
    	                .getString(R.string.choicetime_error));
    	            else
    	              DateRangeWatcher.this.endField.setError(null);
    	          }
    	        }
    	      };
    	      this.picker.setListener(onSelected);
    	      this.pickerShown = true;
    	      this.picker.show(); 
    	}
    }else{
    	// Neither the reporting view nor a watched field has focus, so the popup is closed.
    	picker.dismiss();
    }

  }
}
