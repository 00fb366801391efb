/* Stand-in for the host platform: builds one JPQL query from a Filter and collects its parameters. */
package bps.core.repository.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Query {

    /** Alias of the queried entity. */
    public static final String ROOT = "ent";

    private static final Pattern FUNCTION = Pattern.compile("^(\\w+)\\s*\\((.*)\\)$");

    private final Set<String> aliases;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public Query(Set<String> aliases) {
        this.aliases = aliases;
    }

    /** Binds a value under a fresh name and returns the name as written in JPQL. */
    public String bind(Object value) {
        final String name = "hp" + params.size();
        params.put(name, value);
        return ":" + name;
    }

    public void bind(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * A path as JPQL: a join alias stays, a root attribute gets the root alias, a function such as
     * key(title) or concat(firstName,' ',lastName) has each argument resolved the same way.
     */
    public String path(String path) {
        final String p = path.trim();
        if (p.startsWith("'")) return p;
        final Matcher m = FUNCTION.matcher(p);
        if (m.matches()) {
            final StringBuilder sb = new StringBuilder(m.group(1)).append('(');
            final String[] args = m.group(2).split(",");
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? "," : "").append(path(args[i]));
            }
            return sb.append(')').toString();
        }
        final String first = p.contains(".") ? p.substring(0, p.indexOf('.')) : p;
        return aliases.contains(first) || first.equals(ROOT) ? p : ROOT + "." + p;
    }
}
