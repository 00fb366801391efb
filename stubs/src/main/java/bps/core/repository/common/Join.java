/* Stand-in for the host platform: a join of a query, with an optional extra join condition. */
package bps.core.repository.common;

public class Join {

    private final String type;
    private final String path;
    private final String alias;
    private ConditionValue on;

    private Join(String type, String path, String alias) {
        this.type = type;
        this.path = path;
        this.alias = alias;
    }

    public static Join joinLeft(String path, String alias) {
        return new Join("left join", path, alias);
    }

    public static Join joinInner(String path, String alias) {
        return new Join("join", path, alias);
    }

    public Join on(ConditionValue condition) {
        this.on = condition;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    String toJpql(Query query) {
        String jpql = " " + type + " " + query.path(path) + " " + alias;
        if (on != null && on.isActive()) jpql += " on " + on.toJpql(query);
        return jpql;
    }
}
