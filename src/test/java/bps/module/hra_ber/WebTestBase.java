/*
 * Base class for the module's web tests: it boots the whole application on an H2 in-memory
 * database in SQL Server mode and writes outgoing mail to target/test-outbox. It injects MockMvc
 * and the common repository for subclasses. Static helpers supply mock principals for three roles,
 * while instance helpers look up seeded users and fields, save titled entities and build file
 * entities. A separate download path fetches raw response bytes, and unzip turns a zip body into a
 * map by entry name. DB_CLOSE_DELAY=-1 keeps the database alive while the JVM runs, so data
 * persists between test classes that share the cached context.
 */
package bps.module.hra_ber;

import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.core.model.DBPermanentEntity;
import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.host.HostApplication;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.User;
import bps.module.epd.model.InfogroupField;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The whole program (host stand-in and module) on an in-memory database, driven through MockMvc
 * as the seeded users.
 */
@SpringBootTest(classes = HostApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:hra_ber;MODE=MSSQLServer;DB_CLOSE_DELAY=-1",
        "bps.mail.outbox=target/test-outbox"})
@AutoConfigureMockMvc
public abstract class WebTestBase {

    // Shared MockMvc configured by AutoConfigureMockMvc; used for every ordinary request.
    @Autowired
    protected MockMvc mvc;

    // Used to seed and read entities directly, before and after requests.
    @Autowired
    protected CommonRepository commonRepository;

    // Needed only by download, which builds its own MockMvc from this context.
    @Autowired
    private WebApplicationContext context;

    // Mock principal with the given name; roles() prepends ROLE_, so the granted authority is
    // ROLE_HRA_ADMIN.
    protected static RequestPostProcessor admin() {
        return SecurityMockMvcRequestPostProcessors.user("admin").roles("HRA_ADMIN");
    }

    protected static RequestPostProcessor manager() {
        return SecurityMockMvcRequestPostProcessors.user("manager").roles("HRA_MANAGER");
    }

    protected static RequestPostProcessor support() {
        return SecurityMockMvcRequestPostProcessors.user("support").roles("HRA_SUPPORT");
    }

    // Looks up a seeded user by an equality condition on login; the tests pass admin, manager and
    // support.
    protected User user(String login) {
        return commonRepository.find(User.class, new Filter().where(Condition.equal("login", login)));
    }

    // Same lookup pattern for an InfogroupField, matching on its code.
    protected InfogroupField field(String code) {
        return commonRepository.find(InfogroupField.class, new Filter().where(Condition.equal("code", code)));
    }

    /** Saves the entity with its English title. */
    protected <T extends DBPermanentEntity> T titled(T entity, String title) {
        // BeanWrapperImpl sets the "titles" property by reflection, so any entity with such a
        // property works without a common setter; wrapping Map.of in a HashMap hands the entity a
        // mutable map.
        new BeanWrapperImpl(entity).setPropertyValue("titles", new HashMap<>(Map.of("EN", title)));
        // Saved here, so the returned entity is the same instance passed in.
        commonRepository.save(entity);
        return entity;
    }

    // Builds an unsaved BPSFile whose size is the byte count and whose content holds the same
    // array; saving is left to the caller.
    protected static BPSFile file(String name, String mimeType, byte[] bytes) {
        final BPSFile file = new BPSFile();
        file.setName(name);
        file.setMimeType(mimeType);
        file.setSize(bytes.length);
        final BPSFileContent content = new BPSFileContent();
        content.setBytes(bytes);
        file.setContent(content);
        return file;
    }

    /** Without the printing of the shared MockMvc, which cannot decode the preview's "binary" encoding. */
    protected byte[] download(String url) throws Exception {
        // A fresh MockMvc with Spring Security applied but without the shared instance's printing;
        // the request always runs as admin, and the body bytes are returned only after a 200
        // status is asserted.
        return MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build().perform(get(url).with(admin()))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
    }

    protected static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        // Entry names map to their full bytes; if a name repeats, the later entry replaces the
        // earlier one.
        final Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // getNextEntry returns null after the last entry, and readAllBytes reads only up to
            // the end of the current entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
        }
        return entries;
    }
}
