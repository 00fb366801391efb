/*
 * Stand-in for the host platform: starts the platform, finds every Module on the classpath,
 * registers and autowires it, stores its rights, and starts and closes it.
 */
package bps.host;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.type.filter.AssignableTypeFilter;

import bps.core.module.Module;

@SpringBootApplication(scanBasePackages = "bps")
@EntityScan("bps")
public class HostApplication {

    private static final Logger LOG = LoggerFactory.getLogger(HostApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }

    /** Registers every implementation of Module under bps as an autowired bean. */
    @Bean
    public static BeanDefinitionRegistryPostProcessor moduleRegistrar() {
        return new BeanDefinitionRegistryPostProcessor() {
            @Override
            public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) {
                final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
                scanner.addIncludeFilter(new AssignableTypeFilter(Module.class));
                scanner.findCandidateComponents("bps").forEach(candidate ->
                        registry.registerBeanDefinition(candidate.getBeanClassName(), candidate));
            }

            @Override
            public void postProcessBeanFactory(org.springframework.beans.factory.config.ConfigurableListableBeanFactory factory) {
            }
        };
    }

    /** Once the schema exists: stores each module's rights, logs it and starts it. */
    @EventListener(ApplicationReadyEvent.class)
    public void start(ApplicationReadyEvent event) {
        final List<Module> modules = List.copyOf(event.getApplicationContext().getBeansOfType(Module.class).values());
        final HostSeed seed = event.getApplicationContext().getBean(HostSeed.class);
        for (Module module : modules) {
            seed.storeRights(module.getRights());
            LOG.info("Module {} {} needs {}", module.getId(), module.getVersion(), module.getDependencies());
            module.onStart();
        }
        seed.seed();
    }

    @EventListener(ContextClosedEvent.class)
    public void close(ContextClosedEvent event) {
        event.getApplicationContext().getBeansOfType(Module.class).values().forEach(Module::onClose);
    }
}
