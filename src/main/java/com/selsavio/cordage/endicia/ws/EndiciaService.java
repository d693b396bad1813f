/*
 * Exposes the shipping operations for one postage account: rates, labels, voids, balance status,
 * postage purchase, SCAN forms, and account sign-up and recovery. Nearly every operation delegates
 * to the EndiciaServiceImpl singleton; labels instead send an EndiciaLabelRequest directly. For
 * rates, labels and SCAN forms, the returned XML document is turned into domain objects. Instance
 * methods pass the account field set in the constructor, while the sign-up, passphrase and
 * recovery methods are static and take an account number and environment flag directly. Each
 * parser first sets the expected root element and turns a missing root into BadResponseException.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.BadResponseException;
import com.selsavio.cordage.endicia.EndiciaAccount;
import com.selsavio.cordage.endicia.EndiciaAccountStatus;
import com.selsavio.cordage.endicia.EndiciaException;
import com.selsavio.cordage.endicia.EndiciaPostageLabel;
import com.selsavio.cordage.endicia.EndiciaShipType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.WeightRatesInfo;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBoxRefCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class EndiciaService extends EndiciaServiceBase {
    private static Logger log = Logger.getLogger(EndiciaService.class);

    public EndiciaService(@NotNull ShipperPostageAccount account) {
        // account is a field inherited from EndiciaServiceBase, and every instance operation below
        // passes it through.
        this.account = account;
    }

    @Override
    public List<Rate> getCubicRates(OrderBox box) {
        return null;
    }

    @Override
    public RatesInfo getRates(OrderBox box) throws IOException, SAXException, EndiciaException, BadResponseException {
        // Rates are quoted from the order's effective sender address to its shipping address. The
        // raw response is then parsed against the same box so its weight details can be attached.
        return parseBoxRatesResponse(box, EndiciaServiceImpl.getInstance().getRates(box, account, box.getOrder().getEffectiveFromAddress(), box.getOrder().getShippingAddress()));
    }

    @Override
    public EndiciaPostageLabel getPostageLabel(OrderBox box) throws IOException, SAXException, BadResponseException, EndiciaException {
        // Labels skip the impl singleton: a label request for the box's order is sent directly and
        // its response parsed here.
        return parseBoxResponse(new EndiciaLabelRequest(box.getOrder(), box, account).send());
    }

    public static DBString signUp(OrderAddress contactAddress,
        EndiciaUserSignUpRequest.SecuritySettings securitySettings,
        EndiciaUserSignUpRequest.PaymentSettings paymentSettings, boolean isTestEnvironment) throws EndiciaException {
        return EndiciaServiceImpl.getInstance().signUp(contactAddress, securitySettings, paymentSettings, isTestEnvironment);
    }

    public static void changePassPhrase(String accountNumber, String generatedPassPhrase, String userPassPhrase,
            boolean isTestEnvironment) throws EndiciaException {
        EndiciaServiceImpl.getInstance().changePassPhrase(accountNumber, generatedPassPhrase, userPassPhrase, isTestEnvironment);
    }

    public static String getResetAccountChallengeQuestion(@NotNull String accountNumber, @NotNull String email, boolean isTestEnvironment) throws EndiciaException {
        return EndiciaServiceImpl.getInstance().getResetAccountChallengeQuestion(accountNumber, email, isTestEnvironment);
    }
    
    public static boolean resetSuspendedAccount(@NotNull String accountNumber, @NotNull String answer, @NotNull String newPassPhrase, boolean isTestEnvironment) 
        throws EndiciaException {
        return EndiciaServiceImpl.getInstance().resetSuspendedAccount(accountNumber, answer, newPassPhrase, isTestEnvironment);
    }

    @Override
    public void voidShipment(String trackNumber) throws VoidException {
        // The impl receives this service as well as the account. checkVoidResponseError then
        // inspects the returned document, so a VoidException can come from either step.
        final XMLResponseDocument resp = EndiciaServiceImpl.getInstance().voidShipment(trackNumber, account, this);
        checkVoidResponseError(resp);
    }

    @Override
    @Nullable
    public EndiciaAccountStatus getAccountStatus() {
        // Marked nullable, so callers must handle a missing status.
        return EndiciaServiceImpl.getInstance().getAccountStatus(account);
    }

    @Override
    @NotNull
    public PurchasePostageResponse purchasePostage(@NotNull DBMoney amount) throws EndiciaException {
        return EndiciaServiceImpl.getInstance().purchasePostage(amount, account);
    }

    @Override
    public EndiciaScanFormResponse generateScanForm(OrderBoxRefCollection boxesRefs, OrderAddress fromAddress)
        throws IOException, SAXException, BadResponseException, EndiciaException
    {
        // Skips null entries and boxes whose effective tracking number is empty, so the array may
        // be shorter than the collection. For example, three boxes where one is null and one is
        // untracked send a single number.
        final List<String> trackingNumbers = new ArrayList<>(boxesRefs.size());
        for (OrderBox b: boxesRefs) {
            if ((b != null) && CoreOrderBoxService.getEffectiveTrackingNumber(b).isNotEmpty()) {
                trackingNumbers.add(CoreOrderBoxService.getEffectiveTrackingNumber(b).getString());
            }
        }

        // The account must be an EndiciaAccount here, otherwise the cast throws ClassCastException
        // before any request is made.
        return parseScanFormResponse(
            boxesRefs,
            EndiciaServiceImpl.getInstance().generateScanForm(
                trackingNumbers.toArray(new String[trackingNumbers.size()]),
                fromAddress,
                (EndiciaAccount) account,
                this)
        );
    }

    /**
     * Parse response and return postage label or throw exception
     *
     * @param r XMLResponseDocument
     * @return EndiciaPostageLabel
     * @throws BadResponseException if the response has no LabelRequestResponse root
     */
    @NotNull
    public EndiciaPostageLabel parseBoxResponse(@NotNull XMLResponseDocument r)
        throws BadResponseException
    {
        // The label is filled field by field from the response; each getOne lookup is passed null
        // as its toString argument.
        final EndiciaPostageLabel l = new EndiciaPostageLabel();

        try {
            // The root has to be set before the lookups below, whose paths such as Label/Image are
            // written beneath LabelRequestResponse.
            r.setRoot("LabelRequestResponse");
        } catch (MissingRootException e) {
            throw new BadResponseException("Endicia responded with unexpected data.");
        }

        l.setStatus(r.getOne("Status").toString(null));
        l.setErrorMessage(r.getOne("ErrorMessage").toString(null));
        l.setPic(r.getOne("PIC").toString(null));
        l.setTrackingNumber(r.getOne("TrackingNumber").toString(null));
        l.setFinalPostage(r.getOne("FinalPostage").toString(null));
        l.setPostmarkDate(r.getOne("PostmarkDate").toString(null));
        l.setPostageBalance(r.getOne("PostageBalance").toString(null));
        // Two label layouts are handled. When a Label element exists, every Label/Image entry is
        // added to the label list in document order. Otherwise the single Base64LabelImage value
        // is stored instead.
        if (r.existsOne("Label")) {
            for (DBString label : r.getList("Label/Image")) {
                l.getLabels().add(label.toString(null));
            }
        } else {
            l.setBase64LabelImage(r.getOne("Base64LabelImage").toString(null));
        }

        return l;
    }

    private static RatesInfo parseBoxRatesResponse(OrderBox box, XMLResponseDocument r)
      throws BadResponseException
    {
        try {
            // Same root check as for labels, but for the rates response element.
            r.setRoot("PostageRatesResponse");
        } catch (MissingRootException e) {
            throw new BadResponseException("Endicia responded with unexpected data.");
        }

        XMLResponseSubDocument[] postagePrices = r.getSubList("PostagePrice");
        // An empty PostagePrice list is rejected outright. Entries whose ship type cannot be
        // matched are only logged and skipped, so a response where no entry matches yields an
        // empty RatesInfo rather than an exception.
        if (postagePrices.length == 0) {
            throw new BadResponseException("Endicia responded with empty rates.");
        }
        List<Rate> rates = new LinkedList<>();
        Rate rate;
        EndiciaShipType shipType;

        for (XMLResponseSubDocument postagePrice : postagePrices) {
            // Matches the ship type on MailClass first and falls back to Postage/MailService only
            // when that gives no match.
            shipType = EndiciaShipType.match(postagePrice.getOne("MailClass").getString());
            if (shipType == null) {
                shipType = EndiciaShipType.match(postagePrice.getOne("Postage/MailService").getString());
            }
            if (shipType == null) {
                log.error(String.format("Can't match Ship Type! Mail Class is %s, Mail Service is %s",
                        postagePrice.getOne("MailClass").getString(), postagePrice.getOne("Postage/MailService").getString()));
            } else {
                rate = new Rate();
                rate.setShipType(shipType);
                // Each amount comes from the first TotalAmount attribute at its path and is read
                // as USD: the base price from Postage, added services from Fees, and the total
                // from the PostagePrice element itself.
                rate.setBasePrice(DBMoney.of(postagePrice.getAttributeList("Postage/@TotalAmount")[0].getString(), "USD"));
                rate.setAddedServices(DBMoney.of(postagePrice.getAttributeList("Fees/@TotalAmount")[0].getString(), "USD"));
                rate.setTotal(DBMoney.of(postagePrice.getAttributeList("@TotalAmount")[0].getString(), "USD"));
                rates.add(rate);
            }
        }

        RatesInfo ratesInfo = new RatesInfo(rates);
        // Weight info pairs the box's effective weight with whether a weight was explicitly set on
        // the box.
        ratesInfo.setWeightInfo(new WeightRatesInfo(CoreOrderBoxService.getEffectiveWeight(box), box.getWeight().isSet()));
        return ratesInfo;
    }
}
