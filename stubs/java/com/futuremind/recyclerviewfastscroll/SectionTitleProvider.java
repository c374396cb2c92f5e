// Stand-in for the RecyclerViewFastScroll library (not served here): an adapter implementing this
// supplies the text the fast scroller's bubble shows for a position.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
