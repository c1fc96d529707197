/*
 * Shows a bottom-anchored popup of wheels for year, month, day, hour and optionally minute, and
 * reports the composed date to a DateSelectListener. The constructor inflates the layout, fills
 * each wheel with a numeric adapter, seeds the positions from the current time, and only then
 * registers wheelListener on all five wheels. Every wheel change rebuilds the day range for the
 * selected month and pushes the composed date to the listener; the OK button pushes it once more
 * and dismisses. setDateTime lets owners reposition the wheels before show.
 */
package net.synero.exview.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapter.NumericWheelAdapter;

import net.synero.shzh.R;

public final class DateTimePopup
{
  /**
   * Decides whether the minute wheel is visible and whether its value goes into the composed date.
   */
  boolean showTime = false;
  private Context context;
  private PopupWindow popup;
  WheelView year;
  WheelView month;
  WheelView hour;
  WheelView minute;
  private Button ok;
  private Button close;
  /**
   * Month numbers (1-12) with 31 and 30 days; February is in neither list and falls through to the
   * leap-year rule in updateDayWheel.
   */
  private ArrayList longMonths;
  private ArrayList shortMonths;
  DateSelectListener listener;
  private kankan.wheel.widget.b wheelListener = new kankan.wheel.widget.b() {
	  public void a(View view) {
		  // updateDayWheel expects months 1-12, so one is added here, while Calendar.set below
		  // takes the zero-based value without it.
		  updateDayWheel(1900 + DateTimePopup.this.year.e(), DateTimePopup.this.month.e() + 1);
		  if (listener != null) {
			  int y = DateTimePopup.this.year.e() + 1900;
			  int m = DateTimePopup.this.month.e();
			  int d = DateTimePopup.this.day.e() + 1;
			  int h = DateTimePopup.this.hour.e();
			  int min = DateTimePopup.this.minute.e();
			  Calendar calendar = Calendar.getInstance();
			  // Without showTime the minutes and seconds are zeroed, but the hour wheel is still
			  // used.
			  if (showTime)
				  calendar.set(y, m, d, h, min, 0);
			  else
				  calendar.set(y, m, d, h, 0, 0);
			  listener.onDateSelected(calendar.getTime());
		  }
    }
  };

