/*
 * Stand-in for the host platform's web layer: the signed-in User and @DefaultOrder Table handler
 * arguments, id-to-entity and upload-to-BPSFile conversion, date formats, the menu and errors for
 * the layout, and the "entity" function of the views.
 */
package bps.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.MethodParameter;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;
import org.springframework.format.FormatterRegistry;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

import bps.core.annotation.DefaultOrder;
import bps.core.module.Module;
import bps.core.repository.Table;
import bps.core.util.MenuItem;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.User;
import freemarker.template.Configuration;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

@org.springframework.context.annotation.Configuration
@ControllerAdvice
public class HostWeb implements WebMvcConfigurer {

    @PersistenceContext
    private EntityManager em;

    private final ApplicationContext context;
    private final Configuration freemarker;

    public HostWeb(ApplicationContext context, Configuration freemarker) {
        this.context = context;
        this.freemarker = freemarker;
    }

    /** English unless the browser asks for another language. */
    @Bean
    public LocaleResolver localeResolver() {
        final AcceptHeaderLocaleResolver resolver = new AcceptHeaderLocaleResolver();
        resolver.setDefaultLocale(Locale.ENGLISH);
        LocaleContextHolder.setDefaultLocale(Locale.ENGLISH);
        return resolver;
    }

    /** entity("class.Name", id) in a view loads that entity, as the form converter does. */
    @PostConstruct
    void views() {
        freemarker.setSharedVariable("entity", (TemplateMethodModelEx) args -> {
            try {
                return toEntity(Class.forName(args.get(0).toString()), args.get(1).toString());
            } catch (ClassNotFoundException e) {
                throw new TemplateModelException(e);
            }
        });
    }

    /** An empty file input keeps what the form's other field of that name holds. */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.setBindEmptyMultipartFiles(false);
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        binder.registerCustomEditor(java.util.Date.class, new CustomDateEditor(format, true));
    }

    private Object toEntity(Class<?> type, String id) {
        return id == null || id.isBlank() ? null : em.find(type, Long.valueOf(id.trim()));
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        final DateTimeFormatterRegistrar iso = new DateTimeFormatterRegistrar();
        iso.setUseIsoFormat(true);
        iso.registerFormatters(registry);
        registry.addConverter(new ConditionalGenericConverter() {
            @Override
            public Set<ConvertiblePair> getConvertibleTypes() {
                return Collections.singleton(new ConvertiblePair(String.class, Object.class));
            }

            @Override
            public boolean matches(TypeDescriptor source, TypeDescriptor target) {
                return target.getType().isAnnotationPresent(Entity.class);
            }

            @Override
            public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
                return toEntity(targetType.getType(), (String) source);
            }
        });
        registry.addConverter(MultipartFile.class, BPSFile.class, upload -> {
            if (upload.isEmpty()) return null;
            final BPSFile file = new BPSFile();
            file.setName(upload.getOriginalFilename());
            file.setMimeType(upload.getContentType() == null ? "application/octet-stream" : upload.getContentType());
            file.setSize(upload.getSize());
            final BPSFileContent content = new BPSFileContent();
            try {
                content.setBytes(upload.getBytes());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            file.setContent(content);
            return file;
        });
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(new HandlerMethodArgumentResolver() {
            @Override
            public boolean supportsParameter(MethodParameter parameter) {
                return parameter.getParameterType() == User.class && !parameter.hasParameterAnnotations();
            }

            @Override
            public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mav, NativeWebRequest request,
                    WebDataBinderFactory binderFactory) {
                return currentUser();
            }
        });
        resolvers.add(new HandlerMethodArgumentResolver() {
            @Override
            public boolean supportsParameter(MethodParameter parameter) {
                return parameter.getParameterType() == Table.class && parameter.hasParameterAnnotation(DefaultOrder.class);
            }

            /** Page and order come from the request (page, sort) or from the session, by table name. */
            @Override
            public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mav, NativeWebRequest request,
                    WebDataBinderFactory binderFactory) {
                final DefaultOrder defaults = parameter.getParameterAnnotation(DefaultOrder.class);
                final HttpSession session = request.getNativeRequest(HttpServletRequest.class).getSession();
                final String key = "TABLE_" + defaults.name();
                final Object[] state = session.getAttribute(key) == null
                        ? new Object[]{1, defaults.order(), true} : (Object[]) session.getAttribute(key);
                if (request.getParameter("page") != null) state[0] = Integer.valueOf(request.getParameter("page"));
                if (request.getParameter("sort") != null) {
                    state[2] = !request.getParameter("sort").equals(state[1]) || !(Boolean) state[2];
                    state[1] = request.getParameter("sort");
                }
                session.setAttribute(key, state);
                final Table<Object> table = new Table<>(defaults.name(), (String) state[1]);
                table.setPage((Integer) state[0]);
                table.setAsc((Boolean) state[2]);
                mav.addAttribute("table", table);
                return table;
            }
        });
    }

    User currentUser() {
        final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth == null) return null;
        return em.createQuery("select u from User u where u.login = :l", User.class).setParameter("l", auth.getName())
                .getResultStream().findFirst().orElse(null);
    }

    /** The layout's menu of every module for the signed-in user, and the form errors of the model. */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView mav) {
                if (mav == null || (mav.getViewName() != null && mav.getViewName().startsWith("redirect:"))) return;
                final User user = currentUser();
                final List<MenuItem> menu = new ArrayList<>();
                if (user != null) context.getBeansOfType(Module.class).values().forEach(m -> menu.addAll(m.getMenu(user)));
                mav.addObject("hostMenu", menu);
                mav.addObject("hostUser", user);
                final List<String> errors = new ArrayList<>();
                for (Map.Entry<String, Object> e : mav.getModel().entrySet()) {
                    if (e.getKey().startsWith(BindingResult.MODEL_KEY_PREFIX) && e.getValue() instanceof BindingResult) {
                        ((BindingResult) e.getValue()).getAllErrors().forEach(error ->
                                errors.add(MessageUtils.getMessageSource().getMessage(error, LocaleContextHolder.getLocale())));
                    }
                }
                mav.addObject("hostErrors", errors);
            }
        });
    }
}
