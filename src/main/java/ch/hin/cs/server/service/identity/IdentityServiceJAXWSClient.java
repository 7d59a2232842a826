/*
 * Declares the identity web service's SOAP contract as a JAX-WS endpoint interface, and the
 * runtime builds a proxy from it when IdentityServiceLocator.getIdentityServicePort is called.
 * Each operation names request and response wrapper classes and their XML elements, sends its
 * parameters as unqualified arg0 and arg1 elements, and binds WS-Addressing action URIs for its
 * input, its output and each declared fault. The faults in each throws clause map to this
 * package's @WebFault exception classes, which IdentityServiceClient turns into application
 * exceptions. @XmlSeeAlso adds the identity QName and hardness registry classes to the JAXB
 * context used to marshal these messages.
 */
package ch.hin.cs.server.service.identity;

import ch.hin.cs.server.service.identity.hardness.IdHardnessCode;
import ch.hin.cs.server.service.identity.hardness.IdentityObjectFactory;
import ch.hin.cs.server.service.identity.messages.IdentityQNames;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name attribute is the WSDL port type name, so it cannot be changed independently of the
 * service.
 */
@WebService(targetNamespace = "http://identity.service.server.cs.hin.ch/", name = "IdentityServiceWS")
@XmlSeeAlso({IdentityQNames.class, IdentityObjectFactory.class})
public interface IdentityServiceJAXWSClient {

    // Returns nothing on success, so the result is signalled only by the absence of one of the
    // five declared faults. The className strings are resolved by name when the proxy is built, so
    // moving or renaming a wrapper class also means editing these strings.
    @RequestWrapper(localName = "validateInitialRegistrationCredentials", targetNamespace = "http://identity.service.server.cs.hin.ch/", className = "ch.hin.cs.server.service.identity.jaxws.generated.ValidateInitialRegistrationCredentials")
    @ResponseWrapper(localName = "validateInitialRegistrationCredentialsResponse", targetNamespace = "http://identity.service.server.cs.hin.ch/", className = "ch.hin.cs.server.service.identity.jaxws.generated.ValidateInitialRegistrationCredentialsResponse")
    @WebMethod
    @Action(
            input = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsRequest",
            output = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsResponse",
            fault = {
                    @FaultAction(className = ApplicationFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentials/Fault/ApplicationException"),
                    @FaultAction(className = LoginDataAlreadyUsedFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentials/Fault/LoginDataAlreadyUsedException"),
                    @FaultAction(className = LoginDataExpiredFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentials/Fault/LoginDataExpiredException"),
                    @FaultAction(className = SystemFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentials/Fault/SystemException"),
                    @FaultAction(className = ValidationFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentials/Fault/ValidationException")
            }
    )
    void validateInitialRegistrationCredentials(
            @WebParam(name = "arg0", targetNamespace = "")
            String arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            String arg1) throws ApplicationFault, LoginDataAlreadyUsedFault, LoginDataExpiredFault, SystemFault, ValidationFault;

    // Takes the same two arguments and declares the same five faults as the operation above, but
    // returns a String. The empty @WebResult namespace makes the returned element unqualified.
    // IdentityServiceClient calls only this operation, passing the login as arg0 and the
    // credential hash as arg1.
    @RequestWrapper(localName = "validateInitialRegistrationCredentialsWithIdentityUpgrade", targetNamespace = "http://identity.service.server.cs.hin.ch/", className = "ch.hin.cs.server.service.identity.jaxws.generated.ValidateInitialRegistrationCredentialsWithIdentityUpgrade")
    @ResponseWrapper(localName = "validateInitialRegistrationCredentialsWithIdentityUpgradeResponse", targetNamespace = "http://identity.service.server.cs.hin.ch/", className = "ch.hin.cs.server.service.identity.jaxws.generated.ValidateInitialRegistrationCredentialsWithIdentityUpgradeResponse")
    @WebMethod
    @WebResult(targetNamespace = "")
    @Action(
            input = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgradeRequest",
            output = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgradeResponse",
            fault = {
                    @FaultAction(className = ApplicationFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgrade/Fault/ApplicationException"),
                    @FaultAction(className = LoginDataAlreadyUsedFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgrade/Fault/LoginDataAlreadyUsedException"),
                    @FaultAction(className = LoginDataExpiredFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgrade/Fault/LoginDataExpiredException"),
                    @FaultAction(className = SystemFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgrade/Fault/SystemException"),
                    @FaultAction(className = ValidationFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/validateInitialRegistrationCredentialsWithIdentityUpgrade/Fault/ValidationException")
            }
    )
    String validateInitialRegistrationCredentialsWithIdentityUpgrade(
            @WebParam(name = "arg0", targetNamespace = "")
            String arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            String arg1) throws ApplicationFault, LoginDataAlreadyUsedFault, LoginDataExpiredFault, SystemFault, ValidationFault;

    // The localName values and action URIs are the names sent on the wire, so their spelling must
    // stay as the service expects, even though it differs from the return type's name. Only the
    // application and system faults are declared here.
    @RequestWrapper(localName = "getIdHarnessCode", targetNamespace = "http://identity.service.server.cs.hin.ch/", className = "ch.hin.cs.server.service.identity.jaxws.generated.GetIdHarnessCode")
    @ResponseWrapper(localName = "getIdHarnessCodeResponse", targetNamespace = "http://identity.service.server.cs.hin.ch/", className = "ch.hin.cs.server.service.identity.jaxws.generated.GetIdHarnessCodeResponse")
    @WebMethod
    @WebResult(targetNamespace = "")
    @Action(
            input = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/getIdHarnessCodeRequest",
            output = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/getIdHarnessCodeResponse",
            fault = {
                    @FaultAction(className = ApplicationFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/getIdHarnessCode/Fault/ApplicationException"),
                    @FaultAction(className = SystemFault.class, value = "http://identity.service.server.cs.hin.ch/IdentityServiceWS/getIdHarnessCode/Fault/SystemException")
            }
    )
    IdHardnessCode getIdHarnessCode(
            @WebParam(name = "arg0", targetNamespace = "")
            String arg0) throws ApplicationFault, SystemFault;
}
