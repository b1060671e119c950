/*
 * Detects steps in accelerometer samples with nanosecond timestamps. Each sample is averaged with
 * the previous three and kept with two seconds of history. Every two seconds each axis gets a
 * midpoint halfway between its minimum and maximum. A step is a downward crossing of that midpoint
 * at least 400 ms after the previous step, and the last three step times decide whether it counts
 * toward the returned total of steps outside a steady rhythm.
 */
package com.ralberix.android.impl;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

final class StepCounter {

  /**
   * Last four raw samples, overwritten in turn; they are zeros at first, so the first three
   * averages are pulled toward zero.
   */
  private float[][] accelWindow = new float[4][3];
  private int windowIndex = 0;

  /**
   * Time of the last midpoint update; midpoint stays zero until two seconds have passed.
   */
  private long windowStart;

  private final Deque<Long> timestamps = new ArrayDeque<>(200);
  private final Deque<float[]> smoothedSamples = new ArrayDeque<>(200);
  private float[] midpoint = new float[3];
  private final Deque<Long> stepTimes = new ArrayDeque<>(3);


  private int stepCount;
  private float[] current;
  private float[] previous;

  public StepCounter() {
    // Seed time 0 so lastStepTime always has a value; it counts as one of the three kept times
    // until pushed out.
    stepTimes.addLast(0L);
    stepCount = 0;
    current = new float[3];
    previous = new float[3];
  }


  /**
   * Add acceleration sample. Returns 1 when a step is detected; after 1.5 seconds without a step,
   * returns the negated count of steps that were not part of a steady rhythm; 0 otherwise.
   */
  public int addSample(float[] sample, long timestamp) {

    // Moving average
    //-------------------
    accelWindow[windowIndex][0] = sample[0];
    accelWindow[windowIndex][1] = sample[1];
    accelWindow[windowIndex][2] = sample[2];
    windowIndex++;
    if (windowIndex >= accelWindow.length) {
      windowIndex = 0;
    }

    // Calculate moving average
    float[] smoothedSample = new float[3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < accelWindow.length; j++) {
        smoothedSample[i] += accelWindow[j][i];
      }
    }

    // Calculate midpoint
    //-------------------
    if (timestamps.isEmpty()) {
      windowStart = timestamp;
    }
    timestamps.offer(timestamp);
    smoothedSamples.offer(new float[] {
        smoothedSample[0] / accelWindow.length, smoothedSample[1] / accelWindow.length,
        smoothedSample[2] / accelWindow.length
    });

    // Remove if older than 2 seconds
    //noinspection ConstantConditions
    while (timestamp - timestamps.peek() > 2_000_000_000L) {
      // The loop never empties the deques, because the sample just added has a difference of 0.
      timestamps.poll();
      smoothedSamples.poll();
    }

    if (timestamp - windowStart > 2_000_000_000L) {
      windowStart = timestamp;

      for (int axis = 0; axis < 3; axis++) {
        // The start values clamp the range: if every value on an axis exceeds 20, min stays 20.
        // E.g. values from 8 to 11 give a midpoint of 9.5.
        float min = 20;
        float max = -20;
        for (float[] sample1 : smoothedSamples) {
          min = sample1[axis] < min ? sample1[axis] : min;
          max = sample1[axis] > max ? sample1[axis] : max;
        }
        midpoint[axis] = (max + min) / 2;
      }
    }

    // Check crossing midpoint to count step
    //----------------------------------
    int dominantAxis = 0;
    float[] delta = new float[3];
    for (int axis = 0; axis < 3; axis++) {
      // current follows the smoothed value only on jumps over 1.46, so smaller wobble leaves it
      // unchanged and gives no crossing.
      previous[axis] = current[axis];
      //noinspection ConstantConditions
      if (Math.abs(current[axis] - smoothedSamples.peekLast()[axis]) > 1.46f) {
        //noinspection ConstantConditions
        current[axis] = smoothedSamples.peekLast()[axis];
      }
      delta[axis] = Math.abs(previous[axis] - current[axis]);
      // The dominant axis is the highest-numbered one that jumped this sample, or 0 when none did.
      if (delta[axis] > 0) {
        dominantAxis = axis;
      }
    }

    // At least 400 ms between steps
    if ((timestamp - lastStepTime()) > 400_000_000L) {
      if (previous[dominantAxis] >= midpoint[dominantAxis] &&
          current[dominantAxis] < midpoint[dominantAxis]) {

        recordStep(timestamp);
        return 1;
      }
    }
    // Fires on every later sample too, but after the reset it returns 0.
    if (timestamp - lastStepTime() > 1500_000_000L) {
      final int temp = stepCount;
      stepCount = 0;
      return -temp;
    }

    return 0;
  }

  private long lastStepTime() {
    //noinspection ConstantConditions
    return stepTimes.peekLast();
  }


  private void recordStep(long timestamp) {
    if (stepTimes.size() > 3) {
      Log.wtf("StepCount", "lastStepTimes size has exceeded the number of steps to keep");
    }

    while (stepTimes.size() >= 3) {
      stepTimes.pollFirst();
    }
    stepTimes.addLast(timestamp);

    // Three steps within 3 seconds count as a steady rhythm
    if (stepTimes.size() == 3 &&
        stepTimes.peekLast() - stepTimes.peekFirst() <= 3_000_000_000L /* 3 sec */) {
      // E.g. kept times 1, 2 and 3.5 s span 2.5 s and reset the count here; times 1, 3 and 5 s
      // span 4 s and add one below.
      stepCount = 0;
    } else {
      stepCount++;
    }
  }
}
