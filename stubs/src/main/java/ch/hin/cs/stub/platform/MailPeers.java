// Stands in for the remote platform's mail entry (SMTP, POP3, IMAP) and an SMTP server for admin mail (not part of the client).
package ch.hin.cs.stub.platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Just enough of each protocol for a short session. SMTP keeps each message as a file in its folder;
 * POP3 and IMAP list the messages of their folder.
 */
class MailPeers {

    private static final Logger logger = Logger.getLogger(MailPeers.class);
    private static final AtomicInteger counter = new AtomicInteger();

    static void smtp(Socket socket, File folder) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        write(out, "220 localhost ESMTP stand-in ready");
        StringBuilder envelope = new StringBuilder();
        for (String line = TlsOrigin.readLine(in); line != null; line = TlsOrigin.readLine(in)) {
            String command = line.toUpperCase();
            if (command.startsWith("EHLO") || command.startsWith("HELO")) {
                write(out, "250 localhost");
            } else if (command.startsWith("MAIL FROM:") || command.startsWith("RCPT TO:")) {
                envelope.append(command.startsWith("MAIL") ? "X-Envelope-From: " : "X-Envelope-To: ")
                        .append(line.substring(line.indexOf(':') + 1).trim()).append("\r\n");
                write(out, "250 OK");
            } else if (command.equals("DATA")) {
                write(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder message = new StringBuilder(envelope);
                for (String data = TlsOrigin.readLine(in); data != null && !data.equals("."); data = TlsOrigin.readLine(in)) {
                    message.append(data.startsWith("..") ? data.substring(1) : data).append("\r\n");
                }
                folder.mkdirs();
                File file = new File(folder, System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".eml");
                Files.write(file.toPath(), message.toString().getBytes(StandardCharsets.ISO_8859_1));
                logger.info("Kept a message in " + file);
                envelope.setLength(0);
                write(out, "250 OK queued as " + file.getName());
            } else if (command.equals("RSET") || command.equals("NOOP")) {
                envelope.setLength(0);
                write(out, "250 OK");
            } else if (command.equals("QUIT")) {
                write(out, "221 Bye");
                return;
            } else {
                write(out, "502 Command not implemented");
            }
        }
    }

    static void pop3(Socket socket, File folder) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        write(out, "+OK POP3 stand-in ready");
        File[] messages = messages(folder);
        for (String line = TlsOrigin.readLine(in); line != null; line = TlsOrigin.readLine(in)) {
            String[] command = line.split(" ");
            switch (command[0].toUpperCase()) {
                case "USER":
                case "PASS":
                case "NOOP":
                case "DELE":
                    write(out, "+OK");
                    break;
                case "STAT":
                    write(out, "+OK " + messages.length + " " + Arrays.stream(messages).mapToLong(File::length).sum());
                    break;
                case "LIST":
                    StringBuilder list = new StringBuilder("+OK " + messages.length + " messages\r\n");
                    for (int i = 0; i < messages.length; i++) {
                        list.append(i + 1).append(' ').append(messages[i].length()).append("\r\n");
                    }
                    write(out, list.append('.').toString());
                    break;
                case "RETR":
                    int index = command.length > 1 && command[1].matches("\\d+") ? Integer.parseInt(command[1]) - 1 : -1;
                    if (index < 0 || index >= messages.length) {
                        write(out, "-ERR no such message");
                    } else {
                        String text = new String(Files.readAllBytes(messages[index].toPath()), StandardCharsets.ISO_8859_1);
                        write(out, "+OK\r\n" + text.replaceAll("(?m)^\\.", "..") + (text.endsWith("\n") ? "" : "\r\n") + ".");
                    }
                    break;
                case "QUIT":
                    write(out, "+OK Bye");
                    return;
                default:
                    write(out, "-ERR unknown command");
            }
        }
    }

    static void imap(Socket socket, File folder) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        write(out, "* OK IMAP4rev1 stand-in ready");
        for (String line = TlsOrigin.readLine(in); line != null; line = TlsOrigin.readLine(in)) {
            String[] command = line.split(" ");
            String tag = command[0];
            String name = command.length > 1 ? command[1].toUpperCase() : "";
            if (name.equals("CAPABILITY")) {
                write(out, "* CAPABILITY IMAP4rev1 AUTH=PLAIN\r\n" + tag + " OK CAPABILITY completed");
            } else if (name.equals("LOGIN") || name.equals("NOOP")) {
                write(out, tag + " OK " + name + " completed");
            } else if (name.equals("LIST")) {
                write(out, "* LIST (\\HasNoChildren) \"/\" INBOX\r\n" + tag + " OK LIST completed");
            } else if (name.equals("SELECT") || name.equals("EXAMINE")) {
                write(out, "* " + messages(folder).length + " EXISTS\r\n* 0 RECENT\r\n" + tag + " OK [READ-WRITE] " + name + " completed");
            } else if (name.equals("LOGOUT")) {
                write(out, "* BYE stand-in logging out\r\n" + tag + " OK LOGOUT completed");
                return;
            } else {
                write(out, tag + " BAD unknown command");
            }
        }
    }

    private static File[] messages(File folder) {
        File[] messages = folder.listFiles((dir, name) -> name.endsWith(".eml"));
        if (messages == null) {
            return new File[0];
        }
        Arrays.sort(messages);
        return messages;
    }

    private static void write(OutputStream out, String reply) throws IOException {
        out.write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
