package app.refresh.style;

/**
 * How a refresh component's indicator moves while the content is pulled.
 */
public final class IndicatorStyle {
}
