/*
 * Sends UPS account registration and account-management calls and turns each reply into a
 * RegisterResult. Both public methods take the zip and country ISO identifier from the account
 * address and build a request. They copy the service's test flag onto it, send it, and pass it to
 * one shared helper. That helper either throws with the collected error text or reports the
 * registered and authenticated flags plus the status description, which is then logged to the
 * "trace" logger. ManageAccountRequest goes through the same helper, so the helper's
 * RegisterRequest accessors serve both calls.
 */
package com.selsavio.cordage.upsonline.ws.registration;

import com.selsavio.cordage.registration.accounts.AccountAddress;
import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.UPSException;
import com.selsavio.cordage.upsonline.ws.UPSCredentials;
import com.selsavio.orders.OrderAddressService;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RegistrationService
{
    private final UPSCredentials credentials;
    /**
     * The initializer never takes effect because the only constructor overwrites this field.
     */
    private boolean isTestEnvironment = false;

    /**
     * Holds the outcome of a registration or management call; equality is by value over all three
     * fields.
     */
    public static class RegisterResult
    {
        public boolean registered = false;
        public boolean authenticated = false;
        public String message;

        public RegisterResult(boolean registered, boolean authenticated, String message)
        {
            this.registered = registered;
            this.authenticated = authenticated;
            this.message = message;
        }

        @Override
        public boolean equals(@Nullable Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RegisterResult that = (RegisterResult) o;

            // A null message equals only another null message, so results are compared without a
            // NullPointerException.
            return authenticated == that.authenticated &&
                    registered == that.registered &&
                    (message != null ? message.equals(that.message) : that.message == null);
        }

        @Override
        public int hashCode()
        {
            // A constant hash keeps the equals/hashCode contract, because equal results always get
            // equal hashes.
            return 0;
        }

        @Override
        public String toString()
        {
            return "[registered: " + registered + "; authenticated: " + authenticated + "; message: " + message + "]";
        }
    }

    private static final Logger trace = Logger.getLogger("trace");

    /**
     * These credentials are used only by registerAccount; manageAccount takes the caller's
     * credentials instead.
     */
    public RegistrationService(UPSCredentials credentials, boolean isTestEnvironment) {
        this.credentials = credentials;
        this.isTestEnvironment = isTestEnvironment;
    }

    public RegisterResult registerAccount(UPSAccount.UPSAccountAddress customerAddress, AccountAddress accountAddress,
                                    String accountNumber, String customerUsername, String customerPassword, UPSAccount.InvoiceData invoiceData) throws UPSException
    {
        RegisterRequest r = new RegisterRequest(credentials, customerAddress, customerUsername, customerPassword,
                accountNumber, accountAddress.getZip().toString(), OrderAddressService.getCountry(accountAddress).getIsoIdentifier(),
                null, invoiceData);
        // The flag is set before send() so the request goes out with this service's environment
        // setting.
        r.isTestEnvironment = isTestEnvironment;
        r.send();

        // This throws UPSException instead of returning when the reply carried error descriptions.
        RegisterResult result = createRegisterResultForResponse(r);
        trace.info("Response: " + result);
        return result;
    }

    public RegisterResult manageAccount(AccountAddress accountAddress, String accountNumber, UPSCredentials userCredentials, UPSAccount.InvoiceData invoiceData) throws UPSException
    {
        // This uses the userCredentials argument, not the service's own credentials field.
        ManageAccountRequest r = new ManageAccountRequest(userCredentials, accountNumber, accountAddress.getZip().toString(),
                OrderAddressService.getCountry(accountAddress).getIsoIdentifier(), invoiceData);
        r.isTestEnvironment = isTestEnvironment;
        r.send();

        RegisterResult result = createRegisterResultForResponse(r);
        trace.info("Response: " + result);
        return result;
    }


    /**
     * Must be called after send(), because it reads the errors and status that the sent request
     * collected.
     */
    private RegisterResult createRegisterResultForResponse(RegisterRequest r) throws UPSException {
        StringBuilder errorMessage = new StringBuilder();
        for (RegisterRequest.ErrorDetail errorDetail : r.errors) {
            // Descriptions are joined with no separator, so errors "A" and "B" become the message
            // "AB".
            errorMessage.append(errorDetail.primaryErrorDescription);
        }

        // The check is on text length, not on the error count, so errors whose descriptions are
        // all empty do not throw.
        if (errorMessage.length() > 0) {
            throw new UPSException(errorMessage.toString());
        }

        return new RegisterResult(r.isAccountRegistered(), r.isAccountAuthenticated(), r.getShipperAccountStatusDescription());
    }
}
