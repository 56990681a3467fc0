/*
 * Administers password reset settings: one tenant-partition configuration object, the stored
 * security questions, and the CA certificate used for Active Directory LDAPS connections. The two
 * annotated methods carry the SYSTEM_CONFIGURATION permission check, while the other readers go
 * through the unannotated lookup. Saving copies submitted fields onto the stored object and then
 * synchronizes the question list. A certificate is uploaded in two steps: loadSecurityCertificate
 * stores it under a "temp_" name prefix, and saveSecurityCertificate removes that prefix only
 * after an SSL handshake with the server succeeds. validateConfigurationInformation can probe a
 * real LDAPS connection and reports failures as PasswordResetServiceException.
 */
package com.lorlarix.footprints.business.passwordreset;

import com.lorlarix.footprints.core.dataaccess.dao.PasswordResetQuestionDao;
import com.lorlarix.footprints.core.dataaccess.dao.PasswordResetRegisteredAccountDao;
import com.lorlarix.footprints.core.domain.ExternalSystemCertificate;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;
import com.lorlarix.footprints.core.domain.core.PasswordResetRegisteredAccount;
import com.lorlarix.footprints.core.externaldata.ExternalDataCertificateService;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.infrastructure.utility.net.CertificateManager;
import com.lorlarix.footprints.infrastructure.utility.net.LdapCertificateVerification;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionManager;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;
import com.lorlarix.footprints.infrastructure.utility.net.LdapSecurityType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("passwordResetAdministrationService")
public class DefaultPasswordResetAdministrationService implements PasswordResetAdministrationService {
	
	@Autowired
	private SystemConfigurableObjectService _configurableObjectService;
	@Autowired
	private PasswordResetQuestionDao _passwordResetQuestionDao;
	@Autowired
	private PasswordResetRegisteredAccountDao _passwordResetRegisteredAccountDao;
	@Autowired
	private LdapConnectionManager _ldapConnectionManager;
	@Autowired
	private ExternalDataCertificateService _externalDataCertificateService;
	
	
	@ValidatePermission(system=SystemPermission.SYSTEM_CONFIGURATION)
	public PasswordResetConfigurationInfo getPasswordResetConfigurationInfo() {
		return getPasswordResetConfigurationInfoUnprotected();
	}

	@ValidatePermission(system=SystemPermission.SYSTEM_CONFIGURATION)
	public void savePasswordResetConfiguration(PasswordResetConfigurationInfo sourceConfiguration, List<PasswordResetQuestion> questions) {
		Validate.notNull(sourceConfiguration);
		Validate.notNull(sourceConfiguration.isExternalPasswordResetEnabled());
		Validate.notNull(sourceConfiguration.isInternalPasswordResetEnabled());
		
		// Fields are merged onto the stored object rather than saving the submitted one, so any
		// field not copied below, such as the question count, keeps its stored value.
		PasswordResetConfigurationInfo targetConfiguration = getPasswordResetConfigurationInfo();
		targetConfiguration.setExternalPasswordResetEnabled(sourceConfiguration.isExternalPasswordResetEnabled());
		targetConfiguration.setInternalPasswordResetEnabled(sourceConfiguration.isInternalPasswordResetEnabled());
		targetConfiguration.setActiveDirectoryServer(sourceConfiguration.getActiveDirectoryServer());
		targetConfiguration.setActiveDirectoryPort(sourceConfiguration.getActiveDirectoryPort());
		targetConfiguration.setSearchBase(sourceConfiguration.getSearchBase());
		targetConfiguration.setDistinguishedName(sourceConfiguration.getDistinguishedName());
		targetConfiguration.setCaCertificateId(sourceConfiguration.getCaCertificateId());
		targetConfiguration.setPasswordPolicy(sourceConfiguration.getPasswordPolicy());
		targetConfiguration.setItemDefinitionId(sourceConfiguration.getItemDefinitionId());
		targetConfiguration.setAccountUnlockSuccessfulTemplateId(sourceConfiguration.getAccountUnlockSuccessfulTemplateId());
		targetConfiguration.setAccountUnlockUnsuccessfulTemplateId(sourceConfiguration.getAccountUnlockUnsuccessfulTemplateId());
		targetConfiguration.setPasswordResetSuccessfulTemplateId(sourceConfiguration.getPasswordResetSuccessfulTemplateId());
		targetConfiguration.setPasswordResetUnsuccessfulTemplateId(sourceConfiguration.getPasswordResetUnsuccessfulTemplateId());
		
		// A null or empty submitted password leaves the stored password unchanged, so a form may
		// omit it on later saves.
		String password = sourceConfiguration.getPassword();
		if (StringUtils.isNotEmpty(password)){
			targetConfiguration.setPassword(sourceConfiguration.getPassword());
		}
		
		// After the merge a password must exist, so a first-ever save without a password fails
		// here with a NullPointerException before anything is written.
		Validate.notNull(targetConfiguration.getPassword());
		// The configuration is saved before the questions are synchronized, and saveQuestions then
		// rejects a null list.
		_configurableObjectService.save(targetConfiguration);
		
		saveQuestions(questions);
	}
	
