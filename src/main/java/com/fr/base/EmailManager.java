package com.fr.base;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.json.JSONArray;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The mail server of the configuration (the EmailManager element of config.xml: mailHost, port, user, password,
 * fromEmailAddress), which mails go through, and the mail addresses of the platform's users.
 */
public class EmailManager implements XMLable {

    public static final String XML_TAG = "EmailManager";

    private String mailHost;
    private int port = 25;
    private String user;
    private String password;
    private String fromEmailAddress;
    private String encryptionMethod;

    public String getMailHost() {
        return mailHost;
    }

    public String getPort() {
        return String.valueOf(port);
    }

    /**
     * @return how the connection to the mail server is encrypted (SSL, TLS), null for none
     */
    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return the address the server's mails are sent from
     */
    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    /**
     * @return the mail address of each user of the platform who has one, by user name
     */
    public Map getAllUsersMap() {
        FServicePrivilegeProvider provider = (FServicePrivilegeProvider) StableFactory.createNewObject("FServicePrivilege");
        try {
            return provider == null ? new HashMap() : provider.getUserEmails();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new HashMap();
        }
    }

    /**
     * @return the users of the platform who have a mail address, as {text: the name (or real name(name) when
     * showName), value: the address}, sorted by name
     */
    public JSONArray getAllMailUsers(Boolean showName) throws Exception {
        FServicePrivilegeProvider provider = (FServicePrivilegeProvider) StableFactory.createNewObject("FServicePrivilege");
        return provider == null ? new JSONArray() : provider.getAllMailUsers(showName);
    }

    /**
     * @return the mail address of the user, null when he has none
     */
    public String getAddress(String userName) {
        return (String) getAllUsersMap().get(userName);
    }

    /**
     * Mails the text, with the files attached, to the addresses (each of to, cc and bcc: addresses separated by
     * commas, or null).
     */
    public void send(String to, String cc, String bcc, String title, String text, File... files) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", mailHost);
        properties.setProperty("mail.smtp.port", String.valueOf(port));
        properties.setProperty("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(user)));
        if ("SSL".equalsIgnoreCase(encryptionMethod)) {
            properties.setProperty("mail.smtp.ssl.enable", "true");
        } else if ("TLS".equalsIgnoreCase(encryptionMethod)) {
            properties.setProperty("mail.smtp.starttls.enable", "true");
            properties.setProperty("mail.smtp.starttls.required", "true");
        }
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(fromEmailAddress));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        if (cc != null) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if (bcc != null) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }
        message.setSubject(title, "UTF-8");
        Multipart content = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text == null ? "" : text, "UTF-8");
        content.addBodyPart(textPart);
        for (int i = 0; i < files.length; i++) {
            MimeBodyPart filePart = new MimeBodyPart();
            filePart.setDataHandler(new DataHandler(new FileDataSource(files[i])));
            filePart.setFileName(files[i].getName());
            content.addBodyPart(filePart);
        }
        message.setContent(content);
        if (StringUtils.isNotEmpty(user)) {
            Transport.send(message, user, password);
        } else {
            Transport.send(message);
        }
    }

    /**
     * Mails the text to the addresses (separated by commas).
     */
    public void send(String to, String title, String text) throws Exception {
        send(to, null, null, title, text);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            mailHost = reader.getAttrAsString("mailHost", mailHost);
            port = reader.getAttrAsInt("port", port);
            user = reader.getAttrAsString("user", user);
            password = CodeUtils.passwordDecode(reader.getAttrAsString("password", password));
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", fromEmailAddress);
            encryptionMethod = reader.getAttrAsString("encryptionMethod", encryptionMethod);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("mailHost", mailHost).attr("port", port).attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password)).attr("fromEmailAddress", fromEmailAddress).attr("encryptionMethod", encryptionMethod).end();
    }
}
