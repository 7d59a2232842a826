package ch.hin.cs.server.service.certificate;

/**
 * Classifies the status of a certificate.
 */
public enum CertificateValidityStatus {

	/**
	 * Combines the restricted and inactive statuses; INVALID and NOT_VALID_YET have no constant of
	 * their own.
	 */
	VALID, WILL_EXPIRE,WILL_EXPIRE_SOON, EXPIRED, VALID_EXISTS, EXPIRED_EXISTS, USER_INACTIVE, HIN_CLIENT_INACTIVE;
}
