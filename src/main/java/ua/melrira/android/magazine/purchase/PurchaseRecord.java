package ua.melrira.android.magazine.purchase;

import java.io.Serializable;

/**
 * One stored purchase: the texts shown in the purchases list, the store's notification id and the
 * request and order times in milliseconds (0 when unknown). Status "???" marks a purchase whose
 * registration never finished.
 */
public class PurchaseRecord implements Serializable {

	private static final long serialVersionUID = 4390567154226377601L;

	private String time;
	private String item;
	private String notice;
	private String description;
	private String order;
	private String status;
	private String notification;
	private long requestTime;
	private long orderTime;

	public PurchaseRecord(String time, String item, String notice, String description, String order,
			String status, String notification, long requestTime, long orderTime) {
		this.time = time;
		this.item = item;
		this.notice = notice;
		this.description = description;
		this.order = order;
		this.status = status;
		this.notification = notification;
		this.requestTime = requestTime;
		this.orderTime = orderTime;
	}

	public String getTime() {
		return time;
	}

	public String getItem() {
		return item;
	}

	public String getNotice() {
		return notice;
	}

	public String getDescription() {
		return description;
	}

	public String getOrder() {
		return order;
	}

	public String getStatus() {
		return status;
	}

	public String getNotification() {
		return notification;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public long getOrderTime() {
		return orderTime;
	}
}
