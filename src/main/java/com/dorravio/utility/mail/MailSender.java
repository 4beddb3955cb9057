package com.dorravio.utility.mail;

import a.b.b.g;
import a.b.b.m;
import a.b.b.r;
import a.b.p;
import a.b.t;
import a.b.y;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.Properties;

public final class MailSender extends a.b.c_2
{
    //Declare session
    private  y session;
    private  String user;
    private  String password;
    private String smtpHost = "smtp.gmail.com";

    static {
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
        session = y.a(props, this);
        session.a();
    }

    //credentials for the SMTP login
    @Override
    protected final t a()
    {
        return new t(user,password);
    }
    
    public final synchronized int send(String subject, String body, String from, String recipients, String filePath) throws p, UnsupportedEncodingException
    {
        c.b.b.a.b_2 messageBuilder = new c.b.b.a.b_2();
        messageBuilder.a(smtpHost);
        messageBuilder.a(session);
        m msg = messageBuilder.a();
        c.b.b.a.c_2 helper = new c.b.b.a.c_2(msg, "UTF-8");
        c.b.c.a_2.a(recipients, "To address must not be null");
        helper.b(new g(recipients));
        c.b.c.a_2.a(from, "From address must not be null");
        helper.a(new g(from));
        helper.a(subject);
       
        helper.b(body);
        
        if (filePath.length() > 0) {
        	c.b.a.a.c_2 mainPartSource = new c.b.a.a.c_2(new File(filePath));
        	String fileName = r.c(filePath.substring(filePath.lastIndexOf("/") + 1));
        	helper.a(fileName, mainPartSource, helper.a().a(fileName));
		}
        
        messageBuilder.a(new m[]{msg});
        return 0;
    }

}
