/*
 * Builds one JavaMail Session per instance from the mail host, port and SSL flag in the app
 * resources. The instance is also the Authenticator, so the session logs in with the user and
 * password passed in. sendMail composes a plain UTF-8 text message and hands it to Transport.send,
 * which connects and disconnects for each message. The constructor reads resources through
 * MyApplication.getInstance(), so it needs the Application to have been created.
 */
package com.pelbetia.pygma.smartnet.MainHelpers;

import com.pelbetia.pygma.smartnet.MyApplication;
import com.pelbetia.pygma.smartnet.R;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

// Sends mail over SMTP, logged in as the given user; the server comes from res/values/settings.xml
public class GMailSender extends Authenticator {

    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        MyApplication app = MyApplication.getInstance();
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", app.getString(R.string.mail_host));
        props.setProperty("mail.smtp.port", app.getString(R.string.mail_port));
        props.setProperty("mail.smtp.auth", "true");
        // The resource boolean becomes the string "true" or "false", which is the form these
        // Properties are read in.
        props.setProperty("mail.smtp.ssl.enable", String.valueOf(app.getResources().getBoolean(R.bool.mail_ssl)));
        // With mail.smtp.auth set to true, the session calls back getPasswordAuthentication on
        // this object for the credentials.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Being synchronized, concurrent sends through the same sender run one after another.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse accepts a comma-separated list, so recipients may name several
        // addresses.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body, "UTF-8");
        Transport.send(message);
    }
}
