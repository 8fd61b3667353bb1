/*
 * Draws a month calendar as a swipeable two-page ViewFlipper, with day 1 in the top-left cell of a
 * 5×7 grid and the cells that remain labelled with dates of the following month. Two identical
 * grids are built once; navigation switches currentPage to the hidden grid, refills it through
 * updateDays, then flips to it with a push animation. dayDates holds the yyyy-MM-dd string of each
 * cell on the page filled last, and the click handler, the background-colour map and the
 * expire-status map all look up by those strings. Horizontal flings go through the GestureDetector
 * to change month, and both listeners receive 1-based months.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ren68.rexing.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignCalendar extends ViewFlipper implements GestureDetector.OnGestureListener {
	public static final int COLOR_RED = Color.parseColor("#FF0000");
	public static final int COLOR_DARK_GRAY = Color.parseColor("#FF242A30");
	public static final int COLOR_LIGHT_GRAY = Color.parseColor("#FFDCDDE0");
	public static final int COLOR_TODAY_RED = Color.parseColor("#e62e25");
	public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");

	/**
	 * Only 5 of the 6 rows in dayDates are built and filled, giving 35 cells, so a 31-day month
	 * leaves 4 trailing cells.
	 */
	private int rowCount = 5;
	private int columnCount = 7;
	private String[][] dayDates = new String[6][7];
	private GestureDetector gestureDetector = null;
	private Animation pushLeftInAnim;
	private Animation pushLeftOutAnim;
	private Animation pushRightInAnim;
	private Animation pushRightOutAnim;
	private Date today = new Date();
	private int year;
	private int month;
	private Date displayDate;
	private LinearLayout pageOne;
	private LinearLayout pageTwo;
	private LinearLayout currentPage;
	private OnCalendarClickListener onClickListener;
	private OnCalendarDateChangedListener onDateChangedListener;
	private Map<String, Integer> expireStatusMap = new HashMap<String, Integer>();
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	public interface OnCalendarDateChangedListener {
		public void onDateChanged(int year, int month);
	}

	public interface OnCalendarClickListener {
		public void onDayClick(int row, int column, String date);
	}

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Left-pads with zeros to a width of 2 or 4; for example padNumber(7, 2) gives "07". Any other
	 * width, or a number already wide enough, falls through to the plain decimal string.
	 */
	private static String padNumber(int num, int digits) {
		if (digits == 2) {
			if (num < 10)
				return "0" + num;
		} else if (digits == 4) {
			if (num < 10) {
				return "000" + num;
			} else if (num < 100 && num > 10) {
				return "00" + num;
			} else if (num < 1000 && num > 100) {
				return "0" + num;
			}
		}
		return "" + num;
	}

	/**
	 * Builds one page: a vertical container with weight 7 that holds rowCount horizontal rows of
	 * columnCount equal-weight RelativeLayout cells. The container must be the page's first child,
	 * because getCellLayout reaches the cells through getChildAt(0).
	 */
	private void buildGrid(LinearLayout containerParent) {
		LinearLayout titleLayout = new LinearLayout(getContext());
		titleLayout.setBackgroundColor(COLOR_RED);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		this.getResources();
		titleLayout.setLayoutParams(titleLayoutParam);
		LinearLayout containerLayout = new LinearLayout(getContext());
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.0f));

		containerParent.addView(containerLayout);

		for (int i = 0; i < rowCount; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1.0f));
			containerLayout.addView(layout);
			for (int j = 0; j < columnCount; j++) {
				RelativeLayout relativeLayout = new RelativeLayout(getContext());
				relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				// setOnClickListener just below marks the view clickable again, so cells still
				// receive clicks.
				relativeLayout.setClickable(false);
				layout.addView(relativeLayout);
				relativeLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Finds the tapped cell's column from its index in the row, then the row
						// from its index in the container, and passes the stored date string for
						// that position.
						ViewGroup row = (ViewGroup) view.getParent();
						int col = 0;
						for (int i = 0; i < row.getChildCount(); i++) {
							if (view.equals(row.getChildAt(i))) {
								col = i;
								break;
							}
						}

						ViewGroup containerLayout = (ViewGroup) row
								.getParent();
						int rowIndex = 0;
						for (int i = 0; i < containerLayout.getChildCount(); i++) {
							if (row.equals(containerLayout.getChildAt(i))) {
								rowIndex = i;
								break;
							}
						}
						if (onClickListener != null) {
							onClickListener.onDayClick(rowIndex, col,
									dayDates[rowIndex][col]);
						}
					}
				});
			}
		}
	}

	/**
	 * Formats the date as yyyy-MM-dd with the month made 1-based; for example getMonth() 0 and
	 * getDate() 5 give "-01-05". These strings are the keys for dayBgColorMap and expireStatusMap.
	 */
	private String formatDate(Date dateobj) {
		StringBuilder date = new StringBuilder();
		date.append(padNumber(dateobj.getYear() + 1900, 4)).append("-");
		date.append(padNumber(dateobj.getMonth() + 1, 2)).append("-");
		date.append(padNumber(dateobj.getDate(), 2));
		return date.toString();
	}

	/**
	 * year is a java.util.Date-style offset from 1900 and month is 0-based. clear() removes the
	 * current time's fields so the maximum is computed only from the year and month given.
	 */
	private int getDaysInMonth(int year, int month) {

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year + 1900);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Reads from currentPage, so during navigation it returns cells of the page that is about to
	 * be shown.
	 */
	private RelativeLayout getCellLayout(int row, int col) {
		LinearLayout contentLayout = (LinearLayout) currentPage.getChildAt(0);
		LinearLayout rowLayout = (LinearLayout) contentLayout.getChildAt(row);
		RelativeLayout cellLayout = (RelativeLayout) rowLayout.getChildAt(col);
		return cellLayout;
	}

	private void initView() {
		this.setBackgroundColor(COLOR_WHITE);
		gestureDetector = new GestureDetector(this.getContext(), this);

		pushLeftInAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_left_in);
		pushLeftOutAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_left_out);
		pushRightInAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_right_in);
		pushRightOutAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_right_out);

		this.pageOne = new LinearLayout(getContext());
		this.pageOne.setOrientation(LinearLayout.VERTICAL);
		this.pageOne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		this.pageTwo = new LinearLayout(getContext());
		this.pageTwo.setOrientation(LinearLayout.VERTICAL);
		this.pageTwo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// currentPage must be set before updateDays, which fills cells through getCellLayout.
		this.currentPage = this.pageOne;
		this.addView(this.currentPage);
		this.addView(this.pageTwo);
		buildGrid(this.pageOne);
		buildGrid(this.pageTwo);
		this.year = today.getYear() + 1900;
		this.month = today.getMonth();
		// The first day of the displayed month, which is later used as the base for every cell
		// date in updateDays.
		this.displayDate = new Date(year - 1900, month, 1);// 日期为当前月的第一天
		updateDays();
	}
	
	/**
	 * Fills every cell of currentPage in row-major order, starting from day 1 in cell (0,0). A
	 * cell's TextView is created once and reused on later passes. Cells past the month's last day
	 * are given the next month's dates, counted from 1 and rolling December over to January of the
	 * next year. Each cell then gets its background from dayBgColorMap and its icon from
	 * expireStatusMap.
	 */
	private void updateDays() {
		displayDate.getDay();
		int days = getDaysInMonth(displayDate.getYear(), displayDate.getMonth());
		int day = 1;
		// day counter for the trailing cells of the following month
		int nextMonthDay = 1;

		// 显示当前月的日期
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				RelativeLayout cellLayout = getCellLayout(i, j);
				cellLayout.setGravity(Gravity.TOP);
				TextView txtDay = null;
				if (cellLayout.getChildCount() > 0) {
					txtDay = (TextView) cellLayout.getChildAt(0);
				} else {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(2, 2, 2, 2);
					txtDay = new TextView(getContext());
					txtDay.setLayoutParams(lp);
					txtDay.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					cellLayout.addView(txtDay);
				}
				txtDay.setTypeface(Typeface.DEFAULT_BOLD);
				txtDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

				if (day <= days) {
					String dateStr = formatDate(new Date(
							displayDate.getYear(), displayDate.getMonth(), day));
					dayDates[i][j] = dateStr;
					String dayStr = Integer.toString(day);
					// Today's date is only highlighted when day, month and year all match the
					// displayed month.
					if (today.getDate() == day
							&& today.getMonth() == displayDate.getMonth()
							&& today.getYear() == displayDate.getYear()) {
						txtDay.setTextColor(COLOR_TODAY_RED);
						txtDay.setText(dayStr);
					} else if (month == displayDate.getMonth()) {
						txtDay.setTextColor(COLOR_DARK_GRAY);
						txtDay.setText(dayStr);
					} else {
						txtDay.setTextColor(COLOR_LIGHT_GRAY);
					}

					Integer dayBgColor = this.dayBgColorMap.get(dayDates[i][j]);
					if (dayBgColor != null) {
						txtDay.setBackgroundColor(dayBgColor);
					} else {
						txtDay.setBackgroundColor(Color.TRANSPARENT);
					}

					updateExpireIcon(cellLayout, i, j);
					day++;
				} else {
					if ((displayDate.getMonth() == 11)) {
						dayDates[i][j] = formatDate(new Date(
								displayDate.getYear() + 1, 0, nextMonthDay));
					} else {
						dayDates[i][j] = formatDate(new Date(
								displayDate.getYear(),
								displayDate.getMonth() + 1, nextMonthDay));
					}

					// Trailing cells keep a date in dayDates but show no number, so they can still
					// carry a background colour or an icon.
					txtDay.setText("");
					txtDay.setTextColor(COLOR_LIGHT_GRAY);
					txtDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					Integer dayBgColor = this.dayBgColorMap
							.get(dayDates[i][j]);
					if (dayBgColor == null) {
						txtDay.setBackgroundColor(Color.TRANSPARENT);
					} else {
						txtDay.setBackgroundColor(dayBgColor);
					}

					updateExpireIcon(cellLayout, i, j);
					nextMonthDay++;
				}
			}
		}
	}
	
	/**
	 * Child 0 of a cell is its TextView and child 1 is an optional 120-pixel icon centred in the
	 * cell. A status of 0 chooses calendar_expire_bg, any other status chooses
	 * calendar_expire_no_bg, and a date with no status has its icon removed.
	 */
	private void updateExpireIcon(RelativeLayout cellLayout, int i, int j) {
		int childs = cellLayout.getChildCount();
		cellLayout.getHeight();
		if (this.expireStatusMap.get(dayDates[i][j]) != null) {
			if (childs < 2) {
				final int size = 120;
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						size, size);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				ImageView imageView = new ImageView(getContext());
				imageView.setPadding(10, 10, 10, 10);
				imageView.setLayoutParams(lp);
				if (this.expireStatusMap.get(dayDates[i][j]) == 0)
					imageView.setImageResource(R.drawable.calendar_expire_bg);
				else
					imageView.setImageResource(R.drawable.calendar_expire_no_bg);
				cellLayout.addView(imageView);
				cellLayout.invalidate();
			} else {
				ImageView imageView = (ImageView) cellLayout.getChildAt(1);
				if (this.expireStatusMap.get(dayDates[i][j]) == 0)
					imageView.setImageResource(R.drawable.calendar_expire_bg);
				else
					imageView.setImageResource(R.drawable.calendar_expire_no_bg);
			}
		} else {
			if (childs > 1)
				cellLayout.removeView(cellLayout.getChildAt(1));
		}
	}

	/**
	 * Gives every listed date the same status, then redraws the visible page. Dates must be in the
	 * yyyy-MM-dd form for a cell to match them.
	 */
	public void setExpireStatus(List<String> datelist, int status) {
		for (int i = 0; i < datelist.size(); i++) {
			this.expireStatusMap.put(datelist.get(i), status);
		}
		updateDays();
	}
	
	/**
	 * statuses is read by the same index as datelist, so it needs at least datelist.size()
	 * entries.
	 */
	public void setExpireStatuses(List<String> datelist,int[] statuses) {
		for(int i = 0; i< datelist.size(); i++) {
			this.expireStatusMap.put(datelist.get(i), statuses[i]);
		}
		updateDays();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		}

		return super.dispatchTouchEvent(event);
	}

	public int getCalendarMonth() {
		return this.displayDate.getMonth() + 1;
	}

	public int getCalendarYear() {
		return this.displayDate.getYear() + 1900;
	}

	/**
	 * Returns the live map, so changes to it show on the next updateDays.
	 */
	public Map<String, Integer> getDayBgColorMap() {
		return dayBgColorMap;
	}

	public OnCalendarClickListener getOnCalendarClickListener() {
		return onClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return onDateChangedListener;
	}

	/**
	 * Returns the field itself; changes to it take effect on the next redraw.
	 */
	public Date getToday() {
		return today;
	}

	/**
	 * Switches to the hidden page first so updateDays fills it, then showPrevious flips to it.
	 * With two children, either flip brings up the other page. For example, month 0 rolls back to
	 * month 11 of the year before, and the listener receives 12.
	 */
	public synchronized void showPrevMonth() {
		this.currentPage = (this.currentPage == this.pageOne) ? this.pageTwo
				: this.pageOne;
		this.setInAnimation(pushRightInAnim);
		this.setOutAnimation(pushRightOutAnim);

		if (month == 0) {
			year -= 1;
			month = 11;
		} else {
			month -= 1;
		}

		displayDate = new Date(year - 1900, month, 1);
		updateDays();
		showPrevious();

		if (onDateChangedListener != null) {
			onDateChangedListener.onDateChanged(year, month + 1);
		}
	}

	/**
	 * Works like showPrevMonth in the other direction; month 11 rolls over to month 0 of the next
	 * year, and the listener receives 1.
	 */
	public synchronized void showNextMonth() {
		this.currentPage = (this.currentPage == this.pageOne) ? this.pageTwo
				: this.pageOne;
		this.setInAnimation(pushLeftInAnim);
		this.setOutAnimation(pushLeftOutAnim);

		if (month == 11) {
			year += 1;
			month = 0;
		} else {
			month += 1;
		}

		displayDate = new Date(year - 1900, month, 1);
		updateDays();
		showNext();

		if (onDateChangedListener != null) {
			onDateChangedListener.onDateChanged(year, month + 1);
		}
	}

	public void clearExpireStatus() {
		this.expireStatusMap.clear();
		this.updateDays();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward drag of more than 20 pixels goes forward; for example, x moving from 300 to
		// 250 gives 50, so showNextMonth runs. A rightward drag goes back.
		if (e1.getX() - e2.getX() > 20) {
			showNextMonth();
		} else if (e1.getX() - e2.getX() < -20) {
			showPrevMonth();
		}

		// Returns false in both cases, so the fling is still reported as unhandled.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Replaces the map without redrawing, so the new colours appear at the next month change or
	 * status update.
	 */
	public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
		this.dayBgColorMap = dayBgColorMap;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener;
	}

	/**
	 * Does not redraw; the today highlight changes at the next updateDays.
	 */
	public void setToday(Date today) {
		this.today = today;
	}

}
