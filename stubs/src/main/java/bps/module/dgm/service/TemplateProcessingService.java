/* Stand-in for the document-generation module of the host platform: runs FreeMarker templates. */
package bps.module.dgm.service;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.stereotype.Service;

import bps.core.util.BPException;
import freemarker.template.Configuration;
import freemarker.template.Template;

@Service
public class TemplateProcessingService {

    private final Configuration configuration;

    public TemplateProcessingService(Configuration configuration) {
        this.configuration = configuration;
    }

    /** The template (a classpath template, such as checklist_template.ftl) filled from the model, as UTF-8. */
    public byte[] processTemplate(String templateName, Map<String, Object> model) throws BPException {
        try {
            final Template template = configuration.getTemplate(templateName);
            final StringWriter out = new StringWriter();
            template.process(model, out);
            return out.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BPException("TEMPLATE_ERROR", e.getMessage());
        }
    }
}
