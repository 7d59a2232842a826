package ch.hin.cs.server.service.certificate;

import ch.hin.common.exception.InvalidStateException;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateService;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateStatus;

/**
 * Classifies certificates validity status by encapsulating the differences in implementation between {@link CertificateService} and {@link RestrictedCertificateService}
 * service.
 */
public class CertificateValidityChecker {

	private CertificateService statusProvider;
	private RestrictedCertificateService restrictedCertificateService;
	
	/**
	 * Creates a certificate validity checker which uses the passed objects to query for validity.
	 * 
	 * @param statusProvider  queried when the restricted certificate service reports no valid status.
	 * @param restrictedCertificateService first entry point determining the validity of a certificate.
	 */
	public CertificateValidityChecker(CertificateService statusProvider, RestrictedCertificateService restrictedCertificateService) {
		this.statusProvider = statusProvider;
		this.restrictedCertificateService = restrictedCertificateService;
	}

	/**
	 * Returns the current certificate status.
	 * 
	 * @param name hinid
	 * @param secret password or init password
	 * @return {@link CertificateValidityStatus}
	 * @throws SystemException system exception occurred
	 * @throws ApplicationException application exception occurred
	 */
	public CertificateValidityStatus getCertificateValidity(String name, String secret) {
		// The restricted certificate service is asked first. The status provider is called only
		// when that service reports INVALID or nothing.
		RestrictedCertificateStatus status = toValidityStatus(this.restrictedCertificateService.getCertificateValidityStatus());

		// Null and INVALID both leave here, so mapValidityStatus never receives either.
		if (isInvalid(status))
			return mapInactiveStatus(this.statusProvider.getInactiveCertificateStatus2(name, secret));
		
		return mapValidityStatus(status);
	}

	/**
	 * Returns the current certificate status of an inactive certificate.
	 * 
	 * @param name hinid
	 * @param secret password or init password
	 * @param clientCertificateFilename location of certificate
	 * @return {@link CertificateValidityStatus}
	 * @throws SystemException system exception occurred
	 * @throws ApplicationException application exception occurred
	 */
	public CertificateValidityStatus getCertificateValidityForInactive(String name, String secret, String clientCertificateFilename) {
		RestrictedCertificateStatus status = null;
		
		// in this case we must identify the client by his/her certificate
		status = toValidityStatus(this.restrictedCertificateService.authenticate(clientCertificateFilename));

		// Unlike getCertificateValidity, the certificate file name also goes to the provider,
		// which authenticates with the secret.
		if (isInvalid(status))
			return mapInactiveStatus(this.statusProvider.authenticateInactiveCertificate2(name, secret, clientCertificateFilename));
		
		return mapValidityStatus(status);
	}
	
	private RestrictedCertificateStatus toValidityStatus(RestrictedCertificateStatus restrictedStatus) {
		// Converts by constant name; a null status stays null.
		if (restrictedStatus != null)
			return RestrictedCertificateStatus.valueOf(restrictedStatus.name());
		return null;
	}
	
	private boolean isInvalid(RestrictedCertificateStatus status) {
		// we don't differentiate between invalid or not existing 
		// certificate (it is the same problem for the user, a certificate must be getting/activated after all)
		return status == null || status == RestrictedCertificateStatus.INVALID;
	}

	/*
	 * Mapping between certificate status types.
	 */

	private CertificateValidityStatus mapValidityStatus(RestrictedCertificateStatus status) {
		// Any RestrictedCertificateStatus constant not listed here reaches the default and throws.
		switch (status) {
		case VALID:
			return CertificateValidityStatus.VALID;
		case WILL_EXPIRE:
			return CertificateValidityStatus.WILL_EXPIRE;
		case WILL_EXPIRE_SOON:
			return CertificateValidityStatus.WILL_EXPIRE_SOON;
		case EXPIRED:
			return CertificateValidityStatus.EXPIRED;
		case USER_INACTIVE:
			return CertificateValidityStatus.USER_INACTIVE;
		case HIN_CLIENT_INACTIVE:
			return CertificateValidityStatus.HIN_CLIENT_INACTIVE;
		default:
			throw new InvalidStateException("Unhandled CertificateValidityStatus " + status);
		}	
	}

	private CertificateValidityStatus mapInactiveStatus(CertificateState status) {
		// A null status throws NullPointerException at the switch. NOT_VALID_YET is reported as
		// VALID, and unlisted constants throw.
		switch (status) {
		case EXPIRED:
			return CertificateValidityStatus.EXPIRED;
		case VALID_EXISTS:
			return CertificateValidityStatus.VALID_EXISTS;
		case EXPIRED_EXISTS:
			return CertificateValidityStatus.EXPIRED_EXISTS;
		case USER_INACTIVE:
			return CertificateValidityStatus.USER_INACTIVE;
		case HIN_CLIENT_INACTIVE:
			return CertificateValidityStatus.HIN_CLIENT_INACTIVE;
		case NOT_VALID_YET:
			return CertificateValidityStatus.VALID;
		default:
			throw new InvalidStateException("Unhandled InactiveCertificateStatus " + status);
		}	
	}
	


}
