/*
 * Declares intern operations: list by an example object, find and save an intern, and read or
 * store photos, either as an InternPhoto or as raw image bytes.
 */
package mo.com.widebox.mdatt.services;

import java.util.List;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.entities.InternPhoto;
import mo.com.widebox.mdatt.entities.examples.InternExample;

public interface InternService {

	List<Intern> listIntern(InternExample example);

	Intern findIntern(Long id);

	void saveOrUpdateIntern(Intern internExample);

	byte[] findInternPhotoBinary(Long id);

	void savePhoto(Long internId, byte[] data);

	InternPhoto findPhoto(Long id);

	
}
