/*
 * Declares operations over two kinds of user-right records, UserRight and SpecialUserRight, plus a
 * date-based lookup returning a BasicUserRight and a check to run before deleting a UserRight.
 */
package mo.com.widebox.mdatt.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.BasicUserRight;
import mo.com.widebox.mdatt.entities.SpecialUserRight;
import mo.com.widebox.mdatt.entities.UserRight;

import org.hibernate.criterion.Criterion;

public interface UserRightService {

	void creatUserRight();

	List<UserRight> listUserRight(List<Criterion> crits);

	UserRight findUserRight(Long id);

	void saveOrUpdateUserRight(UserRight userRight);

	BasicUserRight findUserRight(Long id, Date date);

	SpecialUserRight findSpecialUserRight(Long id);

	void saveOrUpdateSpecialUserRight(SpecialUserRight specialUserRight);

	void deleteUserRight(UserRight ur);

	void deleteSpecialUserRight(Long id);

	boolean canDeleteUserRight(UserRight ur);

}
