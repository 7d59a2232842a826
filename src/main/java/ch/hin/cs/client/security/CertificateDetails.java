/*
 * Reads display values from X.509 certificates: validity dates, the serial number in hex, a
 * localized expiry date, and single attributes of the subject or issuer distinguished name. Each
 * name getter passes the principal's string form and one attribute type to findAttribute.
 * findAttribute parses that string as an LDAP name and returns the first match or an empty string.
 * The class holds no state, and every method expects a non-null certificate.
 */
package ch.hin.cs.client.security;

import ch.hin.cs.client.ui.i18n.Messages;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CertificateDetails {

    public String getSubjectSerialNumber(X509Certificate certificate) {
        return serialNumber(certificate.getSubjectX500Principal());
    }

    public String getSubjectCommonName(X509Certificate certificate) {
        return commonName(certificate.getSubjectX500Principal());
    }

    public String getSubjectCountry(X509Certificate certificate) {
        return country(certificate.getSubjectX500Principal());
    }

    public String getSubjectEmail(X509Certificate certificate) {
        return email(certificate.getSubjectX500Principal());
    }

    public String getSubjectOrganization(X509Certificate certificate) {
        return organization(certificate.getSubjectX500Principal());
    }

    public String getIssuerCommonName(X509Certificate certificate) {
        return commonName(certificate.getIssuerX500Principal());
    }

    public String getIssuerCountry(X509Certificate certificate) {
        return country(certificate.getIssuerX500Principal());
    }

    public String getIssuerOrganization(X509Certificate certificate) {
        return organization(certificate.getIssuerX500Principal());
    }

    public String getIssuerOrganizationUnit(X509Certificate certificate) {
        return organizationUnit(certificate.getIssuerX500Principal());
    }

    public String getSubjectOrganizationUnit(X509Certificate certificate) {
        return organizationUnit(certificate.getSubjectX500Principal());
    }

    public Date getNotBefore(X509Certificate certificate) {
        return certificate.getNotBefore();
    }

    public Date getNotAfter(X509Certificate certificate) {
        return certificate.getNotAfter();
    }

    public String formatNotAfter(X509Certificate certificate) {
        Date date = certificate.getNotAfter();
        // Uses the short date style of the locale from Messages, so the same date can print
        // differently depending on locale.
        return DateFormat.getDateInstance(DateFormat.SHORT, Messages.getLocale())
                .format(date);
    }

    public String getSerialNumber(X509Certificate certificate) {
        // Radix 16 gives lowercase hex without leading zeros, so serial 255 becomes "ff".
        return certificate.getSerialNumber()
                .toString(16);
    }

    private String commonName(Principal principal) {
        return findAttribute(principal.getName(), "CN");
    }

    private String country(Principal principal) {
        return findAttribute(principal.getName(), "C");
    }

    private String organization(Principal principal) {
        return findAttribute(principal.getName(), "O");
    }

    private String organizationUnit(Principal principal) {
        return findAttribute(principal.getName(), "OU");
    }

    /**
     * Attributes that lack a short keyword in the principal's string form appear under their
     * dotted OID, so they are matched by that string. Their values come hex-encoded and are parsed
     * into byte[].
     */
    private String email(Principal principal) {
        return findAttribute(principal.getName(), "1.2.840.113549.1.9.1");
    }

    private String serialNumber(Principal principal) {
        return findAttribute(principal.getName(), "2.5.4.5");
    }

    /**
     * Takes the first RDN whose type equals the given string exactly, case included. LdapName
     * lists RDNs from right to left, so in "CN=a,OU=x,OU=y" the OU found is "y".
     */
    private String findAttribute(String principal, String type) {
        try {
            final LdapName ldapName = new LdapName(principal);
            for (Rdn rdn : ldapName.getRdns()) {
                if (type.equals(rdn.getType())) {
                    final Object value = rdn.getValue();
                    // Rdn returns byte[] for values written as #hex in the name; these are
                    // DER-decoded and their inner value is returned as text.
                    if (value instanceof byte[]) {
                        try {
                            return DerCoder.decode((byte[]) value)
                                    .getValue()
                                    .toString();
                        } catch (CodingException e) {
                            // An undecodable value yields an empty string instead of an exception.
                            return "";
                        }
                    }
                    return value.toString();
                }
            }
        } catch (InvalidNameException e) {
            // A name that cannot be parsed gives an empty string, the same result as an absent
            // attribute.
            return "";
        }
        return "";
    }

}
