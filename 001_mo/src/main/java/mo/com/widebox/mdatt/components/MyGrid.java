package mo.com.widebox.mdatt.components;

import org.apache.tapestry5.corelib.components.Grid;

/**
 * The application's grid: Tapestry's Grid, whose sort model and current page the listings reach.
 */
public class MyGrid extends Grid {

}
