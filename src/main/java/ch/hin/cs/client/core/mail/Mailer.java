package ch.hin.cs.client.core.mail;

import ch.hin.common.exception.CommunicationException;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends plain text mails to the administrator through the configured SMTP server.
 */
public class Mailer {

    private static final Logger logger = Logger.getLogger(Mailer.class);

    private final String adminEmail;
    private final String sender;
    private final Session session;

    public Mailer(String host, int port, String adminEmail, String sender) {
        this.adminEmail = adminEmail;
        this.sender = sender;
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", host);
        properties.setProperty("mail.smtp.port", String.valueOf(port));
        this.session = Session.getInstance(properties);
    }

    /**
     * Without a sender the local address of the session is used as sender.
     */
    public void sendMail(String subject, String body) throws CommunicationException {
        try {
            MimeMessage message = new MimeMessage(session);
            if (sender == null || sender.isEmpty()) {
                message.setFrom();
            } else {
                message.setFrom(new InternetAddress(sender));
            }
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(adminEmail));
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            Transport.send(message);
            logger.info("Sent mail '" + subject + "' to " + adminEmail);
        } catch (MessagingException e) {
            throw new CommunicationException("Could not send mail '" + subject + "' to " + adminEmail, e);
        }
    }
}
