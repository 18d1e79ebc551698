/*
 * Immutable holder for one page of a paged result: the items on that page, which page it is, how
 * many pages exist and how many rows exist in total. The values are only read back through
 * getters.
 */
package cn.valsania.android.pet.util;

import java.util.List;

/**
 * 分页数据：{totalPage, pageSize, pageNumber, totalRow, list}
 */
public class Page<T> {

    private List<T> list;

    private int pageNumber;

    private int totalPage;

    private int totalRow;

    /**
     * Stores the values as given, with no check that the list size, totalPage and totalRow agree.
     */
    public Page(List<T> list, int pageNumber, int pageSize, int totalPage, int totalRow) {
        this.list = list;
        this.pageNumber = pageNumber;
        this.totalPage = totalPage;
        this.totalRow = totalRow;
    }

    public List<T> getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }
}
