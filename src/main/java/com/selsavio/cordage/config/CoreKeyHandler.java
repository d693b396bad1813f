/*
 * Key and registration helper with two roles. It offers a reversible XOR byte transform, and it
 * sends key info sets to the key service. Most instance methods are defaults that return null,
 * false or -1.
 */
package com.selsavio.cordage.config;

import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.registration.KeyInfoSet;
import com.selsavio.cordage.registration.KeyInfoSetJsonSender;
import com.selsavio.cordage.registration.truekey.Key;
import com.selsavio.cordage.registration.truekey.TrueKeyService;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Core key and validation related utility
 **/
public class CoreKeyHandler {

	public static final String MAIL_INNOVATIONS_MODULE_NAME = "Mail Innovations Shipping Module V1";

	/**
	 * Use getKey() always
	 **/
	protected @NotNull Key key = Key.EMPTY_KEY;

	/**
	 * Returns -1 by default.
	 **/
	public int getCustomerId() {
		return -1;
	}

	public static final long encryptionKey = 6042203595267486720L;

	/**
	 * Pass 4 is run, then passes 3, 2, 1 and 0. Each pass is an XOR, and XOR passes can be applied
	 * in any order, so this undoes bogoEncrypt(byte[]), which runs passes 0 through 4.
	 */
	public static byte[] bogoDecrypt(byte[] in) {
		byte[] bd = bogoDecrypt(in, 4);
		for (int i = 0; i < 4; i++) {
			bd = bogoEncrypt(bd, 3 - i);
		}
		return bd;
	}

	public static byte[] bogoEncrypt(byte[] in) {
		byte[] be = bogoEncrypt(in, 0);
		for (int i = 0; i < 4; i++) {
			be = bogoEncrypt(be, 1 + i);
		}
		return be;
	}

	/**
	 * Each byte is XORed with one byte of the key after it is shifted right by pass. For bytes 0
	 * to 3 the byte is taken at bit offsets 0, 8, 16 and 24. The offset then resets to 0 and the
	 * key shifts right by one more bit, so byte 4 uses bits 1 to 8. The input is cloned, so the
	 * caller's array is left unchanged.
	 */
	public static byte[] bogoEncrypt(byte[] in, int pass) {
		in = in.clone();
		long keyCopy = encryptionKey;
		int keyBitPos = 0;
		keyCopy = (keyCopy >>> pass);
		for (int i = 0; i < in.length; i++) {
			byte eKey = (byte) ((keyCopy >> keyBitPos) & 0xFF);

			keyBitPos += 8;
			if (keyBitPos > 24) {
				keyBitPos = 0;
				keyCopy = (keyCopy >>> 1);
			}

			in[i] ^= eKey;
		}
		return in;
	}

	/**
	 * Works exactly like bogoEncrypt(byte[], int), so for the same pass either method reverses the
	 * other.
	 */
	public static byte[] bogoDecrypt(byte[] in, int pass) {
		in = in.clone();
		long keyCopy = encryptionKey;
		int keyBitPos = 0;
		keyCopy = (keyCopy >>> pass);
		for (int i = 0; i < in.length; i++) {
			byte eKey = (byte) ((keyCopy >> keyBitPos) & 0xFF);
			keyBitPos += 8;
			if (keyBitPos > 24) {
				keyBitPos = 0;
				keyCopy = (keyCopy >>> 1);
			}
			in[i] ^= eKey;
		}
		return in;
	}

	public static KeyInfoSet sendKeyInfoSet(String keyType, KeyInfoSet infoSet) throws IOException {
		return sendKeyInfoSet(keyType, KeyInfoSetJsonSender.makeJson(infoSet));
	}
	
	public static KeyInfoSet sendKeyInfoSet(String keyType, JSONObject infoSet) throws IOException {
		// The key string comes from the provider's shared key handler, not from this instance.
		KeyInfoSetJsonSender sender = new KeyInfoSetJsonSender(
				keyType,
				infoSet,
				KeyHandlerProvider.getInstance().getKeyHandler().key.key);
		return sender.postTo(TrueKeyService.getSendKeyInfoURL());
	}
	
	public @NotNull Key getKey() {
		return this.key;
	}
	
	public boolean isUpsLocked() {
		return false;
	}
	
	public @Nullable KeyInfoSet getKeyInfoSet(String shipModuleFieldName) {
		return null;
	}

	public boolean isModuleRestricted(@NotNull String moduleName) {
		return false;
	}
	
}
