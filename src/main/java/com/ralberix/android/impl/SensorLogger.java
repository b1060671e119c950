/*
 * Records sensor readings as CSV files, one per sensor, in a folder under iLoc on external storage
 * named after the start time. All file work runs on one single-thread executor. start queues the
 * task that opens the files and writes headers, each log method queues one row, and stop queues
 * the task that closes everything and shuts the executor down, so rows are written in call order
 * between those two. Row times are seconds relative to the first logged sensor timestamp, except
 * azimuth rows, which use the wall clock.
 */
package com.ralberix.android.impl;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class SensorLogger {

  private FileChannel gyroChannel;
  private FileChannel accelChannel;
  private FileChannel gravityChannel;
  private FileChannel stepsChannel;
  private FileChannel stepsSensorChannel;
  private FileChannel azimuthAccelChannel;
  private FileChannel azimuthGyroChannel;
  private FileChannel magnetoChannel;
  /**
   * Null until start; every log method drops its reading while it is null.
   */
  private ExecutorService executor;

  /**
   * Base for row times, set by the first logged row; like the channels, it is read and written
   * only on the executor thread.
   */
  private Long startTimestamp = null;

  /**
   * Wall-clock milliseconds taken together with startTimestamp; azimuth rows are measured from it.
   */
  private long startMillis = 0;

  private void initTimestamps(long timestamp) {
    startTimestamp = timestamp;
    startMillis = System.currentTimeMillis();
  }

  public SensorLogger() {
  }

  /**
   * Every stream and channel opened, kept so stopTask can close them.
   */
  private final List<FileOutputStream> openStreams = new ArrayList<>();
  private final List<FileChannel> openChannels = new ArrayList<>();

  private final Runnable startTask = new Runnable() {

    private String sessionDir;

    @Override public void run() {
      Log.i("SensorLogger", "Starting logging of sensors!");
      TimeZone tz = TimeZone.getTimeZone("Europe/Brussels");
      GregorianCalendar cal = new GregorianCalendar(tz);
      SimpleDateFormat sdf =
          new SimpleDateFormat("yyyy-MM-dd_HHmmss", new Locale("en", "BE"));
      // Session folder name from the pattern year-month-day_hourminutesecond in the Brussels time
      // zone.
      sessionDir = sdf.format(cal.getTime());

      // The mkdirs result is not checked; if the folder is missing, openChannel fails and returns
      // null.
      new File(Environment.getExternalStorageDirectory(), "iLoc/" + sessionDir).mkdirs();

      // A null channel from a failed open is stored as is, and writeLine then skips every row for
      // that sensor.
      gyroChannel = openChannel("gyro");
      writeHeader(gyroChannel, "timestamp", "x", "y", "z");

      accelChannel = openChannel("accel");
      writeHeader(accelChannel, "timestamp", "x", "y", "z", "fx", "fy", "fz");

      gravityChannel = openChannel("gravity");
      writeHeader(gravityChannel, "timestamp", "x", "y", "z");

      stepsChannel = openChannel("steps");
      writeHeader(stepsChannel, "timestamp", "count");

      stepsSensorChannel = openChannel("stepsSensor");
      writeHeader(stepsSensorChannel, "timestamp", "count");

      azimuthAccelChannel = openChannel("azimuth_a");
      writeHeader(azimuthAccelChannel, "timestamp", "azimuth", "orientation");

      azimuthGyroChannel = openChannel("azimuth_g");
      writeHeader(azimuthGyroChannel, "timestamp", "azimuth", "orientation");

      magnetoChannel = openChannel("magneto");
      writeHeader(magnetoChannel, "timestamp", "x", "y", "z", "fx", "fy", "fz");

    }

    private FileChannel openChannel(String name) {
      File file =
          new File(Environment.getExternalStorageDirectory(), "iLoc/" + sessionDir + "/" + name + ".csv");
      Log.i("SensorLogger", "Opening file: " + file.getAbsolutePath() + " for writing");
      try {
        // createNewFile returns false for an existing file; the stream below truncates it anyway.
        file.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        openStreams.add(fileOutputStream);
        FileChannel channel = fileOutputStream.getChannel();
        openChannels.add(channel);
        return channel;
      } catch (FileNotFoundException e) {
        Log.wtf("SensorLogger", "File not found exception?!", e);
      } catch (IOException e) {
        Log.e("SensorLogger", "Couldn't create file", e);
      }
      return null;
    }
  };

  private final Runnable stopTask = new Runnable() {
    @Override public void run() {
      try {
        // Runs on the executor after any rows queued before stop; an IOException skips the
        // remaining closes and list clears.
        for (FileChannel openChannel : openChannels) {
          openChannel.close();
        }
        openChannels.clear();
        for (FileOutputStream openStream : openStreams) {
          openStream.close();
        }
        openStreams.clear();
      } catch (IOException e) {
        Log.e("SensorLogger", "Failed to close a file.", e);
      }
      // Outside the try, so the executor ends even when a close fails; shutdownNow also drops any
      // rows still queued behind this task.
      executor.shutdownNow();
    }
  };

  public void start() {
    // A fresh executor per start; startTask is queued first, so later rows find the channels
    // already open.
    executor = Executors.newSingleThreadExecutor();
    executor.execute(startTask);
  }

  private static void writeHeader(FileChannel channel, String... columns) {
    // Joins the names with commas; e.g. (timestamp, count) becomes the line timestamp,count.
    StringBuilder builder = new StringBuilder(32);
    for (int i = 0; i < columns.length; i++) {
      if (i != 0) {
        builder.append(",");
      }
      builder.append(columns[i]);
    }
    writeLine(channel, builder.append("\n"));
  }

  /**
   * A row is the time, then every value of x, then every value of y; two arrays of three fill the
   * seven-column accel and magneto headers.
   */
  private static void writeRowPair(FileChannel channel, long timestamp, float[] x, float[] y) {
    StringBuilder builder = new StringBuilder(64);
    appendTimestamp(builder, timestamp);
    for (float v : x) {
      builder.append(",");
      builder.append(v);
    }
    for (float v : y) {
      builder.append(",");
      builder.append(v);
    }
    writeLine(channel, builder.append("\n"));
  }

  private static void writeRowFloats(FileChannel channel, long timestamp, float... values) {
    StringBuilder builder = new StringBuilder(64);
    appendTimestamp(builder, timestamp);
    for (float v : values) {
      builder.append(",");
      builder.append(v);
    }
    writeLine(channel, builder.append("\n"));
  }

  private static void writeRowInt(FileChannel channel, long timestamp, int value) {
    StringBuilder builder = new StringBuilder(64);
    appendTimestamp(builder, timestamp);
    writeLine(channel, builder.append(",").append(value).append("\n"));
  }

  // Nanoseconds written as seconds
  private static void appendTimestamp(StringBuilder builder, long timestamp) {
    // Divides as double, so 1_500_000_000 ns prints as 1.5.
    builder.append(timestamp / 1_000_000_000.0);
  }

  private static void writeLine(FileChannel channel, StringBuilder builder) {
    // Null means the file failed to open; the row is silently dropped.
    if (channel == null) {
      return;
    }
    try {
      channel.write(ByteBuffer.wrap(builder.toString().getBytes(Charset.forName("US-ASCII"))));
    } catch (UnsupportedCharsetException e) {
      Log.wtf("SensorLogger", "US-ASCII does not exist?", e);
    } catch (IOException e) {
      Log.e("SensorLogger", "Can't write headers?");
    }
  }

  void stop() {
    // Queued behind pending rows, so they reach the files before closing.
    executor.execute(stopTask);
  }

  public void logGyro(final long timestamp, final float[] values) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        // The first row of any sensor sets the base; e.g. a first row at 1_000_000_000 and this
        // one at 3_500_000_000 give 2.5 seconds.
        if (startTimestamp == null) {
          initTimestamps(timestamp);
        }
        writeRowFloats(gyroChannel, timestamp - startTimestamp, values);
      }
    });
  }

  public void logAccel(final long timestamp, final float[] values,
                       final float[] fvalues) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        if (startTimestamp == null) {
          initTimestamps(timestamp);
        }
        // values and fvalues fill the x,y,z and fx,fy,fz columns in that order.
        writeRowPair(accelChannel, timestamp - startTimestamp, values, fvalues);
      }
    });
  }

  public void logGravity(final long timestamp, final float[] values) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        if (startTimestamp == null) {
          initTimestamps(timestamp);
        }
        writeRowFloats(gravityChannel, timestamp - startTimestamp, values);
      }
    });
  }

  public void logSteps(final long timestamp, final int steps) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        if (startTimestamp == null) {
          initTimestamps(timestamp);
        }
        writeRowInt(stepsChannel, timestamp - startTimestamp, steps);
      }
    });
  }

  public void logStepsSensor(final long timestamp, final int steps) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        if (startTimestamp == null) {
          initTimestamps(timestamp);
        }
        writeRowInt(stepsSensorChannel, timestamp - startTimestamp, steps);
      }
    });
  }

  public void logAzimuth(final long timestamp, final float azimuth, final int orientation,
                         final boolean fromGyro) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        // Here timestamp is treated as wall-clock milliseconds: subtracting startMillis and
        // scaling by 1000000 gives nanoseconds, so 2500 ms after the base prints as 2.5. This path
        // never sets the base, so before any other row startMillis is 0. The int orientation
        // widens to float.
        writeRowFloats((fromGyro ? azimuthGyroChannel : azimuthAccelChannel), (timestamp - startMillis) * 1000000L,
                       azimuth, orientation);
      }
    });
  }

  public void logMagneto(final long timestamp, final float[] values,
                         final float[] fvalues) {
    if (executor == null) {
      return;
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        if (startTimestamp == null) {
          initTimestamps(timestamp);
        }
        writeRowPair(magnetoChannel, timestamp - startTimestamp, values, fvalues);
      }
    });
  }
}
