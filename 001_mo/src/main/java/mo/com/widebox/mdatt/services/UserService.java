/*
 * Declares user persistence operations: save, lookup by id or by username and digest, listing,
 * deletion, a duplicate-username check and password reset.
 */
package mo.com.widebox.mdatt.services;

import java.util.List;

import mo.com.widebox.mdatt.entities.User;

public interface UserService {

	void saveOrUpdate(User user);

	User findUser(Long id);

	List<User> listUser();

	boolean deleteUser(Long userId);

	User findUserByUsernameAndDigest(String username, String digest);

	boolean isUsernameRepetead(User user);

	void resetPassword(Long userId, String digest);

}
