package com.nd.rj.common.login;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.rj.common.util.ComfunHelp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** The sign-in library's helpers: password encryption and digest, toasts, read-only fields. */
public class NdLoginComFun {

	/**
	 * Encrypts the text with the RSA public key given as hex modulus and exponent: the UTF-8 bytes
	 * read as one unsigned number, raised to the exponent modulo the modulus, written as hex as long
	 * as the modulus. There is no random padding, so the same password always gives the same text.
	 */
	public static String RSAEncrypt(String plain, String modHex, String expHex) {
		BigInteger n = new BigInteger(modHex, 16);
		BigInteger m = new BigInteger(1, plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(m.modPow(new BigInteger(expHex, 16), n).toString(16));
		while (hex.length() < modHex.length())
			hex.insert(0, '0');
		return hex.toString();
	}

	public static String Md5Digest(String s) {
		return ComfunHelp.Md5Digest(s, false);
	}

	public static void ShowToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void SetEditTextEditable(EditText editText, boolean editable) {
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
	}
}
