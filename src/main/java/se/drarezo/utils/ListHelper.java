/*
 * Removes at most one list element, the first the predicate matches.
 */
package se.drarezo.utils;

import java.util.List;

public class ListHelper {
  public interface IPredicate<T> {
    boolean isMatching(T element);
  }

  public static <T> void removeFirst(List<T> in, IPredicate<T> predicate) {
    for (var e : in) {
      if (predicate.isMatching(e)) {
        in.remove(e);
        // Returning at once means iteration never continues after the list has been changed.
        return;
      }
    }
  }
}
