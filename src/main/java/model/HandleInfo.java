package model;

/**
 * How a collage line follows another one: type 1, it is a child of the parent line id (a drag moves
 * all of the parent's children); type 2, it shares its place with the neighbouring line id (a drag
 * moves the two together).
 */
public class HandleInfo {
    public final int type;
    public final int id;

    public HandleInfo(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
