package ch.hin.cs.client.core.identity.model;

import java.util.Calendar;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An identity of the user: a login with its PKCS#12 key store and the certificate's status. Two
 * identities are equal when their login names are equal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Identity {

    private String loginName;
    private String comment;
    private String keyStorePath;
    private String certificateSerialNumber;
    // the subject organization unit of the certificate
    private String type;
    private AccountKind accountKind;
    private AccessMode accessMode;
    private Calendar lastLogin;
    // known at run time only, not stored
    private transient IdentityStatus keystoreStatus;

    private Identity() {
    }

    public Identity(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    // the name shown for the identity is its comment
    public String getDisplayName() {
        return comment;
    }

    public void setDisplayName(String displayName) {
        this.comment = displayName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public String getCertificateSerialNumber() {
        return certificateSerialNumber;
    }

    public void setCertificateSerialNumber(String certificateSerialNumber) {
        this.certificateSerialNumber = certificateSerialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AccountKind getAccountKind() {
        return accountKind;
    }

    public void setAccountKind(AccountKind accountKind) {
        this.accountKind = accountKind;
    }

    public AccessMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(AccessMode accessMode) {
        this.accessMode = accessMode;
    }

    public Calendar getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Calendar lastLogin) {
        this.lastLogin = lastLogin;
    }

    public IdentityStatus getKeystoreStatus() {
        return keystoreStatus;
    }

    public void setKeystoreStatus(IdentityStatus keystoreStatus) {
        this.keystoreStatus = keystoreStatus;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Identity && Objects.equals(loginName, ((Identity) obj).loginName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(loginName);
    }
}
