/*
 * Subclass of Staff with no fields of its own. It redeclares twenty-two getters, and each one
 * calls the matching parent getter directly, so any value read through it matches what Staff
 * holds.
 */
package mo.com.widebox.mdatt.entities.examples;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AccountStatus;
import mo.com.widebox.mdatt.entities.enums.AddrArea;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.IdType;
import mo.com.widebox.mdatt.entities.enums.MaritalStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;

public class StaffExample extends Staff {

	/**
	 * A fixed serialVersionUID of 1L; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String getStaffNo() {
		return super.getStaffNo();
	}

	public String getChiLastName() {
		return super.getChiLastName();
	}

	public String getChiFirstName() {
		return super.getChiFirstName();
	}

	public Gender getGender() {
		return super.getGender();
	}

	/**
	 * Returns the AccountStatus, which is a separate value from the StaffStatus that
	 * getStaffStatus returns below.
	 */
	public AccountStatus getStatus() {
		return super.getStatus();
	}

	public StaffStatus getStaffStatus() {
		return super.getStaffStatus();
	}

	public String getEmail() {
		return super.getEmail();
	}

	public String getIdNo() {
		return super.getIdNo();
	}

	public AddrArea getAddrArea() {
		return super.getAddrArea();
	}

	/**
	 * The six address-part getters from here through getUnit delegate unchanged, so no combined
	 * address is built here.
	 */
	public String getStreet() {
		return super.getStreet();
	}

	public String getStreetNo() {
		return super.getStreetNo();
	}

	public String getBuilding() {
		return super.getBuilding();
	}

	public String getBlock() {
		return super.getBlock();
	}

	public String getFloor() {
		return super.getFloor();
	}

	public String getUnit() {
		return super.getUnit();
	}

	public Date getHireDate() {
		return super.getHireDate();
	}

	public String getMobile() {
		return super.getMobile();
	}

	public MaritalStatus getMaritalStatus() {
		return super.getMaritalStatus();
	}

	public String getEngLastName() {
		return super.getEngLastName();
	}

	public String getEngFirstName() {
		return super.getEngFirstName();
	}

	public IdType getIdType() {
		return super.getIdType();
	}

	public Date getBirthdate() {
		return super.getBirthdate();
	}

}
