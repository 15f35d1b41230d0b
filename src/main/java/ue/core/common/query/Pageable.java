/*
 * Holds a zero-based page number and a page size. Neither the constructors nor the setters check
 * the values, so they are stored as given.
 */
package ue.core.common.query;

import java.io.Serializable;

/**
 * 分页信息，页码从0开始。
 */
public class Pageable implements Serializable {

    private static final long serialVersionUID = -6519232617014236347L;

    /** 默认每页行数 */
    public static final int DEFAULT_ROWS = 20;

    /** 页码，从0开始 */
    private int page;
    /** 每页行数 */
    private int rows;

    public Pageable(int page) {
        // The page size falls back to DEFAULT_ROWS, so Pageable(2) means the third page of 20
        // rows.
        this(page, DEFAULT_ROWS);
    }

    public Pageable(int page, int rows) {
        this.page = page;
        this.rows = rows;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
