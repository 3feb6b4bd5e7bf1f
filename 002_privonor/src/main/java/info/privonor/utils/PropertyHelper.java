/*
 * Copies readable properties from one entity to another with commons-beanutils while keeping the
 * destination's own id. It then replaces every non-null List or Set property with a new empty
 * collection, so collections in the copy start out empty. Reflection errors are rethrown wrapped
 * in RuntimeException.
 */
package info.privonor.utils;

import info.privonor.hibernate.Entity;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 对于Hibernate实体的一些包装操作. 参见PropertyUtils.
 *
 */
public class PropertyHelper {

	public static void copySimpleProperties(Entity dest, Entity orig) {
        try {
            Long destId = dest.getId();
        	PropertyUtils.copyProperties(dest, orig);
            // 复制之后, dest的id可能会被替换为原始对象的id, 故需要还原
            dest.setId(destId);
            clearCollectionProperties(dest);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将集合类型的属性均重置为empty.
     * @throws IllegalAccessException 
     * @throws InvocationTargetException 
     * @throws NoSuchMethodException 
     */
    private static void clearCollectionProperties(Entity dest) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        PropertyDescriptor descriptors[] = PropertyUtils.getPropertyDescriptors(dest);
        for (int i = 0; i < descriptors.length; i++) {
            String name = descriptors[i].getName();
            // A null collection property matches neither instanceof test and stays null.
            if (PropertyUtils.getSimpleProperty(dest, name) instanceof List) {
                PropertyUtils.setSimpleProperty(dest, name, new ArrayList<Object>());
            } else if (PropertyUtils.getSimpleProperty(dest, name) instanceof Set) {
                PropertyUtils.setSimpleProperty(dest, name, new HashSet<Object>());
            }
        }
    }

}
