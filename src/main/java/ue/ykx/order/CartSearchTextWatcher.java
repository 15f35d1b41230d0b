/*
 * Filters the cart list as the user types: a non-empty search string shows the fragment's keyword
 * matches, and an empty one restores the full billings list.
 */
package ue.ykx.order;

import ue.ykx.util.YkxTextWatcher;

class CartSearchTextWatcher extends YkxTextWatcher {
    final NewShoppingCartFragment fragment;

    CartSearchTextWatcher(NewShoppingCartFragment cartFragment) {
        super();
        fragment = cartFragment;
    }

    @Override
    public void input(String s, int start, int before, int count) {
        if (s.length() > 0) {
            fragment.cartAdapter.notifyDataSetChanged(fragment.searchForKeyword(s));
        } else {
            fragment.cartAdapter.notifyDataSetChanged(fragment.billings);
        }
    }
}
