package app.refresh.components;

/**
 * Lets a refresh component drive its host during a release.
 */
public interface RefreshController {
}
