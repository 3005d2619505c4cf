// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the root of a parsed ad response.
package model;


public class Root {
}
