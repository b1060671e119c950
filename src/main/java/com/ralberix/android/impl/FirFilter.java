/*
 * Filters a stream of multi-channel samples with a fixed symmetric kernel. Each filter call stores
 * the sample in a ring buffer that holds one past sample per coefficient. It then sums every
 * stored sample times its weight, channel by channel, into a reused output array. The buffer
 * starts zeroed, so early outputs mix in zeros until it fills.
 */
package com.ralberix.android.impl;

class FirFilter {

  static float[] smoothingCoefficients = {
      0.0052409945f, 0.077844456f, 0.24572158f, 0.34713718f, 0.24572158f, 0.077844456f, 0.0052409945f
  };

  /**
   * Static, so all instances share it; the weights mirror around the middle entry.
   */
  static float[] kernelCoefficients = {
      -0.020603104f, -0.00044807864f, -0.00038249386f, -0.00026882926f, -0.000106384956f,
      0.000105073574f, 0.00036537801f, 0.0006752083f, 0.0010431873f, 0.0014573416f,
      0.0019248853f, 0.0024434265f, 0.0030119326f, 0.0036292009f, 0.0042953016f,
      0.0050080144f, 0.005764426f, 0.0065638744f, 0.007402156f, 0.008276227f, 0.009182836f,
      0.010119978f, 0.011078903f, 0.012061539f, 0.013059876f, 0.014068139f, 0.015082015f,
      0.016097413f, 0.017113676f, 0.018077452f, 0.019097991f, 0.02006832f, 0.021007607f,
      0.021913758f, 0.022782255f, 0.023607306f, 0.02438147f, 0.025121786f, 0.025796378f,
      0.026414858f, 0.026970722f, 0.0274598f, 0.027878493f, 0.028225217f, 0.028498564f,
      0.028693764f, 0.028812343f, 0.028851982f, 0.028812343f, 0.028693764f, 0.028498564f,
      0.028225217f, 0.027878493f, 0.0274598f, 0.026970722f, 0.026414858f, 0.025796378f,
      0.025121786f, 0.02438147f, 0.023607306f, 0.022782255f, 0.021913758f, 0.021007607f,
      0.02006832f, 0.019097991f, 0.018077452f, 0.017113676f, 0.016097413f, 0.015082015f,
      0.014068139f, 0.013059876f, 0.012061539f, 0.011078903f, 0.010119978f, 0.009182836f,
      0.008276227f, 0.007402156f, 0.0065638744f, 0.005764426f, 0.0050080144f, 0.0042953016f,
      0.0036292009f, 0.0030119326f, 0.0024434265f, 0.0019248853f, 0.0014573416f,
      0.0010431873f, 0.0006752083f, 0.00036537801f, 0.000105073574f, -0.000106384956f,
      -0.00026882926f, -0.00038249386f, -0.00044807864f, -0.020603104f
  };

  // Ring buffer of past samples, one row per kernel coefficient
  float[][] history;

  float[] output;
  /**
   * Next row to write; the row before it, with wrap-around, holds the newest sample.
   */
  int writeIndex;

  public FirFilter(int outputSize) {
    history = new float[kernelCoefficients.length][outputSize];
    output = new float[outputSize];
    writeIndex = 0;
  }

  /**
   * Pushing first makes the new sample part of this result.
   */
  public float[] filter(float[] y) {
    pushSample(y);
    return convolve();
  }

  public float[] convolve() {
    for (int i = 0; i < output.length; i++) { //for each output channel
      double sum = 0;
      int ri = writeIndex;
      // Walk backwards from the newest sample
      for (int j = 0; j < kernelCoefficients.length; j++) {
        // Stepping back before reading makes the first read the newest row; with writeIndex 0 it
        // reads the last row.
        ri = ri == 0 ? kernelCoefficients.length - 1 : ri - 1;
        sum += history[ri][i] * kernelCoefficients[j];
      }
      output[i] = (float) sum;
    }

    return output;
  }

  public void pushSample(float[] sample) {
    for (int i = 0; i < sample.length; i++) { //for each input channel
      // A sample longer than the output size overruns the row; a shorter one leaves the other
      // channels holding older values.
      history[writeIndex][i] = sample[i];
    }

    writeIndex = (writeIndex + 1) % kernelCoefficients.length;
  }
}
