/*
 * UI-thread task that hides or restores the template rows of ShopFragment's current tab, using the
 * fragment's animation helpers and its cached row heights. Which rows are touched depends on the
 * type of tabItems at currentTab, the same way as in onPageSelected.
 */
package sticker.shop;

public final class TabVisibilityTask implements Runnable {
    public final int index;
    public final ShopFragment fragment;

    public TabVisibilityTask(ShopFragment shopFragment, int index) {
        this.index = index;
        this.fragment = shopFragment;
    }

    // Index 0 hides the recyclers of the current tab, any other index shows them
    @Override
    public final void run() {
        switch (index) {
            case 0:
                ShopFragment shopFragment = this.fragment;
                // Type 1 hides only the poster row, because the splicing row is already GONE for
                // that tab. Type 3 hides both rows. Other types have no rows showing, so nothing
                // is done.
                if (shopFragment.tabItems.get(shopFragment.currentTab).type == 1) {
                    shopFragment.animateRecyclerHide(shopFragment.posterRecycler, shopFragment.posterHeight);
                    return;
                } else if (shopFragment.tabItems.get(shopFragment.currentTab).type == 3) {
                    shopFragment.animateRecyclerHide(shopFragment.posterRecycler, shopFragment.posterHeight);
                    shopFragment.animateRecyclerHide(shopFragment.splicingRecycler, shopFragment.splicingHeight);
                    return;
                } else {
                    return;
                }
            default:
                ShopFragment shopFragment2 = this.fragment;
                // Restores the layout chosen by onPageSelected: for type 3 the poster row comes
                // back INVISIBLE but sized and the splicing row comes back visible. Each call only
                // acts on a row whose visibility changes.
                if (shopFragment2.tabItems.get(shopFragment2.currentTab).type == 1) {
                    shopFragment2.animateRecyclerHeight(shopFragment2.posterRecycler, shopFragment2.posterHeight, 0);
                    return;
                } else if (shopFragment2.tabItems.get(shopFragment2.currentTab).type == 3) {
                    shopFragment2.animateRecyclerHeight(shopFragment2.posterRecycler, shopFragment2.posterHeight, 4);
                    shopFragment2.animateRecyclerHeight(shopFragment2.splicingRecycler, shopFragment2.splicingHeight, 0);
                    return;
                } else {
                    return;
                }
        }
    }
}
