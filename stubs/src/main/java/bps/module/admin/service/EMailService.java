/* Stand-in for the admin module of the host platform: sends mail by writing it to an outbox folder. */
package bps.module.admin.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import bps.module.admin.model.EMail;

@Service
public class EMailService {

    private static final Logger LOG = LoggerFactory.getLogger(EMailService.class);

    @Value("${bps.mail.outbox:data/outbox}")
    private String outbox;

    /** Writes the mail as one file to the outbox folder. */
    public void sendMail(EMail mail) {
        try {
            final Path dir = Files.createDirectories(Paths.get(outbox));
            final Path file = dir.resolve(System.currentTimeMillis() + "-" + UUID.randomUUID() + ".eml");
            final String text = "To: " + mail.getTo() + "\nSubject: " + mail.getSubject()
                    + "\nContent-Type: " + mail.getContentType() + "; charset=UTF-8\n\n" + mail.getText() + "\n";
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
            LOG.info("Mail to {} ({}) written to {}", mail.getTo(), mail.getSubject(), file);
        } catch (IOException e) {
            throw new IllegalStateException("Mail could not be written to the outbox", e);
        }
    }

    /** The same as sendMail; the stand-in sends at once. */
    public void sendMailAsync(EMail mail, Object callback) {
        sendMail(mail);
    }
}
