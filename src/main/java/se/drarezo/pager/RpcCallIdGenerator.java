/*
 * Hands out call IDs 1, 2, 3 and onward from one lock-guarded static counter.
 */
package se.drarezo.pager;

public class RpcCallIdGenerator {
  private static Object  lock   = new Object();
  private static int     callId = 0;

  public static int NextId() {
    synchronized(lock) {
      return ++callId;
    }
  }
}
