/*
 * Sets a User-Agent header on a URL connection, built by XOR-ing the fixed passkey with the
 * repeating secret; encryptCall calls xor.
 */
package com.ibm.rcl.serverAdmin.util;

import java.net.URLConnection;

/**
 * @summary Utility to encrypt web ui client requests
 * 
 * 
 * 
 */

public class EncryptionUtils {

	private static String passkey = "rcladmin";
	private static String secret = "rlks";

	public static URLConnection encryptCall(URLConnection con) {
		con.setRequestProperty("User-Agent", new String(xor(passkey.getBytes(), secret.getBytes())));
		return con;
	}

	private static byte[] xor(byte[] input, byte[] secret) {
		byte[] output = new byte[input.length];
		if (secret.length == 0) {
			throw new IllegalArgumentException("empty security key");
		}
		int spos = 0;
		for (int pos = 0; pos < input.length; ++pos) {
			output[pos] = (byte) (input[pos] ^ secret[spos]);
			++spos;
			// Wrapping to zero repeats the key: the 8-byte passkey uses the 4-byte secret's bytes
			// 0-3 twice.
			if (spos >= secret.length) {
				spos = 0;
			}
		}
		return output;
	}

}
