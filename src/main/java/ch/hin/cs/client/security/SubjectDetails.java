package ch.hin.cs.client.security;

/**
 * The subject fields of a certificate request. Fields left null are not put into the subject
 * name, so a new object gives an empty subject.
 */
public class SubjectDetails {

    private String commonName;
    private String country;
    private String emailAddress;
    private String locality;
    private String organization;
    private String organizationalUnit;
    private String serialNumber;

    public String getCommonName() {
        return commonName;
    }

    public String getCountry() {
        return country;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getLocality() {
        return locality;
    }

    public String getOrganization() {
        return organization;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
