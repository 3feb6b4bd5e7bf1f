/*
 * Handles intern records and photos through the Dao. For a new intern, saveOrUpdateIntern sets
 * ACTIVE status and an initial password digest, then saves the intern so it gets an id. For every
 * intern it then tidies the name fields, builds the combined name fields and saves again. Photo
 * reads fall back to a bundled default image, and photo writes resize the upload before storing
 * it.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.PhotoResizeHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.entities.InternPhoto;
import mo.com.widebox.mdatt.entities.enums.InternStatus;
import mo.com.widebox.mdatt.entities.examples.InternExample;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.web.TimeSupport;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;

public class InternServiceImpl implements InternService {
    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private AppService appService;
    @Inject
    private PasswordService passwordService;
    @Inject
    private TimeSupport timeSupport;
    @Inject
    private BinaryService binaryService;

    @Override
    public List<Intern> listIntern(InternExample example) {
	return dao.list(Intern.class, example);
    }

    @Override
    public Intern findIntern(Long id) {
	return dao.findById(Intern.class, id);
    }

    @Override
    public void saveOrUpdateIntern(Intern intern) {
	// isAdd is fixed before the first save, because that save assigns an id and getId() would no
	// longer be null afterwards.
	boolean isAdd = intern.getId() == null;
	if (isAdd) {
	    intern.setInternStatus(InternStatus.ACTIVE);
	    String digest = passwordService.digest("123456");
	    intern.setDigest(digest);
	    // This early save gives the intern the id that createDailyAtt reads below.
	    dao.saveOrUpdate(intern);
	}
	intern.setChiLastName(StringHelper.trim(intern.getChiLastName()));
	intern.setChiFirstName(StringHelper.trim(intern.getChiFirstName()));
	intern.setEngLastName(StringHelper.trim(StringHelper.toUpperCase(intern
		.getEngLastName())));
	intern.setEngFirstName(StringHelper.trim(StringHelper
		.toUpperCase(intern.getEngFirstName())));
	// chiName joins last and first name with no separator, and engName puts one space between
	// them. internInfo is internNo, chiName and engName joined by single spaces. For example,
	// internNo N with English parts X and Y gives engName "X Y" and internInfo "N <chiName> X Y".
	intern.setChiName(new StringBuilder(String.valueOf(intern.getChiLastName()))
		.append(intern.getChiFirstName()).toString());
	intern.setEngName(new StringBuilder(String.valueOf(intern.getEngLastName()))
		.append(" ").append(intern.getEngFirstName()).toString());
	intern.setInternInfo(new StringBuilder(String.valueOf(intern.getInternNo())).append(" "   
		).append(intern.getChiName()).append(" ")
		.append(intern.getEngName()).toString());

	if (isAdd) {
	    createAnnualPolicyByIntern(intern);
	    createDailyAtt(intern.getId(),intern.getHireDate());
	}
	// This save stores the tidied and derived fields for both new and existing interns.
	dao.saveOrUpdate(intern);
    }

    private void createDailyAtt(Long internId,Date hireDate){
    	Date today = CalendarHelper.today();
	    Date end = CalendarHelper.increaseDays(today, 31);
	    // A hire date more than 31 days after today produces nothing. Otherwise the range runs
	    // from hireDate to today plus 31 days.
	    if(hireDate.after(end)){
	    	return;
	    }
	    Date[] dates = CalendarHelper.getDatesBetween(hireDate, end);
	    for(Date date:dates){
	    }
    }
    
    private void createAnnualPolicyByIntern(Intern intern) {
	int year = CalendarHelper.getYear(intern.getHireDate());
    }

    @Override
    public byte[] findInternPhotoBinary(Long id) {
	InternPhoto photo = dao.findById(InternPhoto.class, id);
	// When the stored photo has no data, the bundled default image is returned instead.
	return photo.getData() == null ? loadDefaultPhoto() : photo.getData();

    }

    private byte[] loadDefaultPhoto() {
	InputStream is = this.getClass()
		.getClassLoader()
		.getResourceAsStream(
			"mo/com/widebox/mdatt/services/resources/default_photo.jpg");

	return binaryService.readBinary(is);

    }

    @Override
    public void savePhoto(Long internId, byte[] data) {
        // The photo is looked up using the intern id as the photo's own id. A photo with a null id
        // is new, so it is linked to the intern before it is saved.
        byte[] resized = PhotoResizeHelper.resize(new ByteArrayInputStream(data));
        InternPhoto photo = findPhoto(internId);
        if (photo.getId() == null) {
            Intern intern = dao.findById(Intern.class, internId);
            photo.setIntern(intern);
        }
        photo.setData(resized);
        dao.saveOrUpdate(photo);
    }

    @Override
    public InternPhoto findPhoto(Long id) {
	return dao.findById(InternPhoto.class, id);
    }

}
