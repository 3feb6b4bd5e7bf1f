package mo.com.widebox.mdatt.entities;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * 職員的相片。<br/>
 * Shares its primary key with its staff: the id is copied from the staff on the first save, so a
 * photo is found by the staff id.
 */
@Entity(name = "t_StaffPhoto")
public class StaffPhoto implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Staff staff;
	private byte[] data;

	@Inject
	public StaffPhoto() {
	}

	public StaffPhoto(Long id) {
		this.id = id;
	}

	/**
	 * The foreign generator takes the id of the staff property, so the staff must be set before the
	 * photo is first saved.
	 */
	@Override
	@Id
	@GeneratedValue(generator = "staff_photo_generator")
	@GenericGenerator(name = "staff_photo_generator", strategy = "foreign", parameters = @Parameter(name = "property", value = "staff"))
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@OneToOne(fetch = FetchType.EAGER)
	@PrimaryKeyJoinColumn
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	/**
	 * The resized JPEG. A lob, so that the whole image fits in the column.
	 */
	@Lob
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
