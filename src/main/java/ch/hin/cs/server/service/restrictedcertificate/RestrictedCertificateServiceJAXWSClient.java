/*
 * Declares the service endpoint interface that JAX-WS turns into a proxy, obtained through
 * RestrictedCertificateWsService.getRestrictedCertificateServicePort. With no @SOAPBinding, each
 * operation uses the default document/literal wrapped style. The request and response wrapper
 * annotations name the bean classes and element names for each operation. @Action fixes the
 * WS-Addressing URIs for the input, the output and each declared fault. @WebParam and @WebResult
 * place child elements in the empty namespace. The checked faults ApplicationFault and SystemFault
 * are what RestrictedCertificateServiceClient catches and translates.
 */
package ch.hin.cs.server.service.restrictedcertificate;

import ch.hin.cs.server.service.restrictedcertificate.types.CertificateValidityStatus;
import ch.hin.cs.server.service.restrictedcertificate.types.ObjectFactory;
import ch.hin.cs.server.service.restrictedcertificate.types.RenewReason;
import ch.hin.cs.server.service.restrictedcertificate.operations.ServiceQNames;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(
		targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", 
		name="RestrictedCertificateServiceWS")
@XmlSeeAlso({ServiceQNames.class, ObjectFactory.class})
public interface RestrictedCertificateServiceJAXWSClient {

	// Sends one string as element arg0 and returns the wire status enum. Action URIs follow the
	// pattern namespace, port type name, operation name, then Request or Response, and faults sit
	// under /Fault/ with the fault name. Only SystemFault is declared.
	@RequestWrapper(
			localName = "authenticate",
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/",
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.Authenticate")
	@ResponseWrapper(
			localName = "authenticateResponse", 
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", 
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.AuthenticateResponse")
	@WebMethod
	@Action(	
			input="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/authenticateRequest", 
			output="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/authenticateResponse", 
			fault = {@FaultAction(className = SystemFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/authenticate/Fault/SystemException")}
	)	
	@WebResult(targetNamespace = "")
	CertificateValidityStatus authenticate(
			@WebParam(name = "arg0", targetNamespace = "")
			String arg0) throws SystemFault;

    
	// Takes no arguments, so the request wrapper carries no child elements. Like authenticate, it
	// declares only SystemFault.
	@RequestWrapper(
			localName = "getCertificateValidityStatus",
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/",
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.GetCertificateValidityStatus")
	@ResponseWrapper(
			localName = "getCertificateValidityStatusResponse", 
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", 
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.GetCertificateValidityStatusResponse")
	@WebMethod
	@Action(	
			input="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/getCertificateValidityStatusRequest", 
			output="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/getCertificateValidityStatusResponse", 
			fault = {@FaultAction(className = SystemFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/getCertificateValidityStatus/Fault/SystemException")}
	)	
	@WebResult(targetNamespace = "")
	CertificateValidityStatus getCertificateValidityStatus() throws SystemFault;

	
	// JAXB maps byte[] to base64Binary, so the certificate data travels base64-encoded inside the
	// SOAP body in both directions. Both fault types are declared, each with its own action URI.
	@RequestWrapper(
			localName = "createCertificate",
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/",
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.CreateCertificate")
	@ResponseWrapper(
			localName = "createCertificateResponse", 
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", 
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.CreateCertificateResponse")
	@WebMethod
	@Action(	
			input="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/createCertificateRequest", 
			output="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/createCertificateResponse", 
			fault = {
					@FaultAction(className = ApplicationFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/createCertificate/Fault/ApplicationException"),
					@FaultAction(className = SystemFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/createCertificate/Fault/SystemException")
					}
	)	
	@WebResult(targetNamespace = "")
	byte[] createCertificate(
			@WebParam(name = "arg0", targetNamespace = "")
			byte[] arg0) throws ApplicationFault, SystemFault;

	
	// Although it returns void, it has a response wrapper and no @Oneway, so the call waits for a
	// response and can receive a fault. arg1 is the wire RenewReason enum, which the client fills
	// by name from a RevocationReason.
	@RequestWrapper(
			localName = "activateClientCertificate",
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/",
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.ActivateClientCertificate")
	@ResponseWrapper(
			localName = "activateClientCertificateResponse", 
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", 
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.ActivateClientCertificateResponse")
	@WebMethod
	@Action(	
			input="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/activateClientCertificateRequest", 
			output="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/activateClientCertificateResponse", 
			fault = {
					@FaultAction(className = ApplicationFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/activateClientCertificate/Fault/ApplicationException"),
					@FaultAction(className = SystemFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/activateClientCertificate/Fault/SystemException")
					}
	)	
	void activateClientCertificate(
			@WebParam(name = "arg0", targetNamespace = "")
			String arg0,
			@WebParam(name = "arg1", targetNamespace = "")
			RenewReason arg1) throws ApplicationFault, SystemFault;

	
	// Has the same shape as activateClientCertificate but takes a single string argument, and
	// declares both fault types.
	@RequestWrapper(
			localName = "revokeTemporaryCertificate",
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/",
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.RevokeTemporaryCertificate")
	@ResponseWrapper(
			localName = "revokeTemporaryCertificateResponse", 
			targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", 
			className = "ch.hin.cs.server.service.restrictedcertificate.jaxws.generated.RevokeTemporaryCertificateResponse")
	@WebMethod
	@Action(	
			input="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/revokeTemporaryCertificateRequest", 
			output="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/revokeTemporaryCertificateResponse", 
			fault = {
					@FaultAction(className = ApplicationFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/revokeTemporaryCertificate/Fault/ApplicationException"),
					@FaultAction(className = SystemFault.class, value="http://restrictedcertificate.service.server.cs.hin.ch/RestrictedCertificateServiceWS/revokeTemporaryCertificate/Fault/SystemException")
					}
	)	
	void revokeTemporaryCertificate(
			@WebParam(name = "arg0", targetNamespace = "")
			String arg0) throws ApplicationFault, SystemFault;

}
