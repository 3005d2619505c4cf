package net.fenvaro.android.xmlparser.update;

/** An update offer: the package that replaces this app on the store, or null for this app itself. */
public class UpdateResult {
    private final String newPackageName;

    public UpdateResult(String newPackageName) {
        this.newPackageName = newPackageName;
    }

    public String getNewPackageName() {
        return newPackageName;
    }
}
