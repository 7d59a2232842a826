/*
 * Lays out the fields of an X509 certificate read-only, as a two-column grid of captions and
 * values. The constructor adds three sections in a fixed order (identity, validity, issuer),
 * separated by spacers, and ends with a close button that spans both columns. Each section starts
 * with a two-column heading and then adds one caption/value row per field. Every value is read
 * from the certificate through a shared CertificateDetails instance.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import java.security.cert.X509Certificate;
import java.text.DateFormat;

public class CertificateDetailView extends GridBagPanel {
    /**
     * Uses the default locale's date style. Only the validity dates pass through it, and both are
     * formatted once in the constructor.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private CertificateDetails certificateInfo = new CertificateDetails();

    /**
     * The call order sets the vertical order on screen. Each section ends with nextRow, so the
     * next one always starts on a fresh row at column zero.
     */
    public CertificateDetailView(final X509Certificate x509Certificate) {
        addIdentitySection(x509Certificate);

        addSpacer();

        addValiditySection(x509Certificate);

        addSpacer();

        addIssuerSection(x509Certificate);

        // Vertical expand is switched on only for the last spacer and the button row, which come
        // after all three sections.
        setVerticalExpand(true);

        addSpacer();

        setGridWidth(2);
        addComponent(new ButtonAction(createCloseButton()));
    }

    /**
     * Every section follows the same pattern: a heading at grid width 2, then width 1 for the
     * rows. Each row is caption, nextColumn, value, nextRow. Skipping the width reset would make a
     * caption span both columns.
     */
    private void addIssuerSection(X509Certificate x509Certificate) {
        setGridWidth(2);
        addTextArea(Messages.getMessage("CertificateDetailView.issuer.heading"));
        nextRow();

        setGridWidth(1);
        addLabel(Messages.getMessage("CertificateDetailView.issuerCommonName"));
        nextColumn();
        addLabel(certificateInfo.getIssuerCommonName(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.issuerCountry"));
        nextColumn();
        addLabel(certificateInfo.getIssuerCountry(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.issuerOrganisation"));
        nextColumn();
        addLabel(certificateInfo.getIssuerOrganization(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.issuerOrgUnit"));
        nextColumn();
        // The organisation unit is read twice, once for the label and once for its tooltip, so the
        // full text is also shown on hover.
        addLabel(certificateInfo.getIssuerOrganizationUnit(x509Certificate)).setToolTipText(certificateInfo.getIssuerOrganizationUnit(x509Certificate));
        nextRow();
    }

    private void addValiditySection(X509Certificate x509Certificate) {
        setGridWidth(2);
        addTextArea(Messages.getMessage("CertificateDetailView.validityTime.heading"));
        nextRow();

        setGridWidth(1);
        addLabel(Messages.getMessage("CertificateDetailView.validFrom"));
        nextColumn();
        addLabel(dateFormat.format(certificateInfo.getNotBefore(x509Certificate)));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.validTo"));
        nextColumn();
        addLabel(dateFormat.format(certificateInfo.getNotAfter(x509Certificate)));

        nextRow();
    }

    private void addIdentitySection(X509Certificate x509Certificate) {
        setGridWidth(2);
        addTextArea(Messages.getMessage("CertificateDetailView.identityData.heading"));
        nextRow();

        setGridWidth(1);
        addLabel(Messages.getMessage("CertificateDetailView.subjectLoginName"));
        nextColumn();
        // The common name is the only value set in a bold font.
        addLabel(certificateInfo.getSubjectCommonName(x509Certificate)).setFont(Theme.boldSmallFont);
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.subjectCountry"));
        nextColumn();
        addLabel(certificateInfo.getSubjectCountry(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.subjectOrganisation"));
        nextColumn();
        addLabel(certificateInfo.getSubjectOrganization(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.subjectOrgUnit"));
        nextColumn();
        addLabel(certificateInfo.getSubjectOrganizationUnit(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.subjectEmail"));
        nextColumn();
        addLabel(certificateInfo.getSubjectEmail(x509Certificate));
        nextRow();

        addLabel(Messages.getMessage("CertificateDetailView.certSerialNumber"));
        nextColumn();
        addLabel(certificateInfo.getSerialNumber(x509Certificate));
        nextRow();
    }
}
