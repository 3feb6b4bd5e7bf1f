/*
 * Marks every property listed in a Tapestry BeanModel as not sortable, one property at a time.
 */
package info.privonor.utils;

import java.util.List;

import org.apache.tapestry5.beaneditor.BeanModel;

public class TapestryHelper {

    /**
     * 不排序任何列.
     */
    public static void unSortAllColumns(BeanModel<?> model) {
      List<String> propertyNames = model.getPropertyNames();
      for (String propertyName : propertyNames) {
        model.get(propertyName).sortable(false);
      }
    }

}
