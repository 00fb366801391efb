/* Stand-in for the admin module of the host platform: a user who signs in, with rights. */
package bps.module.admin.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import bps.core.model.DBPermanentEntity;

@Entity
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class User extends DBPermanentEntity {

    private String login;
    @JsonIgnore
    private String password;
    private String firstName;
    private String lastName;
    private String email;

    @JsonIgnore
    @ManyToMany(fetch = FetchType.EAGER)
    private Set<Right> rights = new HashSet<>();

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Set<Right> getRights() {
        return rights;
    }

    /** "Last First". */
    public String getNameLF() {
        return (lastName == null ? "" : lastName) + " " + (firstName == null ? "" : firstName);
    }

    public boolean hasRight(String right) {
        return rights.stream().anyMatch(r -> r.getName().equals(right));
    }

    public boolean hasAtLeastRight(String... rights) {
        return Arrays.stream(rights).anyMatch(this::hasRight);
    }

    @Override
    public String toString() {
        return getNameLF();
    }
}
