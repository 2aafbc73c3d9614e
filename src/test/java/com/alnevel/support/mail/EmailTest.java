/*
 * Runs Email.send against an in-process GreenMail server that listens for plain SMTP and SMTPS on
 * free ports and accepts only the one configured account. Each test gets a fresh server, so
 * received-message counts start at zero. The helper sets every static default it relies on,
 * because Email keeps those values between tests.
 */
package com.alnevel.support.mail;

import static com.icegreen.greenmail.configuration.GreenMailConfiguration.aConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.security.Security;

import javax.mail.AuthenticationFailedException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

class EmailTest {
	private final GreenMail greenMail = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.SMTPS.dynamicPort() }).withConfiguration(aConfig().withUser("user", "secret"));

	@BeforeEach
	void start() {
		greenMail.start();
	}

	@AfterEach
	void stop() {
		greenMail.stop();
	}

	/**
	 * Routes all sending through localhost on the given port, and the mocked letter supplies the
	 * body text.
	 */
	private static void send(int port, boolean ssl, String password) throws Exception {
		Email.setDefaultHostName("localhost");
		Email.setDefaultPort(port);
		Email.setSSLConnection(ssl);
		Email.setDefaultAuthentication("user", password);
		Letter letter = mock(Letter.class);
		when(letter.getText()).thenReturn("Text");
		Email.send("to@localhost", "Subject", letter);
	}

	@Test
	void wrongPasswordIsRefused() {
		// The refusal surfaces from Transport.send as AuthenticationFailedException, and the zero
		// count shows nothing was delivered.
		assertThrows(AuthenticationFailedException.class, () -> send(greenMail.getSmtp().getPort(), false, "wrong"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	/**
	 * The separate-thread timeout fails the test after ten seconds if the SSL handshake stalls,
	 * instead of letting it hang.
	 */
	@Test
	@Timeout(value = 10, threadMode = ThreadMode.SEPARATE_THREAD)
	void sslSendsThroughTheSmtpsPort() throws Exception {
		// Trusts GreenMail's certificate; read once, at the first SSL connection.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		send(greenMail.getSmtps().getPort(), true, "secret");
		assertEquals(1, greenMail.getReceivedMessages().length);
	}
}
