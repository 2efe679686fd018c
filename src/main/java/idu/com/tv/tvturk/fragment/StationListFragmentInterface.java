/*
 * Common calls for station list fragments: redraw the list and report the shown sub-category.
 */
package idu.com.tv.tvturk.fragment;

public interface StationListFragmentInterface {
    void refreshView();
    Long getSubCatId();
}
