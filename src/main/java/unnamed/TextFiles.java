package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class TextFiles {
	public static String readText(String path, String name) {
		String text = "";
		try {
			// path and name are joined directly, so path must end with a separator.
			File f = new File(path + name);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				byte[] buf = new byte[1024];
				int len = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = fis.read(buf)) > 0) {
					// Blocks are collected first and decoded once with the default charset,
					// so a multibyte character split across blocks stays whole.
					bos.write(buf, 0, len);
				}
				text = new String(bos.toByteArray());
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
