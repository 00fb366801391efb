package bps.module.hra_ber;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;

import bps.core.repository.CommonRepository;
import bps.host.HostApplication;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * The whole program (host stand-in and module) on an in-memory database, driven through MockMvc
 * as the seeded users.
 */
@SpringBootTest(classes = HostApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:hra_ber;MODE=MSSQLServer;DB_CLOSE_DELAY=-1",
        "bps.mail.outbox=target/test-outbox"})
@AutoConfigureMockMvc
public abstract class WebTestBase {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected CommonRepository commonRepository;

    protected static RequestPostProcessor admin() {
        return user("admin").roles("HRA_ADMIN");
    }

    protected static RequestPostProcessor manager() {
        return user("manager").roles("HRA_MANAGER");
    }

    protected static RequestPostProcessor support() {
        return user("support").roles("HRA_SUPPORT");
    }
}
