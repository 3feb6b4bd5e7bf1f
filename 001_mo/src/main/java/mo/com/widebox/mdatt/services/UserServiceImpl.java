/*
 * Wraps the Dao for the User entity: find, list, save and delete. It also checks a username and
 * digest pair and whether a username is taken. Password reset writes only the digest.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.User;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class UserServiceImpl implements UserService {
	@Inject
	private Dao dao;

	@Override
	public void saveOrUpdate(User user) {
		dao.saveOrUpdate(user);
	}

	@Override
	public User findUser(Long id) {
		return dao.findById(User.class, id);
	}

	@Override
	public List<User> listUser() {
		return dao.list(User.class);
	}

	@Override
	public boolean deleteUser(Long userId) {
		return dao.delete(User.class, userId);
	}

	/**
	 * Gives a new User with a null id when no user matches.
	 */
	@Override
	public User findUserByUsernameAndDigest(String username, String digest) {
		return dao.findOne(User.class, Arrays.asList(Restrictions.eq("username", username),
				Restrictions.eq("digest", digest)));
	}

	@Override
	public boolean isUsernameRepetead(User user) {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("username", user.getUsername()));
		if (user.getId() != null) {
			// An existing user is excluded from the count, so saving it with an unchanged username
			// is not a repeat. A new user, whose id is null, is checked against all users.
			crits.add(Restrictions.ne("id", user.getId()));
		}
		return dao.count(User.class, crits) > 0;
	}

	@Override
	public void resetPassword(Long userId, String digest) {
		User user = findUser(userId);
		// Only a stored user is updated. A result with a null id is skipped, and nothing is saved.
		if (user.getId() != null) {
			user.setDigest(digest);
			dao.saveOrUpdate(user);
		}
	}

}
