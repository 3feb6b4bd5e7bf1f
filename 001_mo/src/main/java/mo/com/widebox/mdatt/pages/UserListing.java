/*
 * Lists every admin account and deletes them one at a time. beginRender fills rows before the
 * template renders, and setupGrid and getRowCount read it. When the user has chosen no sort, the
 * grid sorts by username.
 */
package mo.com.widebox.mdatt.pages;

import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.User;
import mo.com.widebox.mdatt.services.UserService;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Lists the admin accounts, with links to UserDetails and ResetPassword.
 */
public class UserListing extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;
	@Inject
	private UserService userService;

	@Property
	private User row;
	@Property
	private List<User> rows;

	/**
	 * Valid only after beginRender has filled rows.
	 */
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public void beginRender() {
		super.beginRender();
		rows = userService.listUser();
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// The default sort is set only when there are rows and no sort is active, so a sort the
		// user picked is kept.
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("username");
		}
	}

	/**
	 * A failed delete shows an error and keeps the account.
	 */
	@CommitAfter
	public void onActionFromDelete(Long id) {
		// The account is loaded before the delete, so the log keeps its content.
		User user = userService.findUser(id);
		if (!userService.deleteUser(id)) {
			alertManager.error(messages.get("delete-failure"));
			return;
		}
		log(getClass().getSimpleName(), "刪除用戶", toJson(user));
	}
}
