// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview, not served by any
// registry): builds the menu of the row at the given adapter position.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu, int position);
}
