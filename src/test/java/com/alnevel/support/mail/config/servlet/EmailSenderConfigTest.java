/*
 * Checks that EmailSenderConfig, given a mocked ServletConfig, reads SMTP settings from a
 * properties file under WEB-INF/classes and hands them to Email. A later Email.send then reaches a
 * GreenMail server with the loaded host, port, credentials and sender. It also captures standard
 * output to check that GET and POST both run the same logged work.
 */
package com.alnevel.support.mail.config.servlet;

import static com.icegreen.greenmail.configuration.GreenMailConfiguration.aConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alnevel.support.mail.Email;
import com.alnevel.support.mail.Letter;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class EmailSenderConfigTest {
	@TempDir
	Path webapp;

	/**
	 * Lays out a throwaway web app in the temp folder. The context's real path for the empty
	 * string points at it, and the config init parameter names the settings file, with null
	 * falling back to email.properties.
	 */
	private void init(String configParameter, String fileName, String settings) throws Exception {
		Path classes = Files.createDirectories(webapp.resolve("WEB-INF/classes"));
		Files.write(classes.resolve(fileName), settings.getBytes());
		ServletConfig config = mock(ServletConfig.class);
		ServletContext context = mock(ServletContext.class);
		when(config.getInitParameter("config")).thenReturn(configParameter);
		when(config.getServletContext()).thenReturn(context);
		when(context.getRealPath("")).thenReturn(webapp.toString());
		new EmailSenderConfig().init(config);
	}

	private static InternetAddress sendAndGetFrom(GreenMail greenMail, String to) throws Exception {
		Letter letter = mock(Letter.class);
		when(letter.getText()).thenReturn("Text");
		// The server keeps earlier deliveries, so purging first makes index zero the message from
		// this send.
		greenMail.purgeEmailFromAllMailboxes();
		Email.send(to, "Subject", letter);
		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("Text", GreenMailUtil.getBody(received));
		return (InternetAddress) received.getFrom()[0];
	}

	@Test
	void loadedSettingsReachTheServer() throws Exception {
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(aConfig().withUser("user", "secret"));
		greenMail.start();
		// The port carries a trailing space.
		String server = "smtp.server=localhost\nsmtp.port=" + greenMail.getSmtp().getPort()
				+ " \nsmtp.authentication=true\nsmtp.user=user\nsmtp.password=secret\n";
		try {
			// The settings file sets no SSL key, and Email's fields are static, so an SSL flag
			// left on by another test would otherwise carry over.
			Email.setSSLConnection(false);
			init(null, "email.properties", server + "smtp.sender.mail=support@localhost\nsmtp.sender.label=Support\n");
			InternetAddress from = sendAndGetFrom(greenMail, "a@localhost, b@localhost");
			// GreenMail stores one copy per recipient, so the two addresses give two messages.
			assertEquals(2, greenMail.getReceivedMessages().length);
			assertEquals("Support <support@localhost>", from.toString());

			// The config init parameter names another file; an address alone doubles as its label.
			init("other.properties", "other.properties", server + "smtp.sender.mail=other@localhost\n");
			from = sendAndGetFrom(greenMail, "a@localhost");
			assertEquals("other@localhost", from.getPersonal());
		} finally {
			greenMail.stop();
		}
	}

	@Test
	void getAndPostRunTheWork() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			EmailSenderConfig servlet = new EmailSenderConfig();
			servlet.doGet(null, null);
			servlet.doPost(null, null);
		} finally {
			System.setOut(out);
		}
		// The regex keeps only the word after each [ServletIni : tag and skips an optional executa
		// : part. A line ending in [ServletIni : executa : doWork] becomes doWork followed by a
		// space.
		assertEquals("doGet doWork begin end doPost doWork begin end",
				log.toString().replaceAll("(?s)[^\\[]*\\[ServletIni : (executa : )?(\\w+)\\]\\s*", "$2 ").trim());
	}
}
