/*
 * Declares a single destroy callback for a pager service component.
 */
package se.drarezo.pager.client;

public interface PagerServiceComponent {
    void destroy();
}
