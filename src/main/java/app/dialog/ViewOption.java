package app.dialog;

/**
 * Picks an inflated dialog body for CustomDialogFragment: kind 0 gives crop selection, any other
 * value gives exit. Each body is wired to callback.
 */
public final class ViewOption implements CustomDialogFragment.DialogOption {
    public final int kind;
    public final ValueCallback callback;

    public ViewOption(ValueCallback valueCallback, int i) {
        this.kind = i;
        this.callback = valueCallback;
    }
}
