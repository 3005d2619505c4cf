package app.refresh.components;

/**
 * The layout that hosts refresh components.
 */
public interface RefreshHost {
}
