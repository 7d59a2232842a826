package ch.hin.cs.client.identity2;

public class RegistrationCertificateRequest {
    private String loginName;
    private String identification;

    /**
     * The login and the initial password, sent with each certificate service call of a registration.
     */
    public RegistrationCertificateRequest(String loginName, String identification) {
        this.loginName = loginName;
        this.identification = identification;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getIdentification() {
        return identification;
    }
}
