/*
 * Holds a price range of two SelectableMoney bounds that can cross an Android Parcel and be shown
 * as text. writeToParcel writes the from bound and then the to bound, and the Parcel constructor
 * reads them back in that order. getString formats each concrete bound through Money's own
 * toString.
 */
package ua.melrira.android.magazine.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ua.melrira.android.magazine.R;

public class SelectableMoneyRange extends SelectableRange<SelectableMoney> implements Surrogate{

	private static final long serialVersionUID = 7000691159241567901L;

	public static final Parcelable.Creator<SelectableMoneyRange> CREATOR
	= new Parcelable.Creator<SelectableMoneyRange>(){
		public SelectableMoneyRange createFromParcel(Parcel in) {
			return new SelectableMoneyRange(in);
		}

		public SelectableMoneyRange[] newArray(int size) {
			return new SelectableMoneyRange[size];
		}
	};

	public SelectableMoneyRange()
	{
		this(new SelectableMoney(), new SelectableMoney());
	}
	
	public SelectableMoneyRange(final SelectableMoney from, final SelectableMoney to)
	{
		super(from, to);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		getFrom().writeToParcel(dest, flags);
		getTo().writeToParcel(dest, flags);
	}

	SelectableMoneyRange(Parcel in)
	{
		// The default bounds are replaced immediately; from is read first to match the write
		// order.
		this();
		setFrom(new SelectableMoney(in));
		setTo(new SelectableMoney(in));
	}

	@Override
	public String toString() {
		return "From: " + getFrom().toString() + "; To: " + getTo().toString();
	}

	public String getString(final Context context)
	{
        if(getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE && getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
        {
            // Equal amounts, such as 500 and 500, print one Money string; otherwise the text is
            // "from - to". With one concrete bound the localized money from or to format text, a
            // space and that Money are used; with none, the any-price text.
            if(getFrom().getValue().getAmount() == getTo().getValue().getAmount())
                return getFrom().getValue().toString();
            else
                return getFrom().getValue().toString() + " - " + getTo().getValue().toString();
        }
        else
            if(getFrom().getType() == SelectableValue.Type.CONCRETE_VALUE)
                return context.getString(R.string.activity_money_range_selectionFromFormat) + " " + getFrom().getValue().toString();
            else
                if(getTo().getType() == SelectableValue.Type.CONCRETE_VALUE)
                    return context.getString(R.string.activity_money_range_selectionToFormat) + " " + getTo().getValue().toString();
                else
                	return context.getString(R.string.activity_searchCriteriaAnyPrice);
	}
}
