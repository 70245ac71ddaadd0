// Stands in for the app's servers on this machine:
// - the Microsoft SQL Server database: H2 over TCP on port 9092 (mem database "smartnet", flags of
//   res/values/settings.xml), loaded with src/main/sql/schema.sql and, for trying the app,
//   stubs/demo-data.sql;
// - the SMTP server GMailSender sends through: GreenMail on port 3025, any login accepted; every
//   mail it receives is also written to target/stubs/mail/NNN.txt;
// - the web server on port 8089: POST /r_voucher mails a residential voucher's code,
//   GET /speedtest.bin serves bytes for the download speed test, GET /video.mp4 serves bytes for
//   the video screens.
// Run from the project directory: bash stubs/run.sh (main), or StubServers.start() in tests.
package stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.mail.MailAddress;
import com.icegreen.greenmail.mail.MovingMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserException;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.h2.tools.Server;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class StubServers {

    private static final int DB_PORT = 9092;
    private static final int SMTP_PORT = 3025;
    private static final int HTTP_PORT = 8089;
    // settings.xml's db_url (the dbo schema is made here first); the database
    // lives as long as this JVM
    private static final String DB_URL = "jdbc:h2:tcp://localhost:" + DB_PORT + "/mem:smartnet;MODE=MSSQLServer;"
            + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
    private static final File SCHEMA = new File("src/main/sql/schema.sql");
    private static final File DEMO_DATA = new File("stubs/demo-data.sql");
    private static final File MAIL_DIR = new File("target/stubs/mail");
    private static final int SPEEDTEST_BYTES = 4 * 1024 * 1024;

    private static boolean started;
    private static Server database;
    private static Connection connection;
    private static GreenMail mail;
    private static HttpServer http;
    private static int mailFiles;

    public static void main(String[] args) throws Exception {
        start();
        resetDatabase(true);
        System.out.println("Demo data loaded from " + DEMO_DATA + ". Ctrl-C stops the servers.");
    }

    // Starts the three servers once per JVM, the database holding the schema without demo data
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // The -ifNotExists flag lets the connection below create the in-memory database over TCP,
        // which H2 otherwise refuses; on a real SQL Server the database must already exist before
        // a client can connect to it.
        database = Server.createTcpServer("-tcp", "-tcpPort", String.valueOf(DB_PORT), "-ifNotExists").start();
        connection = DriverManager.getConnection(DB_URL, "sa", "sa");
        resetDatabase(false);
        System.out.println("Database (H2 as SQL Server): " + DB_URL);

        mail = new GreenMail(new ServerSetup(SMTP_PORT, "localhost", ServerSetup.PROTOCOL_SMTP)) {
            @Override
            public synchronized void start() {
                super.start();
                writeMailFiles(getUserManager());
            }
        };
        mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        System.out.println("SMTP: localhost:" + SMTP_PORT + " (any login), mails also written to " + MAIL_DIR);

        http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
        http.createContext("/r_voucher", new VoucherMail());
        http.createContext("/speedtest.bin", new Bytes("application/octet-stream", speedtestBytes()));
        http.createContext("/video.mp4", new Bytes("video/mp4", videoBytes()));
        http.start();
        System.out.println("HTTP: http://localhost:" + HTTP_PORT + "/r_voucher, /speedtest.bin, /video.mp4");
        started = true;
    }

    // Empties the database and loads the schema, and the demo rows when demo is true
    public static synchronized void resetDatabase(boolean demo) throws IOException, SQLException {
        Statement statement = connection.createStatement();
        statement.execute("DROP ALL OBJECTS");
        statement.execute("CREATE SCHEMA dbo");
        statement.execute("SET SCHEMA dbo");
        statement.close();
        runScript(SCHEMA);
        if (demo) {
            runScript(DEMO_DATA);
        }
    }

    // The SMTP stand-in, holding every mail received since it started
    public static GreenMail mail() {
        return mail;
    }

    // Runs the statements of a script, each ending with ';' at a line end
    private static void runScript(File script) throws IOException, SQLException {
        String text = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        Statement statement = connection.createStatement();
        for (String sql : text.split(";[ \\t]*(\\r?\\n|$)")) {
            if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                try {
                    statement.execute(sql);
                } catch (SQLException e) {
                    throw new SQLException(script + ": " + e.getMessage() + "\n" + sql, e);
                }
            }
        }
        statement.close();
    }

    // Delivers as GreenMail does, then writes the mail to MAIL_DIR
    private static void writeMailFiles(UserManager users) {
        final MessageDeliveryHandler deliver = users.getMessageDeliveryHandler();
        users.setMessageDeliveryHandler(new MessageDeliveryHandler() {
            @Override
            public GreenMailUser handle(MovingMessage message, MailAddress to) throws MessagingException, UserException {
                GreenMailUser user = deliver.handle(message, to);
                try {
                    writeMailFile(message.getMessage(), to.getEmail());
                } catch (IOException e) {
                    System.err.println("Could not write the mail file: " + e);
                }
                return user;
            }
        });
    }

    private static synchronized void writeMailFile(MimeMessage message, String to) throws MessagingException, IOException {
        MAIL_DIR.mkdirs();
        File file;
        do {
            file = new File(MAIL_DIR, String.format("%03d.txt", ++mailFiles));
        } while (file.exists());
        StringBuilder text = new StringBuilder();
        text.append("From: ").append(InternetAddress.toString(message.getFrom())).append('\n');
        text.append("To: ").append(to).append('\n');
        text.append("Subject: ").append(message.getSubject()).append('\n');
        text.append("Date: ").append(message.getSentDate() != null ? message.getSentDate() : new Date()).append("\n\n");
        text.append(bodyText(message.getContent())).append('\n');
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Mail to " + to + " written to " + file);
    }

    private static String bodyText(Object content) throws MessagingException, IOException {
        if (content instanceof Multipart) {
            Multipart parts = (Multipart) content;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < parts.getCount(); i++) {
                BodyPart part = parts.getBodyPart(i);
                text.append(part.isMimeType("text/*") || part.getContent() instanceof Multipart
                        ? bodyText(part.getContent()) : "[" + part.getContentType() + "]").append('\n');
            }
            return text.toString();
        }
        return String.valueOf(content);
    }

    // POST /r_voucher (tag=r_voucher, email, name, snumber, cardprice): mails the voucher's code
    // to email through the SMTP stand-in
    private static class VoucherMail implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = form(exchange.getRequestBody());
            String reply;
            if (!"r_voucher".equals(form.get("tag"))) {
                reply = error("Unknown request tag");
            } else if (isEmpty(form.get("email")) || isEmpty(form.get("name")) || isEmpty(form.get("snumber"))
                    || isEmpty(form.get("cardprice"))) {
                reply = error("Required parameters email, name, snumber or cardprice are missing");
            } else {
                try {
                    sendVoucher(form.get("email"), form.get("name"), form.get("snumber"), form.get("cardprice"));
                    reply = "{\"error\":false}";
                } catch (MessagingException e) {
                    reply = error("Mail could not be sent: " + e.getMessage());
                }
            }
            send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
        }

        private static void sendVoucher(String email, String name, String snumber, String cardprice) throws MessagingException {
            Properties props = new Properties();
            props.setProperty("mail.smtp.host", "localhost");
            props.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress("vouchers@localhost"));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email, true));
            message.setSubject("Your voucher code", "UTF-8");
            message.setText("Dear " + name + ",\n\nYour Voucher Number is: " + snumber + "\nVoucher Value: " + cardprice
                    + "\n\nThank you for using our service\n", "UTF-8");
            Transport.send(message);
        }

        private static Map<String, String> form(InputStream body) throws IOException {
            Map<String, String> form = new HashMap<String, String>();
            String text = new String(readAll(body), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return form;
        }

        private static boolean isEmpty(String value) {
            return value == null || value.trim().isEmpty();
        }

        private static String error(String message) {
            return "{\"error\":true,\"error_msg\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\r", " ").replace("\n", " ") + "\"}";
        }
    }

    // Serves fixed bytes to GET (and HEAD)
    private static class Bytes implements HttpHandler {
        private final String type;
        private final byte[] bytes;

        Bytes(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else if ("GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, type, bytes);
            } else {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        readAll(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    // Pseudo-random bytes, so that no link compression shortens the download
    private static byte[] speedtestBytes() {
        byte[] bytes = new byte[SPEEDTEST_BYTES];
        new Random(42).nextBytes(bytes);
        return bytes;
    }

    // An MP4 file's leading "ftyp" box followed by a "free" box of zeros: the content type and
    // first bytes of a video, not a playable one
    private static byte[] videoBytes() {
        byte[] bytes = new byte[64 * 1024];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        int free = bytes.length - ftyp.length;
        // Writes the free box's size, 65536 - 24 = 65512, big-endian into its first four bytes, so
        // the box runs from offset 24 to the end of the 64 KiB.
        bytes[24] = (byte) (free >>> 24);
        bytes[25] = (byte) (free >>> 16);
        bytes[26] = (byte) (free >>> 8);
        bytes[27] = (byte) free;
        bytes[28] = 'f';
        bytes[29] = 'r';
        bytes[30] = 'e';
        bytes[31] = 'e';
        return bytes;
    }
}
