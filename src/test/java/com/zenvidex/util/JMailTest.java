/*
 * Sends mail through JMail.SendMail to a GreenMail server that is started before and stopped after
 * each test, then reads what reached each mailbox. SendMail takes one 24-slot string array: mail()
 * fills the slots that every test shares, and each test adds the slots it needs, such as recipient
 * names, extra recipients in slots 8 and 10, attachment paths and attachment names. SendMail
 * answers "YES" or "NO". The tests cover delivery with and without attachments, sign-in by SMTP or
 * POP3, and a host with no server.
 */
package com.zenvidex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** JMail.SendMail against GreenMail on this machine: SMTP on port 25, POP3 on port 110. */
class JMailTest {
	/**
	 * Created anew for each test, so no mailbox carries messages from one test to the next.
	 */
	private GreenMail server;

	@BeforeEach
	void start() {
		server = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Slot 0 is the host, 1 the sign-in mode ("none", "smtp" or "pop3"), 2 and 3 user and
	 * password, 4 and 5 sender address and name, 6 the recipients, 12 the subject, 13 the HTML
	 * body; every other slot stays null.
	 */
	private static String[] mail(String signIn, String user, String password, String to) {
		String[] db = new String[24];
		db[0] = "127.0.0.1";
		db[1] = signIn;
		db[2] = user;
		db[3] = password;
		db[4] = "archive@city.test";
		db[5] = "檔案管理系統";
		db[6] = to;
		db[12] = "調閱通知";
		db[13] = "<p>您的調閱申請已核准。</p>";
		return db;
	}

	/** The messages in the mailbox of one address. */
	private List<StoredMessage> inbox(String address) throws Exception {
		GreenMailUser user = server.getUserManager().getUserByEmail(address);
		// An address with no GreenMail user has received nothing, so it gets an empty list rather
		// than a lookup on null.
		return user == null ? List.of() : server.getManagers().getImapHostManager().getInbox(user).getMessages();
	}

	private MimeMessage only(String address) throws Exception {
		List<StoredMessage> received = inbox(address);
		// Exactly one message is required, so a duplicate delivery fails too; the address is the
		// failure message.
		assertEquals(1, received.size(), address);
		return received.get(0).getMimeMessage();
	}

	@Test
	void withoutSignInEachRecipientGetsOneMessageWithTheAttachment(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("notice.pdf");
		Files.write(file, "%PDF-1.4 notice".getBytes(StandardCharsets.US_ASCII));
		// Recipients are separated by "; " and mixed in case; the mailbox is later read under the
		// lower-case address.
		String[] db = mail("none", "ignored", "ignored", "Wang@City.test; lee@city.test");
		// Names pair with recipients by position, comma-separated: 王小明 goes to Wang, 李四 to lee.
		db[7] = "王小明,李四";
		db[8] = "chief@city.test";
		db[10] = "audit@city.test";
		// Slot 14 holds the attachment path and slot 19 the name the recipient sees.
		db[14] = file.toString();
		db[19] = "逾期通知書.pdf";
		assertEquals("YES", JMail.SendMail(db));

		// The slot 8 and slot 10 addresses receive the same message as the two direct recipients.
		for (String address : new String[] {"wang@city.test", "lee@city.test", "chief@city.test", "audit@city.test"}) {
			MimeMessage message = only(address);
			assertEquals("調閱通知", message.getSubject());
			assertEquals(new InternetAddress("archive@city.test", "檔案管理系統", "utf-8"), message.getFrom()[0]);
			Multipart parts = (Multipart) message.getContent();
			// One body part plus one part per attachment.
			assertEquals(2, parts.getCount());
			assertEquals("<p>您的調閱申請已核准。</p>", parts.getBodyPart(0).getContent());
			BodyPart attachment = parts.getBodyPart(1);
			// The file name arrives MIME-encoded, so decodeText turns it back into the Chinese
			// name.
			assertEquals("逾期通知書.pdf", MimeUtility.decodeText(attachment.getFileName()));
			assertEquals("%PDF-1.4 notice", new String(attachment.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
		}
		MimeMessage toWang = only("wang@city.test");
		assertArrayEquals(new InternetAddress[] {new InternetAddress("wang@city.test", "王小明", "utf-8"),
				new InternetAddress("lee@city.test", "李四", "utf-8")}, toWang.getRecipients(Message.RecipientType.TO));
		assertEquals(null, toWang.getRecipients(Message.RecipientType.BCC));
	}

	@Test
	void aMailWithoutAttachmentIsPlainHtmlAndAnyFileSlotMakesItMultipart(@TempDir Path dir) throws Exception {
		// With sign-in mode "none", user and password may be null.
		assertEquals("YES", JMail.SendMail(mail("none", null, null, "plain@city.test")));
		// Without attachments the content is the HTML string itself, not a Multipart.
		assertEquals("<p>您的調閱申請已核准。</p>", only("plain@city.test").getContent());

		Path file = dir.resolve("map.tif");
		Files.write(file, new byte[] {0x49, 0x49, 0x2a, 0x00, 0x08});
		String[] db = mail("none", null, null, "second@city.test");
		db[12] = "";
		db[13] = "";
		// Only the second file slot is set, with its name in slot 20; slot 14 stays null, and the
		// mail still becomes multipart.
		db[15] = file.toString();
		db[20] = "配置圖.tif";
		assertEquals("YES", JMail.SendMail(db));
		Multipart parts = (Multipart) only("second@city.test").getContent();
		assertEquals(2, parts.getCount());
		BodyPart attachment = parts.getBodyPart(1);
		assertEquals("配置圖.tif", MimeUtility.decodeText(attachment.getFileName()));
		// The attachment's bytes must arrive unchanged.
		assertArrayEquals(new byte[] {0x49, 0x49, 0x2a, 0x00, 0x08}, attachment.getInputStream().readAllBytes());
	}

	@Test
	void smtpAndPop3SignInsDeliverAndAWrongPasswordDoesNot() throws Exception {
		// Registers the account that both sign-in modes below authenticate against.
		server.setUser("mailer@city.test", "mailer", "secret");
		assertEquals("YES", JMail.SendMail(mail("smtp", "mailer", "secret", "a@city.test")));
		only("a@city.test");
		assertEquals("YES", JMail.SendMail(mail("pop3", "mailer", "secret", "b@city.test")));
		only("b@city.test");

		// A wrong password fails in both modes, and the next check confirms nothing was delivered.
		assertEquals("NO", JMail.SendMail(mail("smtp", "mailer", "wrong", "c@city.test")));
		assertEquals("NO", JMail.SendMail(mail("pop3", "mailer", "wrong", "c@city.test")));
		assertEquals(0, inbox("c@city.test").size());
	}

	@Test
	void aHostWhereNothingListensGivesNo() {
		// With nothing listening, the connection fails and SendMail reports NO instead of
		// throwing.
		server.stop();
		assertEquals("NO", JMail.SendMail(mail("none", null, null, "a@city.test")));
	}
}
