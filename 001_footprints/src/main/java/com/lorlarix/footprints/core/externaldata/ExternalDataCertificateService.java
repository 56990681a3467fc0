package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.ExternalSystemCertificate;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.io.InputStream;
import java.util.List;

/**
 * ExternalDataServiceException is named here as the default exception type by a fully qualified
 * class-name string, not a class literal. Renaming or moving that class is therefore not caught by
 * the compiler, and this string must be changed along with it.
 */
@DefaultServiceException("com.lorlarix.footprints.core.externaldata.ExternalDataServiceException")
public interface ExternalDataCertificateService extends ApplicationService {
	/**
	 * Finds ExternalSystemCertificates by name
	 * 
	 * @param name of the ExternalSystemCertificate
	 * @return a list containing all found ExternalSystemCertificates
	 */
	public List<ExternalSystemCertificate> findByName(String name);

	/**
	 * Finds an ExternalSystemCertificate by its identifier
	 * 
	 * @param id identifier of the Certificate
	 * @return an ExternalSystemCertificate or null if not found
	 */
	public ExternalSystemCertificate findById(Long id);

	/**
	 * Gets the Certificate InputStream by its identifier
	 * 
	 * @param id identifier of the Certificate
	 * @return the Certificate InputStream
	 */
	public InputStream getCertificateInputStreamById(Long id);

	/**
	 * Adds an ExternalSystemCertificate
	 * 
	 * @param certificate the ExternalSystemCertificate to add
	 * @return the ExternalSystemCertificate
	 */
	public ExternalSystemCertificate add(ExternalSystemCertificate certificate);

	/**
	 * Updates an ExternalSystemCertificate
	 * 
	 * @param certificate the ExternalSystemCertificate to update
	 * @return the ExternalSystemCertificate
	 */
	public ExternalSystemCertificate update(ExternalSystemCertificate certificate);

	/**
	 * Deletes an ExternalSystemCertificate
	 * 
	 * @param certificate the ExternalSystemCertificate to delete
	 */
	public void delete(ExternalSystemCertificate certificate);
}
