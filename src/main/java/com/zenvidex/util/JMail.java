/*
 * Builds and sends one HTML mail over SMTP from a positional String array, with TO, CC and BCC
 * lists and up to five file attachments. SendMail reads the array by index, and splitAddresses
 * turns each comma- or semicolon-separated address list, with its matching list of display names,
 * into InternetAddress arrays. The result is reported as "YES" or "NO" instead of an exception.
 */
package com.zenvidex.util;

import com.codecharge.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 寄信
 */
public class JMail{
	/**
	 * db layout: 0 host, 1 auth mode, 2 user, 3 password, 4/5 sender address and name, 6/7 TO, 8/9
	 * CC, 10/11 BCC, 12 subject, 13 HTML body, 14-18 attachment paths, 19-23 attachment names; db
	 * needs at least 24 entries.
	 */
	public static String SendMail(String[] db) {
		String return_status = "NO";
		try {
			Properties p = new Properties();
			Session sess = Session.getInstance(p,null);
			p.put("mail.smtp.host", db[0]);
			
			// "pop3" and "none" turn SMTP auth off, "smtp" turns it on, and any other value leaves
			// mail.smtp.auth unset; "none" also clears the credentials in the caller's own array.
			if(db[1].equals("pop3"))
				p.put("mail.smtp.auth", "false");
			else if(db[1].equals("smtp"))
				p.put("mail.smtp.auth", "true");
			else if(db[1].equals("none")){
				p.put("mail.smtp.auth", "false");
				db[2] = null;
				db[3] = null;
			}
			MimeMessage msg = new MimeMessage(sess);
			InternetAddress from = new InternetAddress(db[4],db[5],"utf-8") ;
			msg.setFrom(from) ;
			msg.setSubject(db[12],"utf-8");
			String encode =  "utf-8";
			// 設定收件者
			InternetAddress[] iaTO = splitAddresses(db[6],db[7],encode);
			// CC
			InternetAddress[] iaCC = splitAddresses(db[8],db[9],encode);
			// BCC
			InternetAddress[] iaBCC = splitAddresses(db[10],db[11],encode);
			
			
			msg.setRecipients(Message.RecipientType.TO, iaTO);
			msg.setRecipients(Message.RecipientType.CC, iaCC);
			msg.setRecipients(Message.RecipientType.BCC, iaBCC);
			
			msg.setSentDate(new Date());
			/*********** Attachment ***********/
			String mailattach = "";
			// Multipart mode is chosen if any of the five path slots is non-empty, even if its
			// file is later skipped.
			for(int i=14;i<=18;i++){
				if(!StringUtils.isEmpty(db[i]))
					mailattach = "GOGO" ;
			}
			String curfile[] = new String[5];
			String curfilename[] = new String[5];
			curfile[0] = db[14];
			curfile[1] = db[15];
			curfile[2] = db[16];
			curfile[3] = db[17];
			curfile[4] = db[18];
			curfilename[0] = db[19];
			curfilename[1] = db[20];
			curfilename[2] = db[21];
			curfilename[3] = db[22];
			curfilename[4] = db[23] ;
			if(!StringUtils.isEmpty(mailattach)) {
				// 處理mail內容
				MimeBodyPart messagePart = new MimeBodyPart();
				messagePart.setContent(db[13],"text/html;charset=utf-8");
				  
				Multipart multiPart = new MimeMultipart();    
				multiPart.addBodyPart(messagePart);			
				// 處理mail附件
				FileDataSource source;
				for (int i = 0; i < curfile.length; i++) {
					// An attachment is added only when both its path and its name are given and
					// the file exists; others are skipped without an error.
					if ((!StringUtils.isEmpty(curfile[i])) && (!StringUtils.isEmpty(curfilename[i]))) {
						File f = new File(curfile[i]);
						if (f.exists()) {
							MimeBodyPart attachmentPart = new MimeBodyPart();    
							source = new FileDataSource( f );						
						    attachmentPart.setDataHandler(new DataHandler(source));	
						    // The display name is MIME-encoded as UTF-8 base64 so Chinese file
						    // names survive in the header.
						    attachmentPart.setFileName(MimeUtility.encodeText(curfilename[i],"utf-8","B"));			
						    multiPart.addBodyPart(attachmentPart);
						}  
					}
				}
				msg.setContent(multiPart);
				
			}else{    
				msg.setContent(db[13],"text/html;charset=utf-8");  
			}			
			Transport tran = sess.getTransport("smtp");
			msg.saveChanges() ;
			// For "pop3" a POP3 store is opened with the same host and credentials before the SMTP
			// connection, and it is closed only after sending.
			if(db[1].equals("pop3")){
				Store store = sess.getStore("pop3");
				store.connect(db[0],db[2], db[3]);
				tran.connect(db[0],db[2], db[3]);
				// Each recipient list is sent in its own call, and a null list, from an empty
				// address field, is skipped.
				if(iaTO != null){
					tran.sendMessage(msg, iaTO) ;
	            }
				if(iaCC != null){
					tran.sendMessage(msg, iaCC) ;
				}
				if(iaBCC != null){
					tran.sendMessage(msg, iaBCC) ;
				}
				tran.close();
				store.close();
			}else{
				tran.connect(db[0],db[2],db[3]);
				if(iaTO != null){
					tran.sendMessage(msg, iaTO) ;
	            }
				if(iaCC != null){
					tran.sendMessage(msg, iaCC) ;
				}
				if(iaBCC != null){
					tran.sendMessage(msg, iaBCC) ;
				}
				tran.close();
			}
			// Reached only if every step succeeded; any exception is printed to stderr and "NO" is
			// returned.
			return_status = "YES";
		} catch (Exception ex) {
			System.err.println("Exception = " + ex);
		}
		return return_status;
	}

	/**
	 * Returns null for a null or empty address list, so the caller can skip that recipient type.
	 */
	public static InternetAddress[] splitAddresses (String mailAddrs,String mailAddrsName,String encode) throws UnsupportedEncodingException{
		if((mailAddrs ==null) || (mailAddrs.equals(""))){
			return null;
		}else{
			String[] mathedMailAddrs = mailAddrs.split(" {0,}[,;] {0,}");
			String[] mathedMailAddrsName = null ;
			
			if(mailAddrsName != null){
				mathedMailAddrsName = mailAddrsName.split(" {0,}[,;] {0,}");
			}else{
				mathedMailAddrsName = new String[mathedMailAddrs.length];
			}
			String[] mathedMailAddrsName2 = new String[mathedMailAddrs.length] ;
			InternetAddress[] iaMailAddrs = new InternetAddress[mathedMailAddrs.length];
			
			// Names are paired with addresses by position; missing names stay null and extra names
			// are dropped.
			for(int i=0;i<mathedMailAddrsName2.length;i++){
				if(i<mathedMailAddrsName.length){
					mathedMailAddrsName2[i] = mathedMailAddrsName[i];
				}
			}
			for(int i=0;i<mathedMailAddrs.length;i++){
			     iaMailAddrs[i] = new InternetAddress(mathedMailAddrs[i].toLowerCase(),mathedMailAddrsName2[i],encode) ;
			}
			return iaMailAddrs;
		}
	}
}
