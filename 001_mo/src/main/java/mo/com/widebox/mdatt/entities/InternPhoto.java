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
 * 實習生的相片。<br/>
 * Shares its primary key with its intern: the id is copied from the intern on the first save, so a
 * photo is found by the intern id.
 */
@Entity(name = "t_InternPhoto")
public class InternPhoto implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Intern intern;
	private byte[] data;

	@Inject
	public InternPhoto() {
	}

	public InternPhoto(Long id) {
		this.id = id;
	}

	/**
	 * The foreign generator takes the id of the intern property, so the intern must be set before
	 * the photo is first saved.
	 */
	@Override
	@Id
	@GeneratedValue(generator = "intern_photo_generator")
	@GenericGenerator(name = "intern_photo_generator", strategy = "foreign", parameters = @Parameter(name = "property", value = "intern"))
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@OneToOne(fetch = FetchType.EAGER)
	@PrimaryKeyJoinColumn
	public Intern getIntern() {
		return intern;
	}

	public void setIntern(Intern intern) {
		this.intern = intern;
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
