/*
 * Sends one mail with an optional file attachment over SMTP using JavaMail and Spring's mail
 * helpers. The class is its own Authenticator: the constructor builds a Session around it, so when
 * the server asks for a login the session calls getPasswordAuthentication for the stored user and
 * password. send creates a multipart UTF-8 message on that session through JavaMailSenderImpl,
 * fills it and delivers it.
 */
package com.dorravio.utility.mail;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.util.Assert;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.Properties;

public final class MailSender extends Authenticator
{
    //Declare session
    private  Session session;
    private  String user;
    private  String password;
    /**
     * Read from the system property hmpigeon.smtp.host, with a fixed fallback, when the instance
     * is created and before the constructor body runs, so the session and send use the same host.
     */
    private String smtpHost = System.getProperty("hmpigeon.smtp.host", "smtp.gmail.com");

    static {
        // Runs once at class load and appends the provider to the JVM's provider list before any
        // instance exists.
        Security.addProvider(new JsseProvider());
    }
    
    boolean enabled = false;
    
    private static String defaultFrom = "user1@mail.example";
    
    private static String defaultTo = "user2@mail.example";

    private static Properties smtpProperties = null;
    static
    {
        smtpProperties = new Properties();
        smtpProperties.setProperty("mail.transport.protocol", "smtp");
        smtpProperties.setProperty("mail.smtp.host", "mail.vfemail.net");
        smtpProperties.setProperty("mail.smtp.port", "587");
        smtpProperties.setProperty("mail.smtp.auth", "true");
        smtpProperties.setProperty("mail.debug", "true");   
    }
    
    public MailSender(String user, String password)
    {       
        this.user = user;
        this.password = password;

        // Port 465 with an SSL socket factory and no fallback means the connection is encrypted
        // from the start; quitwait false lets closing skip the wait for the server's reply to
        // QUIT.
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", smtpHost);
        props.put("mail.smtp.user",user);
        props.put("mail.smtp.starttls.enable","true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.setProperty("mail.smtp.quitwait", "false");
        session = Session.getInstance(props, this);
        session.getDebug();
    }

    //credentials for the SMTP login
    @Override
    protected final PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(user,password);
    }
    
    /**
     * Synchronized, so calls on one instance send one at a time; the result is always 0 and
     * failures surface as exceptions.
     */
    public final synchronized int send(String subject, String body, String from, String recipients, String filePath) throws MessagingException, UnsupportedEncodingException
    {
        JavaMailSenderImpl messageBuilder = new JavaMailSenderImpl();
        messageBuilder.setHost(smtpHost);
        messageBuilder.setSession(session);
        MimeMessage msg = messageBuilder.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(msg, true, "UTF-8");
        Assert.notNull(recipients, "To address must not be null");
        // The recipient string is parsed as one address, and a malformed one throws before any
        // connection is made.
        helper.setTo(new InternetAddress(recipients));
        Assert.notNull(from, "From address must not be null");
        helper.setFrom(new InternetAddress(from));
        helper.setSubject(subject);
       
        helper.setText(body);
        
        // filePath must not be null, and an empty path means no attachment. The name is the part
        // after the last '/', so /sdcard/download/card.jpg gives card.jpg; it is MIME-encoded for
        // non-ASCII text, and its content type is looked up from that name.
        if (filePath.length() > 0) {
        	FileSystemResource mainPartSource = new FileSystemResource(new File(filePath));
        	String fileName = MimeUtility.encodeText(filePath.substring(filePath.lastIndexOf("/") + 1));
        	helper.addAttachment(fileName, mainPartSource, helper.getFileTypeMap().getContentType(fileName));
		}
        
        messageBuilder.send(new MimeMessage[]{msg});
        return 0;
    }

}
