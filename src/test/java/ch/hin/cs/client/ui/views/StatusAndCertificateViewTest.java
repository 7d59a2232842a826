package ch.hin.cs.client.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.check.AbstractCheck;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.Message;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.check.UpgradeAction;
import ch.hin.cs.client.ui.controller.RegistrationWizardController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;

import java.awt.Component;
import java.awt.Container;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class StatusAndCertificateViewTest {

    /** The texts of the showing labels and text areas, in layout order. */
    private static List<String> texts(Component c, List<String> out) {
        if (!c.isVisible()) {
            return out;
        }
        if (c instanceof JLabel || c instanceof JTextComponent) {
            out.add(c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts(child, out);
            }
        }
        return out;
    }

    private static String after(List<String> texts, String key) {
        return texts.get(texts.indexOf(Messages.getMessage(key)) + 1);
    }

    @Test
    void certificateDetailsShowEachLabelWithItsOwnValue() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name subject = new X500Name("C=CH, O=Praxis, OU=Personal, CN=anna.muster, E=anna@example.org");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=CA, O=Aussteller"),
                BigInteger.valueOf(255), new Date(), new Date(), subject, keys.getPublic());
        List<String> texts = texts(new CertificateDetailView(new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())))).getComponent(), new ArrayList<>());

        assertEquals("anna.muster", after(texts, "CertificateDetailView.subjectLoginName"));
        assertEquals("CH", after(texts, "CertificateDetailView.subjectCountry"));
        assertEquals("Praxis", after(texts, "CertificateDetailView.subjectOrganisation"));
        assertEquals("Personal", after(texts, "CertificateDetailView.subjectOrgUnit"));
        assertEquals("anna@example.org", after(texts, "CertificateDetailView.subjectEmail"));
        assertEquals("ff", after(texts, "CertificateDetailView.certSerialNumber"));
    }

    @Test
    void statusPageListsTheMessagesOfEachLevelWithTheirActions() {
        CheckRunner runner = new CheckRunner();
        runner.addCheck(new AbstractCheck("Version") {
            @Override
            protected void doCheck() {
                addMessage(new Message(MessageLevel.ERROR, "Version abgelaufen", new UpgradeAction()));
                addMessage(new Message(MessageLevel.INFO, "Wartung am Sonntag"));
            }
        });
        runner.runAll();
        MessageActionFactory factory = new MessageActionFactory(
                new RegistrationWizardController(null, null, null, null, null, null, null, null, null),
                new RenewWizardController(null, null, null, null));

        List<String> texts = texts(new StatusInformationView(runner, factory).getComponent(), new ArrayList<>());

        assertTrue(texts.contains(Messages.getMessage("StatusInformationMessageView.label.errors")), texts.toString());
        assertEquals("Version abgelaufen", after(texts, "StatusInformationView.label.error"));
        assertEquals(Messages.getMessage("UpgradeAction.Upgrade"), texts.get(texts.indexOf("Version abgelaufen") + 1));
        assertEquals("Wartung am Sonntag", after(texts, "StatusInformationView.label.info"));
        assertFalse(texts.contains(Messages.getMessage("StatusInformationView.label.warning")), texts.toString());
    }
}
