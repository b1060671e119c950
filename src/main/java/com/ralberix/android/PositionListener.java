package com.ralberix.android;

/**
 * A single update can be addressed to several clients at once.
 */
public interface PositionListener {
  /**
   * @param position The new position
   * @param clients  An array with the client IDs that should receive this update.
   *                 Client 0 refers always to the managed position.
   */
  void positionUpdate(Position position, int[] clients);
}
