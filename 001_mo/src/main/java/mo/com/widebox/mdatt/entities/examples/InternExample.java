/*
 * Subclass of Intern with no fields of its own. It redeclares twenty-one getters, and each one is
 * a plain call to the matching parent getter, so any value read through it is exactly what Intern
 * holds.
 */
package mo.com.widebox.mdatt.entities.examples;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.entities.enums.AddrArea;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.IdType;
import mo.com.widebox.mdatt.entities.enums.InternStatus;
import mo.com.widebox.mdatt.entities.enums.MaritalStatus;

public class InternExample extends Intern {

	/**
	 * A fixed serialVersionUID of 1L; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String getInternNo() {
		return super.getInternNo();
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

	public InternStatus getInternStatus() {
		return super.getInternStatus();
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
	 * The six address-part getters from here through getUnit delegate like the rest and add no
	 * joining or formatting of the parts.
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
