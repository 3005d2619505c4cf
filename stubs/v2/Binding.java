// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the binding to the ad service, which a device with no ad service does not have.
package v2;

public class Binding {
}
