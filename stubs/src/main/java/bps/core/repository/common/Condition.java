/* Stand-in for the host platform: the conditions of a Filter, written as JPQL. */
package bps.core.repository.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Condition implements ConditionValue {

    private final Function<Query, String> jpql;
    private boolean active;

    Condition(Function<Query, String> jpql, boolean active) {
        this.jpql = jpql;
        this.active = active;
    }

    private Object value;

    private static Condition of(Object value, Function<Query, String> jpql) {
        final Condition c = new Condition(jpql, true);
        c.value = value;
        return c;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String toJpql(Query query) {
        return jpql.apply(query);
    }

    /** Drops the condition when its value is null, "" or an empty collection. */
    public Condition ifNotEmpty() {
        final Object v = value;
        if (v == null || "".equals(v) || (v instanceof Collection && ((Collection<?>) v).isEmpty())
                || (v instanceof Map && ((Map<?, ?>) v).isEmpty())) {
            active = false;
        }
        return this;
    }

    /** Keeps the condition only while the supplier says true. */
    public Condition ifValid(BooleanSupplier valid) {
        active = active && valid.getAsBoolean();
        return this;
    }

    public static Condition equal(String path, Object value) {
        return of(value, q -> value == null ? q.path(path) + " is null" : q.path(path) + " = " + q.bind(value));
    }

    /** Case-insensitive substring match. */
    public static Condition anywhere(String path, String value) {
        return of(value, q -> "lower(" + q.path(path) + ") like " + q.bind("%" + (value == null ? "" : value.toLowerCase()) + "%"));
    }

    /** The attributes joined by a space, as one text expression. */
    public static String concat(String first, String second) {
        return "concat(" + first + ",' '," + second + ")";
    }

    public static Condition in(String path, Collection<?> values) {
        return of(values, q -> values == null || values.isEmpty() ? "1 = 0" : q.path(path) + " in (" + q.bind(values) + ")");
    }

    public static Condition like(String path, String pattern) {
        return of(pattern, q -> q.path(path) + " like " + q.bind(pattern));
    }

    public static Condition contains(String collectionPath, Object element) {
        return of(element, q -> q.bind(element) + " member of " + q.path(collectionPath));
    }

    public static Condition isNotEmptyCollection(String path) {
        return of(path, q -> q.path(path) + " is not empty");
    }

    public static Condition isNotNull(String path) {
        return of(path, q -> q.path(path) + " is not null");
    }

    /** path in (jpql), the JPQL's named parameters given as placeholders. */
    public static Condition inSubquery(String path, String jpql, P... params) {
        return of(jpql, q -> {
            for (P p : params) q.bind(p.name, p.value);
            return q.path(path) + " in (" + jpql + ")";
        });
    }

    public static P placeholder(String name, Object value) {
        return new P(name, value);
    }

    static String group(Query query, List<ConditionValue> conditions, String operator) {
        final List<String> parts = conditions.stream().filter(ConditionValue::isActive)
                .map(c -> "(" + c.toJpql(query) + ")").collect(Collectors.toList());
        return parts.isEmpty() ? "" : String.join(operator, parts);
    }

    /** A named parameter of a sub-query. */
    public static class P {
        private final String name;
        private final Object value;

        P(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }
}
