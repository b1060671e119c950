/*
 * An empty class with no members or behavior.
 */
package se.drarezo.pager;

public class DataBindingInfo {
}
