/*
 * Sends Endicia account-level requests: signup, pass phrase change, account status, challenge
 * question, suspended-account reset, void, postage purchase, SCAN form and rates. Each method
 * builds a request object, sends it, and reads the Status or ErrorMsg element from the XML reply.
 * Most methods log failures and turn them into EndiciaException or VoidException; getAccountStatus
 * instead reports failure inside the status it returns, and generateScanForm and getRates let
 * IOException and SAXException through unchanged. No per-call state is kept: credentials or the
 * account arrive as arguments, and callers reach the class through one shared instance.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaAccount;
import com.selsavio.cordage.endicia.EndiciaAccountStatus;
import com.selsavio.cordage.endicia.EndiciaException;
import com.selsavio.cordage.endicia.EndiciaShipModule;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.OrderAddress;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public class EndiciaServiceImpl {

	private static Logger log = Logger.getLogger(EndiciaServiceImpl.class);
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static EndiciaServiceImpl instance = null;

	public static EndiciaServiceImpl getInstance() {
		if (instance == null) instance = new EndiciaServiceImpl();
		return instance;
	}

	/**
	 * Online account user signup process.
	 *
	 * @param contactAddress contact address for the new account
	 * @param securitySettings security settings for the new account
	 * @param paymentSettings optional parameter set for payment for an account to add funds to.
	 * @param isTestEnvironment true if test environment, false if production environment
	 *
	 * @return confirmation number of the signup
	 */
	protected DBString signUp
			(OrderAddress contactAddress, EndiciaUserSignUpRequest.SecuritySettings securitySettings, EndiciaUserSignUpRequest.PaymentSettings paymentSettings, boolean isTestEnvironment)
			throws EndiciaException {
		try {
			// Builds and sends the signup request; the reply must have a UserSignupResponse root
			// and an empty ErrorMsg.
			EndiciaUserSignUpRequest req = new EndiciaUserSignUpRequest(contactAddress, securitySettings, paymentSettings, isTestEnvironment);
			XMLResponseDocument
					resp = req.send();

			try {
				// A reply with the wrong root is logged in full and reported as EndiciaException.
				resp.setRoot("UserSignupResponse");
			} catch (MissingRootException e) {
				log.error(resp.toString());
				throw new EndiciaException(e.getMessage());
			}

			DBString
					error = resp.getOne("ErrorMsg");
			if (!error.isEmpty()) {
				log.error(resp.toString());
				throw new EndiciaException(error.toString());
			}

			// Success returns the ConfirmationNumber element.
			return resp.getOne("ConfirmationNumber");
		}
		catch (EndiciaException e) {
			// An EndiciaException is logged and rethrown unchanged; any other exception is wrapped
			// with only its message, so its cause is not kept.
			log.error(e.getMessage(), e);
			throw e;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new EndiciaException(e.getMessage());
		}
	}

	// *************************** pass phrase change / verification ***************************

	/**
	 * Changes the account pass phrase.
	 */
	protected void changePassPhrase(String accountNumber, String passPhrase, String newPassPhrase, boolean isTestEnvironment) throws EndiciaException {
		try {
			// Success requires Status "0"; any other status text becomes an EndiciaException
			// carrying the reply's ErrorMessage.
			EndiciaPassPhraseRequest req = new EndiciaPassPhraseRequest(accountNumber, passPhrase, newPassPhrase, isTestEnvironment);

			XMLResponseDocument
					responseDoc = req.send();

			DBString
					status = responseDoc.getOne("ChangePassPhraseRequestResponse/Status");
			if(!("0".equals(status.toString(null)))) throw EndiciaException.create(
					status,
					responseDoc.getOne("ChangePassPhraseRequestResponse/ErrorMessage"),
					EndiciaShipModule.instance());
		}
		catch(EndiciaException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new EndiciaException(e.getMessage());
		}
	}

	// *************************** account status check ***************************

	@SuppressWarnings("ConstantConditions")
	protected EndiciaAccountStatus getAccountStatus(@SuppressWarnings("TypeMayBeWeakened") @NotNull ShipperAccount account) {
		// Credentials and environment come from the account and are sent with the status request.
		String
				accountNumber = account.getUsername()
				, passPhrase = account.getPassword()
		;
		boolean
			isTestEnvironment = account.isTestEnvironment()
		;

		try {
			EndiciaAccountStatusRequest req = new EndiciaAccountStatusRequest(accountNumber, passPhrase, isTestEnvironment);
			XMLResponseDocument
					responseDoc = req.send();
			DBString
					code = responseDoc.getOne("AccountStatusResponse/Status");
			// Status "0" with a PostageBalance gives a status with null code and message; without
			// a balance it gives code "0" with a retry message.
			if("0".equals(code.getString())) {
				String
					balanceStr = responseDoc.getOne("AccountStatusResponse/CertifiedIntermediary/PostageBalance").toString(null);
				if (balanceStr != null) return new EndiciaAccountStatus(null, null, balanceStr);
				return new EndiciaAccountStatus(code.getString(), "Verification failed, please try again.", balanceStr);
			}
			else {
				DBString
					error = responseDoc.getOne("AccountStatusResponse/ErrorMessage");
				// The EndiciaException is built only to format the error text; it is not thrown.
				return new EndiciaAccountStatus(code.getString(), EndiciaException.create(code, error, EndiciaShipModule.instance()).getMessage(), null);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any exception, including send failures, becomes a status with code "1" and the
			// exception's message instead of being thrown.
			return new EndiciaAccountStatus("1", e.getMessage(), null);
		}
	}

	// *************************** reset suspended accounts ***************************

	public String getResetAccountChallengeQuestion(@NotNull String accountNumber, @NotNull String email, boolean isTestEnvironment) throws EndiciaException {
		try {
			// Success requires Status "0"; the Question text is then returned for the caller to
			// present before resetSuspendedAccount.
			EndiciaChallengeQuestionRequest req = createEndiciaChallengeQuestionRequest(accountNumber, email, isTestEnvironment);
			XMLResponseDocument
					responseDoc = req.send();

			DBString
					status = responseDoc.getOne("ChallengeQuestionResponse/Status");
			if(!("0".equals(status.toString(null)))) throw EndiciaException.create(
					status,
					responseDoc.getOne("ChallengeQuestionResponse/ErrorMessage"),
					EndiciaShipModule.instance());

			return responseDoc.getOne("ChallengeQuestionResponse/Question").toString();
		}
		catch(EndiciaException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new EndiciaException(e.getMessage());
		}
	}

	/**
	 * Factory for the challenge request; getResetAccountChallengeQuestion always obtains its
	 * request through this method.
	 */
	public EndiciaChallengeQuestionRequest createEndiciaChallengeQuestionRequest(@NotNull String accountNumber, @NotNull String email, boolean isTestEnvironment) {
		return new EndiciaChallengeQuestionRequest(accountNumber, email, isTestEnvironment);
	}

	public boolean resetSuspendedAccount(@NotNull String accountNumber, @NotNull String answer, @NotNull String newPassPhrase, boolean isTestEnvironment) throws EndiciaException {
		//status 2010 is reported with its own message: Pass Phrase can be reset only for suspended accounts.
		try {
			EndiciaResetSuspendedAccountRequest req = createEndiciaResetSuspendedAccountRequest(accountNumber, answer, newPassPhrase, isTestEnvironment);
			XMLResponseDocument
					responseDoc = req.send()
			;

			DBString
					status = responseDoc.getOne("ResetSuspendedAccountRequestResponse/Status");
			// Status 2010 is tested before the general non-"0" check, so it gets the fixed message
			// instead of the reply's ErrorMessage.
			if ("2010".equals(status.toString(null))) throw EndiciaException.create(
					status,
					DBString.of("Pass Phrase can be reset only for suspended accounts."),
					EndiciaShipModule.instance());
			if(!("0".equals(status.toString(null)))) throw EndiciaException.create(
					status,
					responseDoc.getOne("ResetSuspendedAccountRequestResponse/ErrorMessage"),
					EndiciaShipModule.instance());

			// Failure always throws, so the result is only ever true.
			return true;
		}
		catch(EndiciaException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new EndiciaException(e.getMessage());
		}
	}

	/**
	 * Factory for the reset request; resetSuspendedAccount always obtains its request through this
	 * method.
	 */
	public EndiciaResetSuspendedAccountRequest createEndiciaResetSuspendedAccountRequest(@NotNull String accountNumber, @NotNull String answer, @NotNull String newPassPhrase, boolean isTestEnvironment) {
		return new EndiciaResetSuspendedAccountRequest(accountNumber, answer, newPassPhrase, isTestEnvironment);
	}

	// *************************** accounts operations ***************************

	@SuppressWarnings("TypeMayBeWeakened")
	protected XMLResponseDocument voidShipment(String trackNumber, ShipperAccount account, EndiciaService endiciaService)
			throws VoidException {
		try {
			// The reply is returned without any status check; a send failure is logged and wrapped
			// in VoidException.
			EndiciaVoidRequest req = new EndiciaVoidRequest(trackNumber, account, endiciaService);

			return req.send();
		} catch (Exception e) {
			log.error(e, e);
			throw new VoidException(e);
		}
	}

	/**
	 * Purchase postage for the account.
	 *
	 * @param amount Amount of funds to transfer to a business account.
	 *
	 * @return PurchasePostageResponse
	 *
	 * @throws com.selsavio.cordage.endicia.EndiciaException
	 */
	@NotNull
	public PurchasePostageResponse purchasePostage(DBMoney amount, ShipperPostageAccount account) throws EndiciaException {
		try {
			// A purchase the service rejects is not thrown; it comes back as an unsuccessful
			// response with its error message, and only exceptions become EndiciaException.
			EndiciaPostageRequest req = new EndiciaPostageRequest(amount, account);
			XMLResponseDocument
					responseDoc = req.send();

			EndiciaPurchasePostageResult result = new EndiciaPurchasePostageResult(responseDoc);
			return new PurchasePostageResponse(result.isSuccessful(), result.getPostageBalance().getString(), result.getErrorMessage().getString());

		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new EndiciaException(e.getMessage());
		}
	}


	protected XMLResponseDocument generateScanForm(String[] trackingNumbers, OrderAddress fromAddress, @NotNull EndiciaAccount account, EndiciaService endiciaService) throws IOException
			, SAXException
			, EndiciaException {
		// An empty SCANResponse/ErrorMsg counts as success and the raw reply is returned for
		// parsing; otherwise the reply is logged and its message thrown.
		EndiciaScanFormRequest req = new EndiciaScanFormRequest(trackingNumbers, fromAddress, account, endiciaService);
		XMLResponseDocument resp = req.send();
		DBString status = resp.getOne("SCANResponse/ErrorMsg");
		if (status.isEmpty()) {
			return resp;
		}
		else {
			log.error(resp.toString());
			throw new EndiciaException(resp.getOne("SCANResponse/ErrorMsg").toString());
		}
	}



	protected XMLResponseDocument getRates(OrderBox box, ShipperAccount account, OrderAddress effectiveFromAddress, OrderAddress shippingAddress) throws IOException, SAXException, EndiciaException {
		// A missing or non-"0" Status logs the reply and throws with its ErrorMessage; on success
		// the raw reply is returned for the caller to read rates from.
		EndiciaRatesRequest req = new EndiciaRatesRequest(box, account, effectiveFromAddress, shippingAddress);
		XMLResponseDocument
				responseDoc = req.send();

		DBString
				status = responseDoc.getOne("PostageRatesResponse/Status");
		if(status.isEmpty() || !status.toString().equals("0")) {
			log.error(responseDoc.toString());
			throw EndiciaException.create(
					status,
					responseDoc.getOne("PostageRatesResponse/ErrorMessage"),
					EndiciaShipModule.instance());
		}

		return responseDoc;
	}
}
