/*
 * Reads one orders element. It holds the order, status and payment ids and names, the invoice and
 * transaction codes, a waybill number, a tracking URL and a validFrom date, with getters only.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.util.Date;

@XMLObject("//orders")
public class OrderDetail {
	
	/**
	 * The order and status ids are long, while the ids in Item and Merchant are int.
	 */
	@XMLField("orderId")
	private long orderId;
	
	@XMLField("statusId")
	private long statusId;
	
	@XMLField("statusName")
	private String statusName;
	
	/**
	 * The only java.util.Date field among these response classes. getValidFrom returns this same
	 * mutable object, so changing the returned Date changes this order's value.
	 */
	@XMLField("validFrom")
	private Date validFrom;

	@XMLField("paymentMethodId")
	private long paymentMethodId;
	
	@XMLField("paymentMethodName")
	private String paymentMethodName;
	
	@XMLField("invoiceNumber")
	private String invoiceNumber;
	
	@XMLField("transactionCode")
	private String transactionCode;
	
	@XMLField("waybillNo")
	private String waybillNo;
	
	@XMLField("trackingUrl")
	private String trackingUrl;

	public long getOrderId() {
		return orderId;
	}

	public long getStatusId() {
		return statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public long getPaymentMethodId() {
		return paymentMethodId;
	}
	
	public String getPaymentMethodName() {
		return paymentMethodName;
	}
	
	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public String getWaybillNo() {
		return waybillNo;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}
}
