/*
 * Describes one problem found on an order, box, item or other object: a severity, a message, the
 * subject and optionally a field. Issues are built through chained setters that each return the
 * same object. Static helpers fold a list's severities into a bit mask and map a mask or severity
 * to an icon path. The mask records only which severities occur, not how many.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Use the fluent API here to create issues, e.g.
 * OrderIssue.with().in(orderItem).at(field).warning().message("Missing weight!");
 */
public class OrderIssue
{
	public enum Severity
	{
		/** No issue */		NONE,
		INFO,
		WARNING,
		ERROR
	}

	@NotNull
	public Severity severity = Severity.NONE;
	private String message;

	/** The thing that caused this issue, e.g. OrderItem */
	public Object subject;

	/** If not null, represents a meta property of the subject */
	public FieldDescription field;

	public OrderIssue ()
	{
	}

	/**
	 * Starts a chain with severity NONE and no subject, field or message.
	 */
	@NotNull public static OrderIssue with ()
	{
		return new OrderIssue ();
	}

	/**
	 * Combines the severities of the given issues into a bit mask
	 * (2 = info, 4 = warning, 8 = error).
	 */
	public static int getIssueMask(@NotNull List<OrderIssue> issues)
	{
		// One slot per Severity, indexed by ordinal, so NONE is recorded but adds no bit; an empty
		// list gives mask 0.
		boolean[] severities = new boolean[Severity.values().length];
		Arrays.fill(severities, false);
		for (OrderIssue issue : issues)
		{
			severities[issue.severity.ordinal()] = true;
		}
		// Example: one WARNING and two ERROR issues give 4 | 8 = 12.
		int issueMask = 0;
		if (severities[Severity.INFO.ordinal()])
		{
			issueMask |= 2;
		}
		if (severities[Severity.WARNING.ordinal()])
		{
			issueMask |= 4;
		}
		if (severities[Severity.ERROR.ordinal()])
		{
			issueMask |= 8;
		}
		return issueMask;
	}

	@NotNull
	public OrderIssue in(Object o) {
		this.subject = o;
		return this;
	}

	@NotNull
	public OrderIssue at(FieldDescription fd) {
		this.field = fd;
		return this;
	}

	@NotNull
	public OrderIssue message (String message) {
		this.message = message;
		return this;
	}

	@NotNull
	public OrderIssue severity (Severity severity)
	{
		this.severity = severity;
		return this;
	}

	@NotNull
	public OrderIssue info ()
	{
		severity (Severity.INFO);
		return this;
	}

	@NotNull
	public OrderIssue warning ()
	{
		severity (Severity.WARNING);
		return this;
	}

	@NotNull
	public OrderIssue error ()
	{
		severity (Severity.ERROR);
		return this;
	}

	public String getMessage ()
	{
		return this.message;
	}

	public String getReferenceLocation ()
	{
		// An Order shows its display name; a box or item is followed by " of " and its order's
		// display name. Any other subject falls back to toString, so subject must be set before
		// this is called.
		if (this.subject instanceof Order)
		{
			Order o = (Order)this.subject;
			return o.getDisplayName();
		}
		if (this.subject instanceof OrderBox)
		{
			OrderBox box = (OrderBox)this.subject;
			return box.toString () + " of " + box.getOrder().getDisplayName();
		}
		if (this.subject instanceof OrderItem)
		{
			OrderItem orderItem = (OrderItem)this.subject;
			return orderItem.getPartNumber() + " of " + orderItem.getBox().getOrder().getDisplayName();
		}
		return this.subject.toString();
	}

	private static final String errorIcon = "/com/selsavio/images/icons/fugue/exclamation-red.png";
	private static final String warningIcon = "/com/selsavio/images/icons/fugue/exclamation.png";
	private static final String infoIcon = "/com/selsavio/images/icons/fugue/information.png";

	@Nullable public static String getImagePathForIssue(@NotNull Severity severity)
	{
		switch (severity)
		{
		case ERROR:
			return errorIcon;
		case WARNING:
			return warningIcon;
		case INFO:
			return infoIcon;
		// NONE yields null, meaning no icon.
		default:
			return null;
		}
	}

	/**
	 * Given an order issue mask, returns the highest severity issue icon.
	 */
	@Nullable
	public static String getHighestSeverityIssueIcon(int issueMask) {
		// Checks bits from the highest severity down, so mask 12 picks ERROR and mask 6 picks
		// WARNING. A mask with none of bits 2, 4 or 8 stays NONE and returns null.
		Severity highestSeverity = Severity.NONE;
		if ((issueMask & 8) == 8)
		{
			highestSeverity = Severity.ERROR;
		}
		else if ((issueMask & 4) == 4)
		{           
			highestSeverity = Severity.WARNING;            
		}
		else if ((issueMask & 2) == 2)                
		{                
			highestSeverity = Severity.INFO;            
		} 
		return OrderIssue.getImagePathForIssue(highestSeverity);
	}
}
