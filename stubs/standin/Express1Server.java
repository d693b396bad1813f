/*
 * Stand-in for Express 1's servers, not Express 1's code: what the in-process ports of the hand-written Express 1
 * clients answer from, written from the project's callers (express1.ws: Express1StampsWebserviceImpl,
 * Express1EndiciaService, CustomerService, InsuranceService). Express 1 runs two backends: a Stamps-style one
 * (SDCV32), answered by an instance of StampsServer, and an Endicia-style one (EwsLabelService), answered by an
 * instance of EndiciaHandler; each keeps its own accounts, balances and labels. Every answer is computed from the
 * request:
 * - customer credentials: the customer information is decrypted with the certificate of the API key's environment
 *   (AES-256-CBC, as the program encrypts it); its franchise (201 Stamps-style, 296 Endicia-style) picks the backend,
 *   where the customer gets an account with a generated pass phrase when first asked (payment is taken on Express 1's
 *   sign-up pages, never here); asking again gives the same credentials;
 * - insurance: a purchase needs an account of either backend with its pass phrase, a tracking number and a declared
 *   value; its premium is the rate per 100 USD for each started 100 USD; a record can be voided once, by its account.
 *   Purchases are declined unless a test sets acceptInsurance.
 */
package standin;

import com.selsavio.cordage.express1.ws.Environment;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Express1Server {

    /** The server the Express 1 ports answer from. */
    public static final Express1Server EXPRESS1 = new Express1Server();

    /** Insurance purchases are declined unless a test's own call sets this. */
    public static volatile boolean acceptInsurance = false;

    public final StampsServer stampsStyle = new StampsServer("Express 1");
    public final EndiciaHandler endiciaStyle = new EndiciaHandler();

    /** "franchise|customer" → account id. */
    private final Map<String, String> customers = new HashMap<>();
    /** Account id → pass phrase, of both backends. */
    private final Map<String, String> passPhrases = new HashMap<>();
    /** Record id → account id; voided records are removed. */
    private final Map<String, String> insurances = new HashMap<>();
    private long sequence;

    /**
     * A refusal: its message is the SOAP fault string.
     */
    public static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    /**
     * @return account id and pass phrase of the customer the information names
     */
    public synchronized String[] credentials(String apiKey, String info) throws Fault {
        Environment environment = environment(apiKey);
        String[] fields;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(environment.certificateId.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("IV_PLACEHOLDER16".getBytes(StandardCharsets.UTF_8)));
            fields = new String(cipher.doFinal(Base64.getDecoder().decode(info)), StandardCharsets.UTF_8).split("\\|");
        } catch (Exception e) {
            throw new Fault("The customer information can't be read: " + e.getMessage());
        }
        if (fields.length != 3 || !fields[0].equals(environment.franchiseId) || !"Account".equals(fields[2])) {
            throw new Fault("The customer information is not an account request of franchise " + environment.franchiseId + ".");
        }
        String accountId = customers.get(fields[0] + "|" + fields[1]);
        if (accountId == null) {
            accountId = String.valueOf(7100001 + customers.size());
            String passPhrase = "e1-" + UUID.randomUUID().toString().substring(0, 8);
            if (fields[0].equals("296")) {
                endiciaStyle.open(accountId, passPhrase);
            } else {
                stampsStyle.open(accountId, passPhrase);
            }
            customers.put(fields[0] + "|" + fields[1], accountId);
            passPhrases.put(accountId, passPhrase);
        }
        return new String[]{accountId, passPhrases.get(accountId)};
    }

    /**
     * Records an insured shipment.
     *
     * @return the record id and the response reason
     */
    public synchronized String[] purchaseInsurance(String apiKey, String accountId, String passPhrase, String trackingNumber,
                                                   BigDecimal declaredValue, BigDecimal ratePer100) throws Fault {
        authenticate(apiKey, accountId, passPhrase);
        if (trackingNumber == null || trackingNumber.trim().isEmpty()) {
            throw new Fault("The shipment needs its tracking number.");
        } else if (declaredValue == null || declaredValue.signum() <= 0) {
            throw new Fault("The declared value must be more than 0.");
        } else if (!acceptInsurance) {
            throw new Fault("The purchase of insurance for " + trackingNumber + " was declined.");
        }
        String id = String.format("E1-%06d", ++sequence);
        insurances.put(id, accountId);
        BigDecimal premium = ratePer100 == null ? BigDecimal.ZERO
                : ratePer100.multiply(new BigDecimal(declaredValue.divide(new BigDecimal(100), 0, BigDecimal.ROUND_UP).toBigInteger()));
        return new String[]{id, "Recorded " + trackingNumber + " for " + declaredValue + " USD, premium " + premium + " USD"};
    }

    public synchronized void voidInsurance(String apiKey, String accountId, String passPhrase, String recordId) throws Fault {
        authenticate(apiKey, accountId, passPhrase);
        if (!accountId.equals(insurances.get(recordId))) {
            throw new Fault("There is no insured shipment " + recordId + " of account " + accountId + " to void.");
        }
        insurances.remove(recordId);
    }

    private void authenticate(String apiKey, String accountId, String passPhrase) throws Fault {
        environment(apiKey);
        if (accountId == null || passPhrase == null || !passPhrase.equals(passPhrases.get(accountId))) {
            throw new Fault("Authentication failed. Invalid account ID or pass phrase.");
        }
    }

    private static Environment environment(String apiKey) throws Fault {
        for (Environment environment : Environment.values()) {
            if (environment.apiKey.equals(apiKey)) {
                return environment;
            }
        }
        throw new Fault("Invalid API key.");
    }
}