	/**
	 * Does nothing when external reset is disabled. Otherwise it requires the certificate, server,
	 * port, search base, distinguished name and policy to be non-null, and can optionally test a
	 * live connection. The password is not required here.
	 */
	public void validateConfigurationInformation(PasswordResetConfigurationInfo sourceConfiguration, boolean validateSecurityCertificate){
		if (!sourceConfiguration.isExternalPasswordResetEnabled()){
			return;
		}
		Validate.notNull(sourceConfiguration.getCaCertificateId());
		Validate.notNull(sourceConfiguration.getActiveDirectoryServer());
		Validate.notNull(sourceConfiguration.getActiveDirectoryPort());
		Validate.notNull(sourceConfiguration.getSearchBase());
		Validate.notNull(sourceConfiguration.getDistinguishedName());
		Validate.notNull(sourceConfiguration.getPasswordPolicy());
		
		if (validateSecurityCertificate){
			String connectionError = getCertificateValidationError(sourceConfiguration);
			// A non-null message means the connection probe failed, and the message is passed as
			// the error code's argument.
			if (connectionError != null){
				throw new PasswordResetServiceException(PasswordResetAdministrationServiceErrorCode.AD_CONNECTION_FAILED, new Object[]{connectionError});
			}
		}
	}
	
	/**
	 * Each of these readers loads the configuration again on every call, with no caching.
	 */
	public boolean isExternalPasswordResetEnabled(){
		return getPasswordResetConfigurationInfoUnprotected().isExternalPasswordResetEnabled();
	}
	
	@Override
	public boolean isInternalPasswordResetEnabled(){
		return getPasswordResetConfigurationInfoUnprotected().isInternalPasswordResetEnabled();
	}
	
	public String getPasswordPolicy(){
		return getPasswordResetConfigurationInfoUnprotected().getPasswordPolicy();
	}
	
	public Integer getQuestionCount(){
		return getPasswordResetConfigurationInfoUnprotected().getQuestionCount();
	}
	
	public List<PasswordResetQuestion> getQuestions() {
		return _passwordResetQuestionDao.findAll();
	}

	/**
	 * Offset and limit pass straight to the DAO for paging.
	 */
	public List<PasswordResetRegisteredAccount> getRegisteredUsers(int offset, int limit) {
		return _passwordResetRegisteredAccountDao.findAll(offset, limit);
	}
	
	public int countAllRegisteredUsers(){
		return _passwordResetRegisteredAccountDao.countRegisteredUsers();
	}
	
	/**
	 * Makes the stored questions match the submitted list. For example, with stored ids 1, 2 and 3
	 * and a submitted list of id 2 with new text plus one question with no id, question 2 is
	 * updated, the new one is added, and 1 and 3 are deleted. An empty list deletes every stored
	 * question.
	 */
	public void saveQuestions(List<PasswordResetQuestion> questions) {
		Validate.notNull(questions);
		List<PasswordResetQuestion> existingQuestions = getQuestions();
		Map<Long,PasswordResetQuestion> existingQuestionsById = new HashMap<Long,PasswordResetQuestion>();
		for (PasswordResetQuestion existingQuestion : existingQuestions) {
			existingQuestionsById.put(existingQuestion.getId(), existingQuestion);
		}
		for (PasswordResetQuestion question : questions) {
			Long questionId = question.getId();
			// A question with an id updates the stored question with that id, or is skipped if no
			// longer stored. A question without an id is added as new.
			if (questionId != null){
				PasswordResetQuestion storedQuestion = existingQuestionsById.get(questionId);
				if (storedQuestion != null){
					storedQuestion.setQuestion(question.getQuestion());
					_passwordResetQuestionDao.update(storedQuestion);
					// Removing the matched instance from the working list keeps it out of the
					// deletion pass below. A duplicate id in the submission updates the same
					// stored object again, and its removal is then a no-op.
					existingQuestions.remove(storedQuestion);
				}
			}
			else {
				_passwordResetQuestionDao.add(question);
			}
		}
		
		// Stored questions not present in the submitted list are deleted
		for (PasswordResetQuestion existingQuestion : existingQuestions) {
			_passwordResetQuestionDao.remove(existingQuestion);
		}
	}
	
