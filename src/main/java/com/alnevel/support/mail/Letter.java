package com.alnevel.support.mail;

/**
 * Produces an email body; attributes set beforehand feed the text getText returns.
 */
public interface Letter {
	
	/**
	 * Set generic attributes for use in the return text.
	 * 
	 * @param key
	 * @param value
	 */
	public abstract void setAttribute(String key, Object value);

	/**
	 * Method responsible for returning the text of the email to be sent.
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract String getText() throws Exception;

}
