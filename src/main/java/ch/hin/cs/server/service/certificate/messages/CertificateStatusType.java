/*
 * Empty message type that declares no fields, constructors or methods.
 */
package ch.hin.cs.server.service.certificate.messages;

public class CertificateStatusType {
}
