package unnamed;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

public class Encryptor {

	public static Encryptor getInstance(Context context) {
		// Each call returns a new, stateless instance.
		return new Encryptor();
	}

	/** 32 hex characters; BaseDao keys the user's data by them. */
	public String encrypt(String text) throws NoSuchAlgorithmException {
		return DigestUtil.digest(text);
	}
}
