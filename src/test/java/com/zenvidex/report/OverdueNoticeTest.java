/*
 * Runs BL40901 against a local GreenMail SMTP server listening where the SMAIL rows of BASCCODE
 * point, then checks what arrived. Of two overdue loans, only the one with LO_EMAIL set gets a
 * message, with the licence number in its subject and the overdue days in its body. Both loans
 * still appear on the sheet.
 */
package com.zenvidex.report;

import static com.zenvidex.report.ReportDb.PATH;
import static com.zenvidex.report.ReportDb.cell;
import static com.zenvidex.report.ReportDb.insert;
import static com.zenvidex.report.ReportDb.output;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** BL40901 mails a notice for each overdue loan that has an address, through the server BASCCODE names. */
class OverdueNoticeTest {
	@Test
	void oneNoticePerOverdueLoanWithAnAddress() throws Exception {
		ReportDb.reset();
		insert("BASCCODE", "KIND, CODE, CODENAME", "SMAIL", "HOST", "127.0.0.1", "SMAIL", "STYPE", "none",
				"SMAIL", "FROM", "archive@city.test");
		insert("DECLFORM", "NO_ID, INDEX_KEY, LICENSE_DESC, LO_NAME, LO_EMAIL, DF_STATUS, RE_DATE",
				1, "K1", "115建字第00001號", "王小明", "wang@city.test", "5", 20261201,
				2, "K2", "115建字第00002號", "李四", null, "8", 20261201);
		GreenMail server = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			BL40901 report = new BL40901();
			report.setPath(PATH);
			report.outXLS("notice", "20261210");
			MimeMessage[] sent = server.getReceivedMessages();
			assertEquals(1, sent.length);
			assertArrayEquals(new InternetAddress[] {new InternetAddress("wang@city.test")},
					sent[0].getRecipients(Message.RecipientType.TO));
			assertEquals("115建字第00001號案件逾期通知", sent[0].getSubject());
			Object content = sent[0].getContent();
			// The body is read from the first part when the message is multipart and taken
			// directly otherwise, so either form passes.
			String body = (String) (content instanceof Multipart ? ((Multipart) content).getBodyPart(0).getContent() : content);
			// The overdue days run from RE_DATE 2026-12-01 to today, so the expected text is built
			// when the test runs.
			long days = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 1), LocalDate.now());
			assertEquals("建造執照號碼：115建字第00001號，已逾期" + days + "天。請儘速歸還。", body);
		} finally {
			server.stop();
		}
		// The loan without an address is still listed on row 4 even though no mail went out for
		// it.
		assertEquals("115建字第00002號", cell(output("notice", "BL40901.xls"), 4, 1));
	}
}
