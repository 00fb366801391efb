/* Stand-in for the host platform: facts about the running platform. */
package bps.core.component;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BPS {

    @Value("${bps.base-url:http://localhost:8080}")
    private String baseURL;

    /** Absolute address of the application, without a trailing slash. */
    public String getBaseURL() {
        return baseURL.endsWith("/") ? baseURL.substring(0, baseURL.length() - 1) : baseURL;
    }
}
