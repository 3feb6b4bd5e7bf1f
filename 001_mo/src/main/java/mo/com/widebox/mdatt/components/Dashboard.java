/*
 * An empty component with no members of its own; it only inherits from BaseComponent.
 */
package mo.com.widebox.mdatt.components;

public class Dashboard extends BaseComponent{

}
