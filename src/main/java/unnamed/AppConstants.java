/*
 * Holds the product type codes and an encryption switch, read once from a boolean resource when
 * the class loads.
 */
package unnamed;

import com.renvevan.qfgj.R;

public class AppConstants {

    public static final String productTypes[] = {"stock", "spif", "au", "ag", "stf"};

    public static final boolean encryptEnabled = ResourceUtils.getBool(R.bool.isEncrypt);

}
