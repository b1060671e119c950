/*
 * Single-method callback, syncReceived, that is passed an int send value.
 */
package se.drarezo.flexudp.base;

public interface SyncListener {
    void syncReceived(int send);
}
