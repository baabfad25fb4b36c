/*
 * Lays out a span of years as a grid of numColumns cells per row, with the first cell and the end
 * of the last row aligned to multiples of numColumns. getYearByIndex tags each cell by where its
 * year falls against the selectable range.
 */
package ua.melrira.android.magazine.data.model;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.SelectableYear;

public class YearRangeModel {
	private int numColumns;
	private int yearSelectableFrom;
	private int yearSelectableTo;
	private int yearGridMin;
	private int yearGridMax;
	
	public YearRangeModel(int yearSelectableFrom, int yearSelectableTo, int numColumns)
	{
		this.yearSelectableFrom = yearSelectableFrom;
		this.yearSelectableTo = yearSelectableTo;
		this.numColumns = numColumns;
		// Rounds down to a multiple of numColumns: 1995 with 4 columns gives 1992.
		yearGridMin = this.yearSelectableFrom / this.numColumns * this.numColumns;
		// End of the row holding the upper year: 2012 gives 2012 + 3 = 2015, so the cells run from
		// 1992 to 2015, 24 in all.
		yearGridMax = this.yearSelectableTo / this.numColumns * this.numColumns + this.numColumns - 1;
	}
	
	/**
	 * Only the years right next to the range get JUST_BELOW_MIN or JUST_ABOVE_MAX. With the grid
	 * above and a range of 1995 to 2012, index 2 (1994) is JUST_BELOW_MIN, index 0 (1992) is LOW,
	 * 2013 is JUST_ABOVE_MAX and 2015 is HIGH. No extra row is added, so when yearSelectableFrom
	 * is a multiple of numColumns the grid has no cell below it.
	 */
	public SelectableYear getYearByIndex(int yearIndex)
	{
		int year = getYearGridMin() + yearIndex;
		if (year == getYearSelectableFrom() - 1)
			return new SelectableYear(SelectableValue.Type.JUST_BELOW_MIN, year);
		else if (year == getYearSelectableTo() + 1)
			return new SelectableYear(SelectableValue.Type.JUST_ABOVE_MAX, year);
		else if (year < getYearSelectableFrom())
			return new SelectableYear(SelectableValue.Type.LOW, year);
		else if (year > getYearSelectableTo())
			return new SelectableYear(SelectableValue.Type.HIGH, year);
		else
			return new SelectableYear(SelectableValue.Type.CONCRETE_VALUE, year);
	}
	
	public int getYearSelectableFrom() {
		return yearSelectableFrom;
	}	
	
	public int getYearSelectableTo() {
		return yearSelectableTo;
	}
	
	public int getYearGridMin() {
		return yearGridMin;
	}
	
	public int getYearGridMax() {
		return yearGridMax;
	}
	
	public int getCellCount() {
		return getYearGridMax() - getYearGridMin() + 1;
	}

	public int getNumColumns() {
		return numColumns;
	}
}
