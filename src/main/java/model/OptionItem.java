package model;

/** One choice of an editor setting: its label and, for sizes, its value. */
public class OptionItem {
    public String label;
    public int value;
}
