package unnamed;

import android.util.Base64;

import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.nio.charset.StandardCharsets;

public class CipherUtil {

	/** Password as sent to the server: encode, then digest. */
	public static String encrypt(String text) {
		return PasswordEncrypt.encrypt(text);
	}

	public static String encode(String text) {
		// UTF-8 bytes to Base64 without line breaks; for example, "abc" gives "YWJj".
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
