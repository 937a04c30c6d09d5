// Stand-in for the expandable RecyclerView library's Parent: a row with child rows under it.
package com.bignerdranch.expandablerecyclerview;

import java.util.List;

public interface Parent<C> {
    List<C> getChildList();

    boolean isInitiallyExpanded();
}
