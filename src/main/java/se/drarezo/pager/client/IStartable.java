/*
 * Contract for objects that can be started and later stopped.
 */
package se.drarezo.pager.client;

public interface IStartable {
    public void start();
    public void stop();
}
