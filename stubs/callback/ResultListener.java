// Stand-in for an internal interface of the Google Mobile Ads SDK (not served here): a listener of a load's result, as the SDK's merged callback class declares it; the result comes through that class's own callback methods.
package callback;

public interface ResultListener {
}
