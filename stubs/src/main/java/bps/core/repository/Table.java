/* Stand-in for the host platform: one page of a list, with its order and the total count. */
package bps.core.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table<T> implements Serializable {

    private final String name;
    private int page = 1;
    private int pageSize = 20;
    private String order;
    private boolean asc = true;
    private List<T> rows = new ArrayList<>();
    private long total;

    public Table(String name, String order) {
        this.name = name;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = Math.max(1, page);
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getPages() {
        return (int) Math.max(1, (total + pageSize - 1) / pageSize);
    }
}
