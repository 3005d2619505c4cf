package model;

import java.util.List;

/**
 * The backgrounds of one tab of a background panel, as loaded for the tab's key, and which of them
 * is chosen there (-1: none).
 */
public class ColorItem {
    public String key;
    public List colors;
    public int selectedPosition = -1;
}
