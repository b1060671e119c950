/*
 * Single-method callback for removal from a queue, carrying a delivered flag.
 */
package se.drarezo.flexudp.base;

public interface IDeliveryCallback {
    void onRemovedFromQueue(boolean delivered);
}
