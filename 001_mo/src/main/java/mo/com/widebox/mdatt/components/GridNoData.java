/*
 * An empty component class with no fields, parameters or event handlers.
 */
package mo.com.widebox.mdatt.components;

public class GridNoData {

}
