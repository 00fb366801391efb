/* Stand-in for the host platform: the joins, conditions and distinct flag of a query. */
package bps.core.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Filter {

    private final List<Join> joins = new ArrayList<>();
    private final List<ConditionValue> conditions = new ArrayList<>();
    private boolean distinct;

    public Filter where(ConditionValue... conditions) {
        this.conditions.addAll(Arrays.asList(conditions));
        return this;
    }

    public Filter join(Join join) {
        joins.add(join);
        return this;
    }

    public Filter distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /** An OR group of the conditions that are not dropped. */
    public static ConditionValue or(ConditionValue... conditions) {
        return new Condition(q -> {
            final String group = Condition.group(q, Arrays.asList(conditions), " or ");
            return group.isEmpty() ? "1 = 1" : group;
        }, true);
    }

    public Set<String> aliases() {
        return joins.stream().map(Join::getAlias).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The joins and the where clause, as JPQL after "from Entity ent". */
    public String toJpql(Query query) {
        final StringBuilder sb = new StringBuilder();
        joins.forEach(j -> sb.append(j.toJpql(query)));
        final String where = Condition.group(query, conditions, " and ");
        if (!where.isEmpty()) sb.append(" where ").append(where);
        return sb.toString();
    }
}
