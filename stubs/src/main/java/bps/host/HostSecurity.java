/* Stand-in for the host platform's sign-in: form login against the admin module's users. */
package bps.host;

import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.transaction.annotation.Transactional;

import bps.module.admin.model.User;

@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true, proxyTargetClass = true)
public class HostSecurity {

    @PersistenceContext
    private EntityManager em;

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /** A live user by login; each right becomes the authority ROLE_&lt;right&gt;. */
    @Bean
    public UserDetailsService userDetailsService() {
        return new UserDetailsService() {
            @Override
            @Transactional(readOnly = true)
            public org.springframework.security.core.userdetails.UserDetails loadUserByUsername(String login) {
                final User user = em.createQuery("select u from User u where u.login = :l and u.deleted = false", User.class)
                        .setParameter("l", login).getResultStream().findFirst()
                        .orElseThrow(() -> new UsernameNotFoundException(login));
                return new org.springframework.security.core.userdetails.User(user.getLogin(), user.getPassword(),
                        user.getRights().stream().map(r -> new SimpleGrantedAuthority("ROLE_" + r.getName()))
                                .collect(Collectors.toList()));
            }
        };
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        http.authorizeRequests(a -> a.antMatchers("/login", "/host/**").permitAll().anyRequest().authenticated())
                .formLogin(f -> f.loginPage("/login").defaultSuccessUrl("/", false).permitAll())
                .logout(l -> l.logoutUrl("/logout").logoutSuccessUrl("/login?logout"))
                .csrf(c -> c.disable());
        return http.build();
    }
}
