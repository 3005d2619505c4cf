package app.sticker.model;

/**
 * A tab of the shop: its title and the kind of page (1 poster, 2 background, 3 filmstrip,
 * 4 sticker).
 */
public class TabItem {
    public int titleRes;
    public int type;

    public TabItem(int titleRes, int type) {
        this.titleRes = titleRes;
        this.type = type;
    }
}
