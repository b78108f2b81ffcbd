package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	/** Hex digest of 32 characters, the PasswordEncrypt.PWDLENGTH that the stored hashes are cut by. */
	public static String digest(String text) throws NoSuchAlgorithmException {
		byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// %032x keeps leading zeros that BigInteger drops. Signum 1 reads the bytes as a positive
		// number.
		return String.format("%032x", new BigInteger(1, bytes));
	}
}
