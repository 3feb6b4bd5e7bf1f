/*
 * Static helpers that reshape Hibernate Criteria for the DAOs and grid sources. They swap in
 * projections for distinct values and counts, clear earlier sort orders, and build a column list
 * that aliases each scalar property by its own name, so rows can be mapped back onto beans.
 */
package info.privonor.hibernate;

import info.privonor.hibernate.tapestry5.GenericDao;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.CriteriaImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

public class HibernateHelper {
	@SuppressWarnings("unchecked")
	public static List<String> getCompletions(GenericDao dao, String field, String partial) {
		// Yields each distinct value of field that contains partial anywhere, ignoring case,
		// sorted ascending; the unchecked cast assumes field is a String property.
		return (List<String>) dao.findByProjection(
				Order.asc(field),
				Projections.distinct(Projections.property(field)),
				Restrictions.ilike(field, partial, MatchMode.ANYWHERE));
	}
	
	public static Integer countDistinct(Criteria c, String propertyName) {
		// Overwrites any projection already on c, so c stays a count query afterwards.
		c.setProjection(Projections.countDistinct(propertyName));
		Number number = (Number) c.list().get(0);
		return (number == null) ? 0 : number.intValue();
	}

	/**
	 * Takes every order off c, e.g. those of a grid's earlier sort. Criteria has no public way to do
	 * this, so it goes through the session's CriteriaImpl.
	 */
	public static void removeOrders(Criteria c) {
		for (Iterator<?> it = ((CriteriaImpl) c).iterateOrderings(); it.hasNext();) {
			it.next();
			it.remove();
		}
	}

	public static Projection formProjection(ClassMetadata metadata, String alias) {
		// Alias "p" turns property name into "p.name"; a null alias leaves the name bare.
		String prefix = (alias == null) ? "" : alias + ".";
		
		String[] properties = metadata.getPropertyNames();
		Type[] propertyTypes = metadata.getPropertyTypes();
		ProjectionList list = Projections.projectionList();
		
		String idPropertyName = metadata.getIdentifierPropertyName();
		// getPropertyNames omits the identifier, so it is added first, aliased by its own name.
		list.add(Projections.property(prefix + idPropertyName), idPropertyName);

		for (int i = 0; i < properties.length; i++) {
			// Collections are skipped because they have no single column to project.
			if (!propertyTypes[i].isCollectionType()) {
				list.add(Projections.property(prefix + properties[i]), properties[i]);
			}
		}
		
		return list;
	}
}
