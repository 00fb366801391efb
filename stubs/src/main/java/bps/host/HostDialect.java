/*
 * Stand-in for the host platform's database: H2 in SQL Server mode, which takes standard
 * OFFSET/FETCH paging instead of LIMIT.
 */
package bps.host;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.AbstractLimitHandler;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.LimitHelper;
import org.hibernate.engine.spi.RowSelection;

public class HostDialect extends H2Dialect {

    private static final LimitHandler PAGING = new AbstractLimitHandler() {
        @Override
        public boolean supportsLimit() {
            return true;
        }

        @Override
        public String processSql(String sql, RowSelection selection) {
            return sql + (LimitHelper.hasFirstRow(selection) ? " offset ? rows fetch next ? rows only" : " fetch first ? rows only");
        }
    };

    @Override
    public LimitHandler getLimitHandler() {
        return PAGING;
    }
}
