/*
 * Builds a customer descriptor from the environment's franchise id and the current customer id,
 * then encrypts it with AES in CBC mode with PKCS7 padding. The ciphertext is available raw, as
 * Base64 text, or as URL-encoded Base64. Each accessor rebuilds the whole chain starting from
 * getInfo, so every call reads the customer id again and encrypts again.
 */
package com.selsavio.cordage.express1.ws;

import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.jetbrains.annotations.NotNull;

public class CustomerInfo {

	private Environment environment;

	public CustomerInfo(Environment environment) {
		this.environment = environment;
	}

	public String getInfo() {
		return pipelinedCustomerInfo();
	}

	public byte[] encoded() {
		return aesEncryptedInfo(getInfo());
	}

	/**
	 * URLEncoder escapes any '+', '/' or '=' in the Base64 text as %2B, %2F and %3D, so the text
	 * can sit in a query parameter.
	 */
	public String encodedBase64EncodedUrlEncoded() throws UnsupportedEncodingException {
		return URLEncoder.encode(encodedBase64Encoded(), "UTF-8");
	}

	@NotNull
	public String encodedBase64Encoded() {
		return Base64.base64Encode(encoded());
	}

	/**
	 * Any exception on the cipher path surfaces as an unchecked AssertionError with the original
	 * exception as its cause. This includes a certificate id shorter than 32 characters, which
	 * makes substring throw.
	 */
	private byte[] aesEncryptedInfo(String info) {
		try {
			return aesEncryptedInfoBCImpl(info);
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Unable to encrypt.");
			ae.initCause(e);
			throw ae;
		}
	}

	private byte[] aesEncryptedInfoBCImpl(String info)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException, InvalidCipherTextException {

		// AES/CBC/PKCS7 keyed with the first 32 characters of the certificate id
		String secretKey = environment.certificateId.substring(0, 32);
		// The key is the bytes of those 32 characters in the platform default charset, which gives
		// a 256-bit key when each character encodes to one byte. The IV is a fixed 16-character
		// string, one AES block long.
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new AESEngine()), new PKCS7Padding());
		cipher.init(true, new ParametersWithIV(
				new KeyParameter(secretKey.getBytes()), "IV_PLACEHOLDER16".getBytes()));

		byte[] inputData = info.getBytes("UTF-8");
		int outBlockSize = cipher.getOutputSize(inputData.length);
		byte[] outputData = new byte[outBlockSize];

		cipher.processBytes(inputData, 0, inputData.length, outputData, 0);
		cipher.doFinal(outputData, 0);

		// processBytes returns the bytes written for full blocks, and doFinal writes the padded
		// last block after them. For a 20-byte input that is 16 + 16 = 32 bytes, which equals
		// getOutputSize.
		int length1 = cipher.processBytes(inputData, 0, inputData.length, outputData, 0);
		int length2 = cipher.doFinal(outputData, length1);

		int actualLength = length1 + length2;
		byte[] result = new byte[actualLength];
		System.arraycopy(outputData, 0, result, 0, result.length);

		return result;
	}

	/**
	 * For franchise id "201" this yields "201|<customer id>|Account". The customer id is fetched
	 * from the key handler on every call.
	 */
	private String pipelinedCustomerInfo() {
		return environment.franchiseId + "|" +
				KeyHandlerProvider.getInstance().getKeyHandler().getCustomerId() + "|Account";
	}
}