	/**
	 * Returns null when the connection succeeds or when there is no certificate id, and returns an
	 * error message otherwise.
	 */
	private String getCertificateValidationError(PasswordResetConfigurationInfo passwordResetConfigurationInfo) {
		Validate.notNull(passwordResetConfigurationInfo);
		String connectionError = null;
		Long certificateId = passwordResetConfigurationInfo.getCaCertificateId();
		if (certificateId != null){
			LdapConnectionParameters ldapConnectionParameters = new LdapConnectionParameters();
			ldapConnectionParameters.setServerAddress(passwordResetConfigurationInfo.getActiveDirectoryServer());
			ldapConnectionParameters.setServerPort(passwordResetConfigurationInfo.getActiveDirectoryPort());
			ldapConnectionParameters.setBaseDn(passwordResetConfigurationInfo.getSearchBase());
			ldapConnectionParameters.setPassword(passwordResetConfigurationInfo.getPassword());
			ldapConnectionParameters.setContextFactory("com.sun.jndi.ldap.LdapCtxFactory");
			ldapConnectionParameters.setDistinguishedName(passwordResetConfigurationInfo.getDistinguishedName());
			// Uses LDAPS with required certificate verification against the stored certificate,
			// not one supplied with the connection.
			ldapConnectionParameters.setSecurityType(LdapSecurityType.LDAPS.getId());
			ldapConnectionParameters.setUseExistingCertificate(true);
			ldapConnectionParameters.setCertificateVerification(LdapCertificateVerification.REQUIRED.getId());
			ldapConnectionParameters.setSslVersion("");
			ldapConnectionParameters.setCertificate(certificateId);
			try {
				InputStream certificateInputStream = _externalDataCertificateService.getCertificateInputStreamById(certificateId);
				// The connection only serves as a probe and is closed immediately.
				LdapContext ldapContext = _ldapConnectionManager.connect(ldapConnectionParameters, certificateInputStream);
				_ldapConnectionManager.disconnect(ldapContext);
				
				// A connect call that returns null instead of throwing still counts as a failure,
				// with a fixed message.
				if (ldapContext == null){
					connectionError = "Could not establish LDAP connection with especified parameters.";
				}
			}
			catch (Throwable th){
				connectionError = StackUtils.getInnermostExceptionMessage(th);
			}
		}
		return connectionError;
	}
	
	/**
	 * Looks up the single password reset configuration owned by the tenant partition, with no
	 * permission check.
	 */
	private PasswordResetConfigurationInfo getPasswordResetConfigurationInfoUnprotected() {
		return _configurableObjectService
				.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.PASSWORD_RESET_CONFIGURATION,
						PasswordResetConfigurationInfo.class, OwnerId.TENANT_PARTITION.getId());
	}
	
	/**
	 * The certificate's name is changed only if the handshake succeeds, so a failed check leaves
	 * the "temp_" prefix in place.
	 */
	public void saveSecurityCertificate(String activeDirectoryServer, Long activeDirectoryPort,
			Long securityCertificateId) {
		try {
			ExternalSystemCertificate certificate = _externalDataCertificateService.findById(securityCertificateId);
			CertificateManager.certificateHandshake(activeDirectoryServer, activeDirectoryPort, "SSL", certificate.getAsInputStream(), false);
			String name = certificate.getName();
			// replace strips every occurrence of the prefix, for example "temp_ca.pem" becomes
			// "ca.pem".
			certificate.setName(name.replace("temp_", ""));
			_externalDataCertificateService.update(certificate);
		} catch (Throwable th){
			throw new PasswordResetServiceException(PasswordResetServiceErrorCode.CERTIFICATE_SAVE_FAILED, th);
		}
	}
	
	public ExternalSystemCertificate loadSecurityCertificate(MultipartFile file) {
    	// An empty upload stores nothing and returns null.
    	if (file.isEmpty()){
    		return null;
    	}
    	
    	ExternalSystemCertificate certificate = null;
    	try {
	        // The buffer is sized from the reported file size cast to int, and a single read call
	        // must fill it.
	        int expectedNumberOfBytes = (int) file.getSize();
	        byte[] bFile = new byte[expectedNumberOfBytes];
	        InputStream fileInputStream = file.getInputStream();
	        int bytesRead = fileInputStream.read(bFile);
	        fileInputStream.close();
	        // A short read fails. For example, a 2048-byte file whose read returns 1024 raises
	        // CERTIFICATE_LOAD_FAILED.
	        if (bytesRead != expectedNumberOfBytes){
	        	throw new PasswordResetServiceException(PasswordResetServiceErrorCode.CERTIFICATE_LOAD_FAILED);
	        }
	        certificate = new ExternalSystemCertificate();
	        // The "temp_" prefix marks the certificate as staged until saveSecurityCertificate
	        // verifies it.
	        certificate.setName("temp_"+file.getOriginalFilename());
	        certificate.setCertificate(bFile);
	        certificate = _externalDataCertificateService.add(certificate);
	        return certificate;
    	}
		catch (PasswordResetServiceException prex){
			throw prex;
		}
    	catch (Throwable th){
    		throw new PasswordResetServiceException(PasswordResetServiceErrorCode.CERTIFICATE_LOAD_FAILED, th);
    	}
	}
	
}
