/*
 * Base for transaction-number factories whose number ranges are checked out from a remote DUNS
 * service. The constructor asks the generator factory from the provider for a generator that uses
 * a DunsTransactionRangeVerifier. When that generator needs a new range, it calls
 * checkOutNewRange, which posts the URL-encoded identifier and reads back a low and a high bound.
 * getUniqueTrackingNumber asks the base class for the next number for a DUNS identifier and
 * formats it as text.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.transactions.NoTrackingNumberException;
import com.selsavio.cordage.transactions.TransactionNumberFactory;
import com.selsavio.cordage.transactions.TransactionNumberGeneratorFactoryProvider;
import com.selsavio.cordage.transactions.TransactionRangeVerifier;
import com.selsavio.cordage.util.SRange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;

public abstract class DunsTransactionNumberFactory extends TransactionNumberFactory {
    private static final String CHECKHOST = "http://www.shipper.example";
    private static final String CHECKURL = "/keys/dunstrack.php";
    
    public DunsTransactionNumberFactory() {
        super(TransactionNumberGeneratorFactoryProvider.getInstance().getTransactionNumberGeneratorFactory()
              .makeTransactionNumberGenerator(new DunsTransactionRangeVerifier()));
    }
    
    static class DunsTransactionRangeVerifier implements TransactionRangeVerifier {
        @Override
        @NotNull
        public SRange checkOutNewRange(String prefix, String identifier) throws NoTrackingNumberException, IOException {
            URL url;
            // Encoded as UTF-8 form data, so spaces or ampersands in the identifier survive in the
            // posted body.
            String data = URLEncoder.encode(identifier, "UTF-8");
            try {
                url = new URL(getCheckHost() + CHECKURL);
            } catch (MalformedURLException e) {
                // A malformed host setting surfaces as an unchecked exception rather than as an
                // IOException.
                throw new RuntimeException("URL handling problem.", e);
            }
            URLConnection urlC = url.openConnection();

            // Output must be enabled before connecting so that the body can be written, and
            // disabling caches makes each checkout reach the server.
            urlC.setDoOutput(true);
            urlC.setUseCaches(false);
            urlC.connect();
            PrintWriter out = new PrintWriter(urlC.getOutputStream());
            out.print("duns=" + data);
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlC.getInputStream()));
            try {
                // The reply carries the low bound on its first line and the high bound on its
                // second; a missing line reaches parseLong as null and throws
                // NumberFormatException.
                String lowLine = in.readLine();
                String highLine = in.readLine();
                long newLow = Long.parseLong(lowLine);
                long newHigh = Long.parseLong(highLine);
                // A low bound of -1 means the service rejected the DUNS number, whatever the high
                // line holds.
                if (newLow == -1L) {
                    throw new NoTrackingNumberException("Server reported an error for the given DUNS number.");
                }
                // The range is given by its low bound and the difference, so replies 1000 and 1500
                // give SRange(1000, 500).
                return new SRange(newLow, newHigh - newLow);
            } finally {
                in.close();
            }
        }
    }

    /**
     * @return scheme and host of the DUNS range service: the setting duns-service-url, if set
     */
    private static String getCheckHost() {
        String host = (String) Preferences.get(RegistryKey.DUNS_SERVICE_URL);
        // The cast assumes the stored preference is a String; any empty value selects the built-in
        // default host.
        return host.isEmpty() ? CHECKHOST : host;
    }

    /***************************************************************************
    *  Convenience methods. Subclasses may override.
    **************************************************************************/
    public synchronized String getUniqueTrackingNumber(String dunsNumber) throws NoTrackingNumberException {
        // Pads with leading zeros to at least eight digits, so 42 becomes 00000042, while longer
        // numbers stay whole; synchronized on this factory, so concurrent callers run one after
        // another.
        return String.format("%08d", getNewUnique("DUNS-", dunsNumber));
    }
}
