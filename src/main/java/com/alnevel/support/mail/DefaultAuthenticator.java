/*
 * Supplies JavaMail with one fixed user name and password, built once in the constructor and
 * returned unchanged whenever a mail session asks for credentials.
 */
package com.alnevel.support.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class DefaultAuthenticator extends Authenticator {
	private PasswordAuthentication authentication;

	/**
	 * Construtor padrão
	 * 
	 * @param userName
	 * @param password
	 */
	public DefaultAuthenticator(String userName, String password) {
		authentication = new PasswordAuthentication(userName, password);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return authentication;
	}
}
