/* Stand-in for the host platform: a part of a query's where clause. */
package bps.core.repository.common;

public interface ConditionValue {

    /** Whether the condition takes part in the query; a dropped one adds nothing. */
    boolean isActive();

    /** Writes the condition as JPQL, binding its values through the query. */
    String toJpql(Query query);
}
