/*
 * Shared Endicia shipping logic: subclasses supply the network calls, while this base turns a
 * returned postage label into box and account state and builds or checks the XML for refund and
 * SCAN form requests. ship asks the subclass for a label and then applies it to the box: tracking
 * number, cost, custom fields, label images and the account's postage balance. The account field
 * is used by every request builder and by label processing, so it must be set before any of them
 * run. Parsing a SCAN form reply also writes the form ID onto each listed box, locking that box's
 * order while doing so.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.endicia.BadResponseException;
import com.selsavio.cordage.endicia.EndiciaAccountStatus;
import com.selsavio.cordage.endicia.EndiciaException;
import com.selsavio.cordage.endicia.EndiciaOrderBox;
import com.selsavio.cordage.endicia.EndiciaPostageLabel;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxRefCollection;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public abstract class EndiciaServiceBase {

	/**
	 * Credentials and test flags for every request built here; its available postage is
	 * overwritten after each successful label.
	 */
	@NotNull
 	protected ShipperPostageAccount account;
	private static Logger log = Logger.getLogger(EndiciaServiceBase.class);

	public abstract RatesInfo getRates(OrderBox effectiveBox) throws IOException, SAXException, EndiciaException, BadResponseException;
	public abstract List<Rate> getCubicRates(OrderBox effectiveBox) throws EndiciaException;

	@SuppressWarnings("TypeMayBeWeakened")
	public void ship(OrderBox box) throws BadResponseException, EndiciaException, IOException, SAXException {
		// The label is fetched first; if fetching throws, the box is left untouched.
		processLabelResponse(getPostageLabel(box), box);
	}

	protected abstract EndiciaPostageLabel getPostageLabel(OrderBox box) throws IOException, SAXException, BadResponseException, EndiciaException;

	/**
	 * Copies a label reply onto box b, adding invisible boxes to b's order when the reply carries
	 * more than one label image.
	 */
	void processLabelResponse(@NotNull final EndiciaPostageLabel response, @NotNull OrderBox b) throws BadResponseException, EndiciaException {
		// Status "0" is success; any other status, including a null one, throws before the box or
		// account is changed.
		if(!"0".equals(response.getStatus())) throw EndiciaException.create(DBString.of(response.getStatus()), DBString.of(response.getErrorMessage()), b.getOrder());
		b.setCustom("_ENDICIA_PIC", response.getPic());
		b.setTrackingNumber(DBString.of(response.getTrackingNumber()));
		// Final postage and the postage balance are both stored as USD amounts.
		b.setActualShipCost(DBMoney.of(response.getFinalPostage(), "USD"));
		b.setCustom("_ENDICIA_POSTMARKDATE", response.getPostmarkDate());
		// The balance from the reply replaces the account's available postage, so later postage
		// checks see the amount left after this label.
		account.setAvailablePostage(DBMoney.of(response.getPostageBalance(), "USD"));
		// With several labels, the first goes on b and each further one gets its own new invisible
		// box on the same order; for 3 labels, b gets label 0 and two invisible boxes get labels 1
		// and 2.
		if(response.getLabels().size() > 0) {
			String firstLabel = response.getLabels().get(0);
			new EndiciaOrderBox(b).setLabel(CoreImageUtil.convertToMonochromePng64BaseEncoded(firstLabel));
			for (int i = 1; i < response.getLabels().size(); i++) {
				String label = response.getLabels().get(i);
				OrderBox extraLabelBox = new OrderBox();
				extraLabelBox.setInvisible(true);
				b.getOrder().addBox(extraLabelBox);
				new EndiciaOrderBox(extraLabelBox).setLabel(CoreImageUtil.convertToMonochromePng64BaseEncoded(label));
			}
		}
		else if (response.getBase64LabelImage() != null) {
			// Used only when the label list is empty; with neither a list nor a single image the
			// reply is rejected.
			new EndiciaOrderBox(b).setLabel(CoreImageUtil.convertToMonochromePng64BaseEncoded(response.getBase64LabelImage()));
		}
		else throw new BadResponseException("Endicia responded without a shipping label.");
	}

	public abstract EndiciaAccountStatus getAccountStatus() throws EndiciaException;
	public abstract PurchasePostageResponse purchasePostage(DBMoney amount) throws EndiciaException;
	public abstract void voidShipment(String trackingNumber) throws VoidException;

	public abstract EndiciaScanFormResponse generateScanForm(OrderBoxRefCollection obrc, OrderAddress fromAddress) throws IOException, SAXException, BadResponseException, EndiciaException;

	// ******************* for VOID shipment
	public Document getVoidRequestXml(String trackingNumber) {
		// Builds a RefundRequest carrying the account credentials and one PIC number.
		Document document = DocumentHelper.createDocument();
		Element
				root = document.addElement("RefundRequest")
				, elem2
		;
		// The Test element is written only when the account is not a test environment; its value
		// comes from test mode.
		if (!account.isTestEnvironment()) root.addElement("Test").addText(account.isTestMode() ? "Y" : "N");
		root.addElement("AccountID").addText(account.getUsername());
		root.addElement("PassPhrase").addText(account.getPassword());
		elem2 = root.addElement("RefundList");
		elem2.addElement("PICNumber").addText(trackingNumber);
		return document;
	}

	/**
	 * Returns normally only when the root is RefundResponse and ErrorMsg is empty; otherwise logs
	 * the whole reply and throws VoidException.
	 */
	public void checkVoidResponseError(XMLResponseDocument resp) throws VoidException {
		try {
			resp.setRoot("RefundResponse");
		} catch (MissingRootException e) {
			log.error(resp.toString());
			throw new VoidException(e);
		}

		DBString
			error = resp.getOne("ErrorMsg");
		if (!error.isEmpty()) {
			log.error(resp.toString());
			throw new VoidException(error.toString());
		}
	}

	// ******************* for SCAN FORM

	public Document getScanFormRequestXml(String[] trackingNumbers, OrderAddress address) {
		// Builds a SCANRequest for form type 5630 as a 150 DPI PDF, with the sender address and
		// one PICNumber per tracking number.
		Document document = DocumentHelper.createDocument();
		Element
				elem1
				, root = document.addElement("SCANRequest")
		;
		if (!account.isTestEnvironment()) root.addElement("Test").addText(account.isTestMode() ? "Y" : "N");
		root.addElement("AccountID").addText(account.getUsername());
		root.addElement("PassPhrase").addText(account.getPassword());
		root.addElement("FormType").addText("5630");
		root.addElement("ImageFormat").addText("PDF");
		root.addElement("DPI").addText("150");
		// Each address field goes through toStringUpto with its own limit: 50 for name, 100 for
		// address, 50 for city, 2 for state.
		root.addElement("FromName").addText(address.getName().toStringUpto(50));
		root.addElement("FromAddress").addText(address.getAddress1().toStringUpto(100));
		root.addElement("FromCity").addText(address.getCity().toStringUpto(50));
		root.addElement("FromState").addText(OrderAddressService.getStateAbbreviated(address).toStringUpto(2));
		// When zip4 is present it is joined to zip5 with "-"; otherwise zip5 is sent alone.
		root.addElement("FromZipCode").addText(
				address.getZip4().isNotEmpty() ?
						address.getZip5().join(address.getZip4(), "-").toString() :
						address.getZip5().toString()
		);

		elem1 = root.addElement("SCANList");
		// PIC numbers keep array order; an empty array yields an empty SCANList.
		for (String trackingNum : trackingNumbers) {
			elem1.addElement("PICNumber").addText(trackingNum);
		}

		return document;
	}

	/**
	 * Checks the reply, then records its SubmissionID as the scan form ID on every box in obrc
	 * whose order is still buffered.
	 */
	protected EndiciaScanFormResponse parseScanFormResponse(OrderBoxRefCollection obrc, XMLResponseDocument resp) throws BadResponseException {
		try {
			resp.setRoot("SCANResponse");
		} catch (MissingRootException e) {
			throw new BadResponseException("Endicia responded with unexpected data.");
		}

		DBString
				base64Image = resp.getOne("SCANForm");
		if (base64Image.isEmpty()) throw new BadResponseException("Endicia responded without a SCAN form.");
		DBString
				formId = resp.getOne("SubmissionID");
		// Both the form image and its ID must be present before any box is changed.
		if (formId.isEmpty()) throw new BadResponseException("Endicia responded without a SCAN form ID.");

		EndiciaScanFormResponse response = new EndiciaScanFormResponse(base64Image.getString(), formId.getString());

		//here, remember Scan Form ID for the boxes for which we printed the label
		CoreOrderBuffer
				orderBuffer = OrderBufferProvider.getInstance().getOrderBuffer()
		;
		// Null entries are skipped; a box whose order is gone from the buffer is logged and
		// skipped, and the remaining boxes are still updated.
		for (OrderBox b : obrc) {
			if(b == null) continue;

			Order o = orderBuffer.getAndLockOrder(b.getOrder());
			if (o == null) {
				log.error(String.format("Order %s is no longer available.", b.getOrder()));
				continue;
			}

			// The order lock taken above is released in finally, so a failure in setScanFormId
			// cannot leave the order locked.
			try {
				new EndiciaOrderBox(b).setScanFormId(response.formId);
			} finally {
				orderBuffer.releaseOrderLock(o);
			}
		}

		// Returned even when some boxes were skipped.
		return response;
	}
}
