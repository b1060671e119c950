/*
 * A single callback with no arguments, so it carries no detail of what changed.
 */
package se.drarezo.pager.schedule;

public interface DataChangeListener {
    void onDataChanged();
}
