package ua.melrira.android.magazine.purchase;

/**
 * A purchase as a row of the purchases list: the stored record plus the row's selection.
 */
public class PurchaseItem extends PurchaseRecord {

	private static final long serialVersionUID = -2747245468305380226L;

	private boolean selected = false;

	public PurchaseItem(String time, String item, String notice, String description, String order,
			String status, String notification, long requestTime, long orderTime) {
		super(time, item, notice, description, order, status, notification, requestTime, orderTime);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}
}
