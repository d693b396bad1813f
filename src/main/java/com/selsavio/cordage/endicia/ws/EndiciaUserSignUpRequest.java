/*
 * Builds and posts an Endicia user sign-up. The constructor holds the contact address, the
 * security settings and the optional payment settings. generateQuery writes them as one
 * UserSignupRequest XML document and checks that it is well-formed. postWebString sends the
 * document URL-encoded as the XMLInput form field to the registration URL with method=UserSignup.
 * The card tags appear only when payment settings are given.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.endicia.EndiciaShipModule;
import com.selsavio.cordage.xml.XMLUtility;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Signs a new user up for an Endicia account: contact, security and (optionally) payment details.
 */
public class EndiciaUserSignUpRequest extends EndiciaRequest {
    private static Logger log = Logger.getLogger(EndiciaUserSignUpRequest.class);

    /**
     * The new account's web password, pass phrase and challenge question.
     */
    public static class SecuritySettings {
        /**
         * The security values are written with the two-argument makeTag, without the length
         * argument that the address tags pass.
         */
        public final String webPassword;
        public final String passPhrase;
        public final String challengeQuestion;
        public final String challengeAnswer;

        public SecuritySettings(String webPassword, String passPhrase, String challengeQuestion, String challengeAnswer) {
            this.webPassword = webPassword;
            this.passPhrase = passPhrase;
            this.challengeQuestion = challengeQuestion;
            this.challengeAnswer = challengeAnswer;
        }
    }

    /**
     * The card that pays for the account's postage.
     */
    public static class PaymentSettings {
        public final String creditCardType;
        public final String creditCardNumber;
        /**
         * Written with Integer.toString, so month 3 goes out as "3", not "03".
         */
        public final int expirationMonth;
        public final int expirationYear;

        public PaymentSettings(String creditCardType, String creditCardNumber, int expirationMonth, int expirationYear) {
            this.creditCardType = creditCardType;
            this.creditCardNumber = creditCardNumber;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
        }
    }

    private final OrderAddress contactAddress;
    private final SecuritySettings securitySettings;
    /**
     * Null leaves all four card tags out of the request.
     */
    @Nullable
    private final PaymentSettings paymentSettings;

    public EndiciaUserSignUpRequest(@NotNull OrderAddress contactAddress, @NotNull SecuritySettings securitySettings,
                                    @Nullable PaymentSettings paymentSettings, boolean isTestEnvironment) {
        // The base gets no user name or password, because this request creates the account.
        super(null, null, isTestEnvironment);
        this.contactAddress = contactAddress;
        this.securitySettings = securitySettings;
        this.paymentSettings = paymentSettings;
    }

    @Override
    public String getUrl() {
        // Sign-up goes to the registration URL rather than the base's default URL.
        return getRegistrationUrl();
    }

    @Override
    public String postWebString(String URL, String post) throws IOException {
        // The method is appended with "&", so the registration URL must already carry a query
        // string. URLEncoder turns characters such as "<" into "%3C" and spaces into "+".
        return super.postWebString(URL + "&method=UserSignup", "XMLInput=" + URLEncoder.encode(post, "UTF-8"));
    }

    @Override
    public String generateQuery() {
        StringBuilder query = new StringBuilder();

        query.append("<UserSignupRequest>");
        query.append(makeTag("RequesterID", getPartnerId()));
        // The requester is the partner id, and the contract is the fixed id for new sign-ups.
        query.append(makeTag("ContractID", EndiciaShipModule.NEW_SIGNUP_CONTRACT_ID));
        // The third argument passes each field's maximum length to makeTag: 50 for names, city and
        // company, 2 for the state and 5 for the ZIP code.
        query.append(makeTag("FirstName", contactAddress.getNameFirst(), 50));
        query.append(makeTag("LastName", contactAddress.getNameLast(), 50));
        query.append(makeTag("CompanyName", contactAddress.getCompany(), 50));
        query.append(makeTag("PhysicalAddress", contactAddress.getAddress1(), 100));
        query.append(makeTag("PhysicalCity", contactAddress.getCity(), 50));
        // The state is sent as its abbreviation, to fit the two-character limit.
        query.append(makeTag("PhysicalState", OrderAddressService.getStateAbbreviated(contactAddress), 2));
        // Only the five-digit ZIP is sent.
        query.append(makeTag("PhysicalZipCode", contactAddress.getZip5(), 5));
        query.append(makeTag("PhoneNumber", contactAddress.getPhone(), 20));
        query.append(makeTag("EmailAddress", contactAddress.getEmail(), 150));
        query.append(makeTag("WebPassword", securitySettings.webPassword));
        query.append(makeTag("PassPhrase", securitySettings.passPhrase));
        query.append(makeTag("ChallengeQuestion", securitySettings.challengeQuestion));
        query.append(makeTag("ChallengeAnswer", securitySettings.challengeAnswer));
        // The card tags are added only when payment settings were given.
        if (paymentSettings != null) {
            query.append(makeTag("CreditCardType", paymentSettings.creditCardType));
            query.append(makeTag("CreditCardNumber", paymentSettings.creditCardNumber));
            query.append(makeTag("CreditCardExpMonth", Integer.toString(paymentSettings.expirationMonth)));
            query.append(makeTag("CreditCardExpYear", Integer.toString(paymentSettings.expirationYear)));
        }
        query.append("</UserSignupRequest>");

        String finalQuery = query.toString();
        // The document is checked before it is returned, so malformed XML is never posted.
        if (!XMLUtility.isValidXml(finalQuery)) {
            // the query holds the pass phrase and card, so it is not logged
            log.error("Generated incorrect XML.");
            // AssertionError is an Error, so callers that catch Exception do not catch it.
            throw new AssertionError("Code generated malformed XML.");
        }
        return finalQuery;
    }
}
