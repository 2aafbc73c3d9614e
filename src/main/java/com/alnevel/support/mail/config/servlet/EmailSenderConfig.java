/*
 * Loads SMTP settings from a properties file under WEB-INF/classes when the container initializes
 * this servlet, and pushes them into static defaults on Email. An init parameter named config
 * replaces the default file name. GET and POST both go through doWork to executa, which only
 * prints trace lines.
 */
package com.alnevel.support.mail.config.servlet;

import com.alnevel.support.mail.Email;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailSenderConfig extends HttpServlet{
	private static final String SMTP_SERVER = "smtp.server";
	private static final String SMTP_PORT = "smtp.port";
	private static final String SMTP_SSL = "smtp.ssl";
	private static final String SMTP_AUTHENTICATION = "smtp.authentication";
	private static final String SMTP_USER = "smtp.user";
	private static final String SMTP_PASSWORD = "smtp.password";
	
	private static final String SMTP_SENDER_MAIL = "smtp.sender.mail";
	private static final String SMTP_SENDER_LABEL = "smtp.sender.label";

	/**
	 * Not final because init may replace it with the config init parameter; as a static, the
	 * change affects every instance.
	 */
	private static String EMAIL_PROPERTIES = "email.properties";
	private static final char SEP = File.separatorChar;


	private static final long serialVersionUID = 1L;

	public void init(ServletConfig config) {
		//config direct in servlet attribute
		String configFile = config.getInitParameter("config");
		if(configFile != null) EMAIL_PROPERTIES = configFile;

		//config default email.properties
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			StringBuffer filePath = new StringBuffer( config.getServletContext().getRealPath("") );
			
			filePath.append(SEP).append("WEB-INF").append(SEP).append("classes")
			.append(SEP).append(EMAIL_PROPERTIES);
			
			File file = new File( filePath.toString() );
			fis = new FileInputStream( file );
			props.load(fis);
		} catch (Exception ex) {
			System.out.println( ex.getMessage() );
			ex.printStackTrace();
		} finally {
			if( fis != null ) try { fis.close(); } catch (IOException ex) {}
		}
		
		Email.setDefaultHostName( props.getProperty(SMTP_SERVER) );
		String ssl_flag = props.getProperty(SMTP_SSL);
		// Case-insensitive match on "true"; any other value or a missing key leaves the SSL
		// setting untouched rather than turning it off.
		if( ssl_flag != null && ssl_flag.toUpperCase().equals("TRUE") ) {
			Email.setSSLConnection(true);
		}
		if( props.getProperty(SMTP_PORT) != null && !props.getProperty(SMTP_PORT).trim().equals("") ) {
			// The port is trimmed before parsing, so " 465 " works; a non-numeric value throws
			// NumberFormatException out of init.
			Email.setDefaultPort(Integer.parseInt( props.getProperty(SMTP_PORT).trim() ));	
		}
		String auth = props.getProperty(SMTP_AUTHENTICATION);
		// Credentials are registered only when smtp.authentication is "true" in any case; user and
		// password may still be null if absent.
		if( auth != null && auth.toUpperCase().equals("TRUE") ){
			String login = props.getProperty(SMTP_USER);
			String password = props.getProperty(SMTP_PASSWORD);
			Email.setDefaultAuthentication(login, password);
		}

		// Non-blank label and address set both; an address alone also serves as label; no address
		// means no default sender.
		if(props.getProperty(SMTP_SENDER_LABEL) != null && !props.getProperty(SMTP_SENDER_LABEL).trim().equals("") 
				&& props.getProperty(SMTP_SENDER_MAIL) != null && !props.getProperty(SMTP_SENDER_MAIL).trim().equals("")){
			String mail = props.getProperty(SMTP_SENDER_MAIL);
			String label = props.getProperty(SMTP_SENDER_LABEL);
			Email.setDefaultFrom(mail, label);	
		}else if(props.getProperty(SMTP_SENDER_MAIL) != null && !props.getProperty(SMTP_SENDER_MAIL).trim().equals("")){
			String mail = props.getProperty(SMTP_SENDER_MAIL);
			Email.setDefaultFrom( mail , mail );	
		}
		
}

	//[GET
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		System.out.println("\n\n [ServletIni : doGet] \n\n");
		doWork( request , response);
	}
	//GET]

	//[POST
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		System.out.println("\n\n [ServletIni : doPost] \n\n");
		doWork( request , response);
	}
	//POST]

	//[DEFAULT METHOD
	public void doWork(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		System.out.println("\n\n [ServletIni : doWork] \n\n");
		executa();
	}
	//DEFAULT METHOD]
	
	private void executa(){
		System.out.println("\n\n [ServletIni : executa : begin] \n\n");
		System.out.println("\n\n [ServletIni : executa : end] \n\n");
	}
	
}
