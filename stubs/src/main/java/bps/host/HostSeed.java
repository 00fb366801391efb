/*
 * Stand-in for the host platform: stores the modules' rights and seeds the sample data of the
 * stand-in (users, employees with personnel-file attributes, info-group fields, notification
 * templates). Every step is skipped when its rows exist.
 */
package bps.host;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.epd.model.EmployeeAttribute;
import bps.module.epd.model.InfogroupField;

@Component
@Transactional
public class HostSeed {

    @PersistenceContext
    private EntityManager em;

    private final PasswordEncoder passwordEncoder;

    @Value("${bps.seed.password}")
    private String password;

    public HostSeed(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    public void storeRights(List<Right> rights) {
        rights.forEach(r -> {
            if (right(r.getName()) == null) em.persist(new Right(r.getName(), r.getOwnerModuleId()));
        });
    }

    private Right right(String name) {
        return em.createQuery("select r from Right r where r.name = :n", Right.class).setParameter("n", name)
                .getResultStream().findFirst().orElse(null);
    }

    public void seed() {
        if (em.createQuery("select count(u) from User u", Long.class).getSingleResult() > 0) return;
        user("admin", "Ada", "Admin", "admin@example.com", "HRA_ADMIN");
        user("manager", "Max", "Manager", "manager@example.com", "HRA_MANAGER");
        user("support", "Sue", "Support", "support@example.com", "HRA_SUPPORT");
        final User anna = user("anna.muster", "Anna", "Muster", "anna.muster@example.com");
        final User peter = user("peter.beispiel", "Peter", "Beispiel", "peter.beispiel@example.com");

        field("DOC_ONBOARDING", "Onboarding documents", InfogroupField.TYPE_DOCUMENT);
        field("DOC_OFFBOARDING", "Offboarding documents", InfogroupField.TYPE_DOCUMENT);
        field("DOC_CONTRACTS", "Contracts", InfogroupField.TYPE_DOCUMENT);
        final InfogroupField firstName = field("FIRST_NAME", "First name", 1);
        final InfogroupField lastName = field("LAST_NAME", "Last name", 1);
        final InfogroupField gender = field("GENDER", "Gender", 2);
        final InfogroupField birthday = field("BIRTHDAY", "Birthday", 3);
        final InfogroupField street = field("STREET", "Street", 1);
        final InfogroupField place = field("PLACE", "Place", 1);

        attribute(anna, firstName, "Anna", null, null);
        attribute(anna, lastName, "Muster", null, null);
        attribute(anna, gender, null, "1", null);
        attribute(anna, birthday, null, null, LocalDate.of(1985, 4, 12));
        attribute(anna, street, "Bahnhofstrasse", null, null);
        attribute(anna, place, "Bern", null, null);
        attribute(peter, firstName, "Peter", null, null);
        attribute(peter, lastName, "Beispiel", null, null);
        attribute(peter, gender, null, "MALE", null);
        attribute(peter, birthday, null, null, LocalDate.of(1979, 11, 3));

        template("WELCOME", "Welcome of a new employee");
        template("INVENTORY", "Inventory order");
        template("TOPBAU", "Registration at topbau");
    }

    private User user(String login, String firstName, String lastName, String email, String... rights) {
        final User user = new User();
        user.setLogin(login);
        user.setPassword(passwordEncoder.encode(password));
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
        for (String r : rights) user.getRights().add(right(r));
        em.persist(user);
        return user;
    }

    private InfogroupField field(String code, String title, int type) {
        final InfogroupField field = new InfogroupField();
        field.setCode(code);
        field.setTitle(title);
        field.setType(type);
        em.persist(field);
        return field;
    }

    private void attribute(User employee, InfogroupField field, String text, String select, LocalDate date) {
        final EmployeeAttribute attribute = new EmployeeAttribute();
        attribute.setEmployee(employee);
        attribute.setField(field);
        attribute.setStringValue(text);
        attribute.setSelectValue(select);
        attribute.setDateValue(date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        em.persist(attribute);
    }

    private void template(String code, String title) {
        final NotificationTemplate template = new NotificationTemplate();
        template.setCode(code);
        template.setTitle(title);
        em.persist(template);
    }
}
