/*
 * Reads, saves and deletes ExternalSystemCertificate rows through the generic DataAccessService.
 * The class-level @Transactional runs each public call in a Spring transaction.
 * getCertificateInputStreamById builds on findById and turns a missing row into an
 * ExternalDataServiceException with CERTIFICATE_LOAD_FAILED.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.ExternalSystemCertificate;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores the certificates of external systems (LDAPS, external password reset) in the
 * ExternalSystemCertificate table.
 */
@Service("externalDataCertificateService")
@Transactional
public class DefaultExternalDataCertificateService implements ExternalDataCertificateService {

	/**
	 * The named query run by findByName. It must declare a parameter called name, which is bound
	 * in findByName.
	 */
	public static final String FIND_BY_NAME = "ExternalSystemCertificate.findByName";

	@Autowired
	private DataAccessService _dataAccessService;

	@Override
	public List<ExternalSystemCertificate> findByName(String name) {
		// Created without a limit, so every certificate stored under the given name is returned,
		// not just the first.
		QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
		criteria.addQueryParameter("name", name);
		return _dataAccessService.executeNamedQuery(FIND_BY_NAME, criteria);
	}

	@Override
	public ExternalSystemCertificate findById(Long id) {
		return _dataAccessService.retrieve(ExternalSystemCertificate.class, id);
	}

	@Override
	public InputStream getCertificateInputStreamById(Long id) {
		ExternalSystemCertificate certificate = findById(id);
		if (certificate == null) {
			// A missing id is reported as a load failure instead of a NullPointerException from
			// the next line.
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.CERTIFICATE_LOAD_FAILED);
		}
		return certificate.getAsInputStream();
	}

	@Override
	public ExternalSystemCertificate add(ExternalSystemCertificate certificate) {
		Validate.notNull(certificate);
		// add and update make the same call, so both work for new and existing certificates. Both
		// return the reloaded instance, not the argument.
		return _dataAccessService.persistAndReload(certificate);
	}

	@Override
	public ExternalSystemCertificate update(ExternalSystemCertificate certificate) {
		Validate.notNull(certificate);
		return _dataAccessService.persistAndReload(certificate);
	}

	@Override
	public void delete(ExternalSystemCertificate certificate) {
		// A hard delete, so the row is removed rather than marked.
		_dataAccessService.hardDelete(certificate);
	}
}
