package unnamed;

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
				while ((len = fis.read(buf)) > 0) {
					// Each block is decoded alone with the default charset, so a multibyte
					// character split across blocks can garble.
					text = text + new String(buf, 0, len);
				}
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
