/*
 * Holds qualified XML names for the identity web service: the request and response elements of its
 * operations and its fault elements. All of them share one namespace URI. The class is marked as a
 * JAXB registry but declares no factory methods, so the names exist here only as private
 * constants.
 */
package ch.hin.cs.server.service.identity.messages;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class IdentityQNames {
	
	/**
	 * QName equality compares both the namespace URI and the local part, so each local name below
	 * takes effect exactly as spelled.
	 */
	private static final QName validateInitialRegistrationCredentialsWithIdentityUpgradeQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"validateInitialRegistrationCredentialsWithIdentityUpgrade");
	
	/**
	 * The local part is getIdHarnessCode, as written, and the response name further down uses the
	 * same spelling.
	 */
	private static final QName getIdHarnessCodeQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"getIdHarnessCode");
	
	/**
	 * Fault elements use capitalized exception names, while operation elements use lower camel
	 * case.
	 */
	private static final QName systemExceptionQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"SystemException");
	
	private static final QName applicationExceptionQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"ApplicationException");	
	
	private static final QName validationExceptionQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"ValidationException");
	
	private static final QName loginDataAlreadyUsedExceptionQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"LoginDataAlreadyUsedException");
	
	private static final QName getIdHarnessCodeResponseQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"getIdHarnessCodeResponse");

	private static final QName validateInitialRegistrationCredentialsQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"validateInitialRegistrationCredentials");
	
	private static final QName validateInitialRegistrationCredentialsWithIdentityUpgradeResponseQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"validateInitialRegistrationCredentialsWithIdentityUpgradeResponse");
	
	private static final QName loginDataExpiredExceptionQName = new QName(
			"http://identity.service.server.cs.hin.ch/", 
			"LoginDataExpiredException");
	
	private static final QName validateInitialRegistrationCredentialsResponseQName = new  QName(
			"http://identity.service.server.cs.hin.ch/", 
			"validateInitialRegistrationCredentialsResponse");	
			
}
