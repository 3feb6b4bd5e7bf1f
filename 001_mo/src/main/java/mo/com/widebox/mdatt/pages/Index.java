package mo.com.widebox.mdatt.pages;

/**
 * The root address: Home, which sends a visitor who is not logged in to Login.
 */
public class Index {

	public Object onActivate() {
		return Home.class;
	}
}
