/*
 * Collects the outcome of checking an order address: corrections to offer, errors, plain-text
 * warnings and a public review flag. Each list only grows through its add method. The getters hand
 * out read-only views, so callers see later additions but cannot change the lists.
 */
package com.selsavio.cordage.plugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderAddressValidationResult
{
	/**
	 * Set directly by callers; the has methods and toString never read it.
	 */
	public boolean hasAddressToReview = false;
	
	@NotNull
	private List<OrderAddressCorrection> corrections = new ArrayList<OrderAddressCorrection>();
	public boolean addCorrection(OrderAddressCorrection orderAddressCorrection) {
		return corrections.add(orderAddressCorrection);
	}
	public boolean hasCorrections()
	{
		return !corrections.isEmpty();
	}
	public List<OrderAddressCorrection> getCorrections()
	{
		return Collections.unmodifiableList(corrections);
	}
	
	@NotNull
	private  List<OrderAddressVerifyError> errors = new ArrayList<OrderAddressVerifyError>();
	public boolean addError(OrderAddressVerifyError e) {
		return errors.add(e);
	}
	public boolean hasErrors() { return !errors.isEmpty(); }
	public List<OrderAddressVerifyError> getErrors()
	{
		return Collections.unmodifiableList(errors);
	}
	
	@NotNull
	private  List<String> warnings = new ArrayList<String>();
	public boolean addWarning(String w) {
		return warnings.add(w);
	}
	public boolean hasWarnings() { return !warnings.isEmpty(); }
	public List<String> getWarnings()
	{
		return Collections.unmodifiableList(warnings);
	}

	/**
	 * @return "valid", or one line per error, correction and warning
	 */
	@Override
	public String toString() {
		List<String> lines = new ArrayList<String>();
		for (OrderAddressVerifyError error : errors) {
			lines.add("Error: " + error.getMessage());
		}
		for (OrderAddressCorrection correction : corrections) {
			lines.add("Correction: " + correction.getMessage());
		}
		for (String warning : warnings) {
			lines.add("Warning: " + warning);
		}
		// Errors come first, then corrections, then warnings, joined by newlines. For example,
		// error "Bad ZIP" and warning "PO box" give "Error: Bad ZIP", a newline, then "Warning: PO
		// box".
		return lines.isEmpty() ? "valid" : String.join("\n", lines);
	}
}
