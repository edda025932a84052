/*
 * Hashes a string to a lowercase hex MD5 digest; any failure is logged through Logger and turned
 * into an empty string instead of being thrown.
 */
package com.drarotra.CoreFramework.Crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

public class CryptoUtilities
{
	/*
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of the given string, or "" when hashing fails
	 */
	public static String md5_string(String input)
	{
		try
		{
			// A null input also ends in the catch, because getBytes throws before any hashing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest)
			{
				// %02x gives two digits per byte, so 16 digest bytes make 32 characters; a
				// negative byte such as -1 still prints as ff.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch(Exception ex)
		{
			Logger.log_error("CryptoUtilities: md5_string: error hashing: " + ex.getMessage());
			return "";
		}
	}
}
