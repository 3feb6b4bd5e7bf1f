/*
 * Mobile landing page with no logic; the other mobile pages redirect here.
 */
package mo.com.widebox.mdatt.pages.mobile;

public class MobileHome extends MobilePage {
}