  /**
   * Composes the date the same way as wheelListener; with no listener set it only dismisses.
   */
  private View.OnClickListener okClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      if (listener != null) {
        int y = 1900 + DateTimePopup.this.year.e();
        int m = DateTimePopup.this.month.e();
        int d = DateTimePopup.this.day.e() + 1;
        int h = DateTimePopup.this.hour.e();
        int min = DateTimePopup.this.minute.e();
        Calendar now = Calendar.getInstance();
        if (showTime)
          now.set(y, m, d, h, min, 0);
        else
          now.set(y, m, d, h, 0, 0);
        listener.onDateSelected(now.getTime());
      }
      dismiss();
    }
  };

  private View.OnClickListener closeClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      DateTimePopup.this.dismiss();
    }
  };
  WheelView day;

  public DateTimePopup(Context context, boolean showTime)
  {
    this.context = context;
    this.showTime = showTime;
    View v = View.inflate(this.context, R.layout.datechoice, null);
    // -1 and -2 are LayoutParams.MATCH_PARENT width and WRAP_CONTENT height.
    PopupWindow pw = new PopupWindow(v, -1, -2);
    pw.setAnimationStyle(R.style.datechoice_anim);
    this.popup = pw;
    
    this.day = ((WheelView)v.findViewById(R.id.day));
    this.year = ((WheelView)v.findViewById(R.id.year));
    this.month = ((WheelView)v.findViewById(R.id.month));
    this.hour = ((WheelView)v.findViewById(R.id.hour));
    this.minute = ((WheelView)v.findViewById(R.id.minute));
    this.ok = ((Button)v.findViewById(R.id.btnOK));
    this.close = ((Button)v.findViewById(R.id.btnClose));
    this.day.g();
    this.year.g();
    this.month.g();
    this.hour.g();
    this.minute.g();
    this.ok.setOnClickListener(this.okClickListener);
    this.close.setOnClickListener(this.closeClickListener);
    this.longMonths = new ArrayList();
    this.shortMonths = new ArrayList();
    Integer[] thirtyOneDayMonths = { Integer.valueOf(1), Integer.valueOf(3), Integer.valueOf(5), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(10), Integer.valueOf(12) };
    Integer[] thirtyDayMonths = { Integer.valueOf(4), Integer.valueOf(6), Integer.valueOf(9), Integer.valueOf(11) };
    this.longMonths.addAll(Arrays.asList(thirtyOneDayMonths));
    this.shortMonths.addAll(Arrays.asList(thirtyDayMonths));
    Calendar calendar = Calendar.getInstance();
    // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH (zero-based, hence +1), DAY_OF_MONTH,
    // HOUR_OF_DAY and MINUTE.
    int curYear = calendar.get(1);
    int curMonth = calendar.get(2) + 1;
    int curDay = calendar.get(5);
    int curHour = calendar.get(11);
    int curMinute = calendar.get(12);
    this.year.a(new NumericWheelAdapter(this.context));
    this.month.a(new NumericWheelAdapter(this.context, 1, 12, "%02d"));
    this.hour.a(new NumericWheelAdapter(this.context, 0, 23, "%02d"));
    this.minute.a(new NumericWheelAdapter(this.context, 0, 59, "%02d"));
    // The day adapter is built for the current month before any day position is set.
    updateDayWheel(curYear, curMonth);
    if (this.showTime) {
      this.year.a(curYear - 1900, false);
      this.month.a(curMonth - 1, false);
      this.hour.a(curHour, false);
      this.day.a(curDay - 2, false);
      this.minute.a(curMinute, false);
      // 0 is View.VISIBLE; the else branch uses 8, View.GONE.
      this.minute.setVisibility(0);
    } else {
      // setDateTime subtracts one more from the day, so on the 15th it receives 14 and sets day
      // position 13.
      setDateTime(curYear, curMonth, curDay - 1, curHour, false);
      this.minute.setVisibility(8);
    }
    this.year.a(this.wheelListener);
    this.month.a(this.wheelListener);
    this.day.a(this.wheelListener);
    this.hour.a(this.wheelListener);
    this.minute.a(this.wheelListener);
  }

  /**
   * Replaces the day adapter: 31 or 30 days from the month lists, otherwise February with the
   * Gregorian rule, e.g. 2024 and 2000 give 29 while 1900 and 2023 give 28.
   */
  final void updateDayWheel(int yearValue, int monthValue)
  {
    if (this.longMonths.contains(Integer.valueOf(monthValue))) {
      this.day.a(new NumericWheelAdapter(this.context, 1, 31, "%02d"));
    }
    else if (this.shortMonths.contains(Integer.valueOf(monthValue))) {
      this.day.a(new NumericWheelAdapter(this.context, 1, 30, "%02d"));
    }
    else if (((yearValue % 4 == 0) && (yearValue % 100 != 0)) || (yearValue % 400 == 0)) {
      this.day.a(new NumericWheelAdapter(this.context, 1, 29, "%02d"));
    }
    else {
      this.day.a(new NumericWheelAdapter(this.context, 1, 28, "%02d"));
    }
  }

  public final PopupWindow getPopup()
  {
    return this.popup;
  }

  /**
   * Takes a calendar year and 1-based month and day and subtracts the offsets before setting the
   * wheels; it does not touch the minute wheel or rebuild the day range.
   */
  public final void setDateTime(int yearValue, int monthValue, int dayValue, int hourValue, boolean animated)
  {
    this.year.a(yearValue - 1900, animated);
    this.month.a(monthValue - 1, animated);
    this.hour.a(hourValue, animated);
    this.day.a(dayValue - 1, animated);
  }

  public final void setListener(DateSelectListener listener)
  {
    this.listener = listener;
  }

  /**
   * The context must be an Activity because of the cast; 80 is Gravity.BOTTOM, and calling this
   * while already showing does nothing.
   */
  public final void show()
  {
    if (!this.popup.isShowing())
      this.popup.showAtLocation(((Activity)this.context).getWindow().getDecorView(), 80, 0, 0);
  }

  public final void dismiss()
  {
    if (this.popup.isShowing())
      this.popup.dismiss();
  }
}
