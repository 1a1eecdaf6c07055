// The README's example: puts three sign-in records into the stand-in database and writes the
// sign-in report (bl10203) for December 2026, as a web page of the system would call it.
import com.zenvidex.report.bl10203;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

public class ReportExample {
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		// Reads the JDBC URL, user and password from connections.properties on the classpath,
		// under the same three keys the tests use to open the database.
		try (InputStream in = ReportExample.class.getResourceAsStream("/connections.properties")) {
			settings.load(in);
		}
		try (Connection db = DriverManager.getConnection(settings.getProperty("ZenvidexConn.url"),
				settings.getProperty("ZenvidexConn.user"), settings.getProperty("ZenvidexConn.password"))) {
			// Empties the sign-in table first so that each run's report holds only the three rows
			// below.
			db.createStatement().executeUpdate("DELETE FROM AspNetSignLogs");
			PreparedStatement insert = db.prepareStatement("INSERT INTO AspNetSignLogs"
					+ " (SeqId, Account, Ip, LogOn, SignInStatus, Message) VALUES (?, ?, ?, ?, ?, ?)");
			String[][] rows = {
				{"1", "alice", "127.0.0.1", "2026-12-01 08:30:00", "1", "登入成功"},
				{"2", "bob", "127.0.0.1", "2026-12-02 09:15:00", "0", "密碼錯誤"},
				{"3", "alice", "127.0.0.1", "2026-12-03 13:45:00", "1", "登入成功"},
			};
			for (String[] row : rows) {
				// Every column is bound as text, the id, the timestamp and the status included;
				// JDBC parameter indexes start at 1, hence i + 1.
				for (int i = 0; i < row.length; i++) insert.setString(i + 1, row[i]);
				insert.executeUpdate();
			}
		}
		bl10203 report = new bl10203();
		report.setPath("src/main/webapp/report/");
		// The criteria are an account, left empty here, then the first and last day as yyyy/MM/dd;
		// the sheet is written to the output folder under the user id followed by the template
		// name.
		report.outXLS("demo", new String[] {"", "2026/12/01", "2026/12/31"});
		System.out.println("Report written to src/main/webapp/report/output/demoBL10203.xls");
	}
}
