/*
 * Keeps one process-wide set of SMTP settings in static fields and builds a fresh JavaMail session
 * from them each time send runs. The setters can be called in any order. Because send reads the
 * fields at call time, a setter called between sends affects only later sends, and every caller in
 * the JVM shares the same values.
 */
package com.alnevel.support.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Holds the SMTP defaults, which EmailSenderConfig loads at start-up, and sends a Letter's text
 * with them.
 */
public class Email {
	private static String defaultHostName;
	private static int defaultPort = 25;
	private static boolean sslConnection;
	/**
	 * Null until setDefaultAuthentication runs. After that it can only be replaced, so every later
	 * send asks for authentication.
	 */
	private static DefaultAuthenticator defaultAuthenticator;
	private static String defaultFromMail;
	private static String defaultFromLabel;

	public static void setDefaultHostName(String hostName) {
		defaultHostName = hostName;
	}

	public static void setDefaultPort(int port) {
		defaultPort = port;
	}

	public static void setSSLConnection(boolean ssl) {
		sslConnection = ssl;
	}

	public static void setDefaultAuthentication(String userName, String password) {
		defaultAuthenticator = new DefaultAuthenticator(userName, password);
	}

	public static void setDefaultFrom(String mail, String label) {
		defaultFromMail = mail;
		defaultFromLabel = label;
	}

	/**
	 * Sends the letter's text with the default settings.
	 * 
	 * @param to one address, or several separated by commas
	 * @param subject
	 * @param letter
	 * @throws Exception
	 */
	public static void send(String to, String subject, Letter letter) throws Exception {
		Properties props = new Properties();
		// With no host set, JavaMail's own default stands.
		if (defaultHostName != null) props.put("mail.smtp.host", defaultHostName);
		// Properties.getProperty returns null for non-String values, so the port and flags are
		// stored as text.
		props.put("mail.smtp.port", String.valueOf(defaultPort));
		props.put("mail.smtp.ssl.enable", String.valueOf(sslConnection));
		props.put("mail.smtp.auth", String.valueOf(defaultAuthenticator != null));

		MimeMessage message = new MimeMessage(Session.getInstance(props, defaultAuthenticator));
		if (defaultFromMail != null) message.setFrom(new InternetAddress(defaultFromMail, defaultFromLabel, "UTF-8"));
		// InternetAddress.parse splits the comma-separated list, and a malformed address throws
		// before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setText(letter.getText(), "UTF-8");
		Transport.send(message);
	}
}
