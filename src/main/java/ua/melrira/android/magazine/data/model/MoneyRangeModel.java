/*
 * Lays out a range of money amounts as a grid of numColumns cells per row, each cell one step
 * above the one before. The constructor puts the grid's lower edge at a multiple of
 * moneyAlignRowsTo and its upper edge at the end of a full row. It widens either edge by a row
 * when the selectable bound falls exactly on it. getMoneyByIndex then maps a cell index to an
 * amount and tags it by where it falls against the selectable range. All amounts are built in Usd.
 */
package ua.melrira.android.magazine.data.model;

import ua.melrira.android.magazine.data.Money;
import ua.melrira.android.magazine.data.SelectableMoney;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.Usd;

public class MoneyRangeModel {

	private int numColumns;
	private Money moneySelectableFrom;
	private Money moneySelectableTo;
	private Money moneyGridMin;
	private Money moneyGridMax;
	private Money moneyAlignRowsTo;
	private Money moneyStep;

	public MoneyRangeModel(Money moneySelectableFrom, Money moneySelectableTo, int numColumns, Money moneyAlignRowsTo, Money moneyStep) {
		this.moneySelectableFrom = moneySelectableFrom;
		this.moneySelectableTo = moneySelectableTo;
		this.numColumns = numColumns;
		this.moneyStep = moneyStep;
		this.moneyAlignRowsTo = moneyAlignRowsTo;
		// Amount covered by one full row. Example: 4 columns with a step of 100 give 400.
		long rowMoneyValue = numColumns * this.moneyStep.getAmount();
		// Rounds the lower bound down to a multiple of the alignment by integer division: 1500
		// aligned to 1000 gives 1000.
		moneyGridMin = new Money(
										this.moneySelectableFrom.getAmount() / this.moneyAlignRowsTo.getAmount() * this.moneyAlignRowsTo.getAmount(), new Usd());

		// When the lower bound is already aligned (say 2000), the grid would start on it, so a row
		// is added below (1600) to leave cells under the range.
		if (moneyGridMin.getAmount() == this.moneySelectableFrom.getAmount())
			moneyGridMin = new Money(moneyGridMin.getAmount() - rowMoneyValue, new Usd());
		// Start of the row holding the upper bound, counted in whole rows from gridMin. With
		// gridMin 1000, an upper bound of 4700 and a row of 400, 3700/400 gives 9 rows, so the row
		// starts at 4600.
		long lastRowMoneyFrom = moneyGridMin.getAmount() +
									(this.moneySelectableTo.getAmount() -
									moneyGridMin.getAmount()) / rowMoneyValue * rowMoneyValue;
		// Last cell of that row: 4600 + 400 - 100 = 4900, so the grid runs from 1000 to 4900 in 40
		// cells.
		moneyGridMax = new Money(lastRowMoneyFrom + rowMoneyValue - this.moneyStep.getAmount(), new Usd());

		// If the upper bound is the last cell, a row is added above so that cells past the range
		// exist.
		if (moneyGridMax.getAmount() == this.moneySelectableTo.getAmount())
			moneyGridMax = new Money(moneyGridMax.getAmount() + rowMoneyValue, new Usd());

	}

	/**
	 * Checks the near cases first: an amount within one step of a bound is JUST_BELOW_MIN or
	 * JUST_ABOVE_MAX, and one further out is LOW or HIGH. With gridMin 1000, step 100 and a lower
	 * bound of 1500, index 4 gives 1400 (JUST_BELOW_MIN), index 3 gives 1300 (LOW) and index 5
	 * gives 1500 (CONCRETE_VALUE).
	 */
	public SelectableMoney getMoneyByIndex(int moneyIndex) {

		long moneyValue = getMoneyGridMin().getAmount() + moneyStep.getAmount() * moneyIndex;
		if ((moneyValue < getMoneySelectableFrom().getAmount()) && ((getMoneySelectableFrom().getAmount() - moneyValue) <= moneyStep.getAmount()))
			return new SelectableMoney(SelectableValue.Type.JUST_BELOW_MIN, new Money(moneyValue, new Usd()));

		else if ((moneyValue > getMoneySelectableTo().getAmount()) && ((moneyValue - getMoneySelectableTo().getAmount()) <= moneyStep.getAmount()))
			return new SelectableMoney(SelectableValue.Type.JUST_ABOVE_MAX, new Money(moneyValue, new Usd()));

		else if (moneyValue < getMoneySelectableFrom().getAmount())
			return new SelectableMoney(SelectableValue.Type.LOW, new Money(moneyValue, new Usd()));
		else if (moneyValue > getMoneySelectableTo().getAmount())
			return new SelectableMoney(SelectableValue.Type.HIGH, new Money(moneyValue, new Usd()));
		else
			return new SelectableMoney(SelectableValue.Type.CONCRETE_VALUE, new Money(moneyValue, new Usd()));
	}

	public Money getMoneySelectableFrom() {
		return moneySelectableFrom;
	}

	public Money getMoneySelectableTo() {
		return moneySelectableTo;
	}

	public Money getMoneyGridMin() {
		return moneyGridMin;
	}

	public Money getMoneyGridMax() {
		return moneyGridMax;
	}

	public Money getMoneyAlignRowsTo() {
		return moneyAlignRowsTo;
	}

	public Money getMoneyStep() {
		return moneyStep;
	}

	/**
	 * Inclusive count of cells between the grid edges. The way the constructor places the edges
	 * makes this a whole number of rows.
	 */
	public int getCellCount() {
		return (int) ((getMoneyGridMax().getAmount() - getMoneyGridMin().getAmount()) / getMoneyStep().getAmount() + 1);
	}

	public int getNumColumns() {
		return numColumns;
	}
}
