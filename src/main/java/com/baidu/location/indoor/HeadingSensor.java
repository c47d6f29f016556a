/*
 * Counts steps from the accelerometer and attaches a heading to each detected step. start
 * registers sensorListener, a SensorDataListener built around this object, for the accelerometer
 * and orientation sensors, and schedules an UpdateTask on a timer. processSensorData reads the
 * package-visible rawAccel and headingSamples arrays. It keeps a 31-sample magnitude window that
 * feeds the status bits, and a 6-slot magnitude ring used for step detection. Each detected step
 * updates the step count, an adaptive threshold and lastHeading, and may call the HeadingListener.
 * getStatus and getStepCount return fixed values (1 and -1) until sampleCount reaches 20, and stop
 * undoes what start set up.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.MapVersionHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class HeadingSensor {
   private final long updatePeriod = 30L;
   /**
    * Cleared when a sensor registration throws; while false, processSensorData never takes the
    * heading from MapVersionHelper.
    */
   private boolean usable = true;
   private boolean useExternal = false;
   private boolean pendingReset = false;
   /**
    * processSensorData uses only element 0, treated as a heading in degrees.
    */
   double[] headingSamples = new double[]{0.0D, 0.0D, 0.0D};
   float[] rawAccel = new float[]{0.0F, 0.0F, 0.0F};
   Sensor orientationSensor;
   SensorManager sensorManager;
   Timer updateTimer;
   private boolean running;
   volatile int state = 1;
   /**
    * Bits are ORed in at the end of each 31-sample window; getStatus returns them once sampleCount
    * reaches 20, and resetStatus clears them.
    */
   private int statusBits = 1;
   /**
    * Per-axis low-pass state for highPassFilter, starting at zero.
    */
   private float[] lowPass = new float[3];
   int sampleCount;
   int warmupCount;
   private int windowSize = 31;
   /**
    * Ring of the last 31 acceleration magnitudes; windowIndex wraps to 0 after slot 30, and the
    * whole window's variance is taken at each wrap.
    */
   private double[] magnitudeWindow = new double[31];
   private int windowIndex = 0;
   /**
    * Six-slot ring of recent magnitudes for hasRecentPeak; historyIndex stays in 0..5 and points
    * at the slot the next value goes into.
    */
   private double[] historyBuffer = new double[6];
   private int historyIndex = 0;
   private long lastUpdateTime = 0L;
   private int stepCount = 0;
   /**
    * Counts samples processed since the last detected step and is reset to 1 at each step; the
    * adaptive threshold is only computed while it is between 1 and 39.
    */
   private int eventCounter = 0;
   private double peakLevel = 0.0D;
   private double maxMagnitude = 0.0D;
   /**
    * Magnitude range since the last step; the minimum starts at 100 so the first smaller sample
    * replaces it.
    */
   private double minMagnitude = 100.0D;
   /**
    * threshold is passed to the listener and kept within [minThreshold, maxThreshold];
    * thresholdScale multiplies the fourth root of the magnitude range.
    */
   private double threshold = 0.5D;
   private double minThreshold = 0.5D;
   private double maxThreshold = 0.85D;
   private double thresholdScale = 0.42D;
   private int lastEventIndex = -1;
   private float headingOffset = 0.0F;
   int historyLength = 20;
   int pendingCount = 0;
   /**
    * Read by hasEnergy, which scans the first historyLength entries.
    */
   double[] energyHistory = new double[20];
   /**
    * When false, the listener is only called for steps whose heading came from MapVersionHelper.
    */
   boolean reportAlways = false;
   public SensorEventListener sensorListener = new SensorDataListener(this);
   /**
    * How far an older magnitude in the six-slot ring must exceed the newest one for hasRecentPeak
    * to report a step.
    */
   private double jerkThreshold = 1.6D;
   /**
    * Minimum number of milliseconds between two counted steps.
    */
   private int minIntervalMs = 440;
   private Sensor gyroSensor;
   private Sensor accelSensor;
   private int sensorDelay;
   private HeadingSensor.HeadingListener listener;
   private String sensorMask = null;

   public HeadingSensor(Context context, HeadingSensor.HeadingListener listener) {
      // The private constructor does all sensor lookup. The listener is stored afterwards and must
      // be set before a step is reported, since processSensorData calls it without a null check.
      this(context, SensorManager.SENSOR_DELAY_GAME);
      this.listener = listener;
   }

   private HeadingSensor(Context context, int sensorDelay) {
      try {
         // Any exception here is swallowed and leaves the later fields null; start skips null
         // sensors.
         this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
         this.sensorDelay = sensorDelay;
         // Either sensor is null on devices without one.
         this.accelSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
         this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
         if(MapVersionHelper.isEnabled()) {
            // The gyroscope is looked up only when MapVersionHelper is enabled.
            this.gyroSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
         }

         this.buildSensorMask();
      } catch (Exception e) {
         ;
      }

   }

   // Moves "from" towards "to" by the given fraction, taking the shorter way round the circle.
   private double interpolateAngle(double from, double to, double fraction) {
      // Example: from 350 to 10 with fraction 0.5, delta is -340 and becomes 20, giving 360; the
      // result is not wrapped back into range.
      double delta = to - from;
      if(delta < -180.0D) {
         delta += 360.0D;
      } else if(delta > 180.0D) {
         delta -= 360.0D;
      }

      return from + fraction * delta;
   }

   private double variance(double[] values) {
      double sumSquares = 0.0D;
      double mean = 0.0D;
      int length = values.length;

      int i;
      for(i = 0; i < length; ++i) {
         mean += values[i];
      }

      // This is the sample variance, dividing by n-1, which is 30 for the 31-slot magnitude
      // window.
      mean /= (double)length;

      for(i = 0; i < length; ++i) {
         sumSquares += (values[i] - mean) * (values[i] - mean);
      }

      return sumSquares / (double)(length - 1);
   }

   private void pushHistory(double value) {
      // The modulo after the increment keeps historyIndex in 0..5, so hasRecentPeak finds the
      // newest value at historyIndex-1.
      this.historyBuffer[this.historyIndex % 6] = value;
      ++this.historyIndex;
      this.historyIndex %= 6;
   }

   private synchronized void orStatus(int bits) {
      // Synchronized like getStatus and resetStatus, which read and clear the same bits.
      this.statusBits |= bits;
   }

   private void markSensorFailed() {
      this.usable = false;
   }

   // Removes gravity by subtracting a low-pass filtered estimate from each axis.
   float[] highPassFilter(float x, float y, float z) {
      float[] result = new float[3];
      float[] filtered = this.lowPass;
      // Each axis keeps 80% of its previous estimate and takes 20% of the new reading, and the
      // reading minus that estimate is returned. Example: a constant z of 10 gives outputs of 8,
      // then 6.4, falling towards 0 as the estimate approaches 10.
      filtered[0] = 0.19999999F * x + filtered[0] * 0.8F;
      filtered = this.lowPass;
      filtered[1] = 0.19999999F * y + filtered[1] * 0.8F;
      filtered = this.lowPass;
      filtered[2] = 0.19999999F * z + filtered[2] * 0.8F;
      result[0] = x - this.lowPass[0];
      result[1] = y - this.lowPass[1];
      result[2] = z - this.lowPass[2];
      return result;
   }

   public boolean getUseExternal() {
      return this.useExternal;
   }

   private boolean hasRecentPeak(double minDrop) {
      boolean found = false;

      for(int back = 1; back <= 5; ++back) {
         // Compares each of the five older slots with the newest slot (historyIndex-1); adding 12
         // keeps the modulo operand non-negative. Example: with historyIndex 2, the newest value
         // is in slot 1, back 1 reads slot 0 and back 5 reads slot 2.
         if(this.historyBuffer[(this.historyIndex - 1 - back + 6 + 6) % 6] - this.historyBuffer[(this.historyIndex - 1 + 6) % 6] > minDrop) {
            found = true;
            break;
         }
      }

      return found;
   }

   final boolean hasEnergy() {
      boolean found = false;
      // Returns true as soon as one of the first historyLength energy values exceeds 1e-7; if all
      // are at or below it, the result is false.
      double minEnergy = 1.0E-7D;

      for(int i = 0; i < this.historyLength; ++i) {
         if(this.energyHistory[i] > minEnergy) {
            found = true;
            break;
         }
      }

      return found;
   }

   // Builds a string of '0'/'1' flags, one per known sensor type, marking which are present.
   private void buildSensorMask() {
      label56: {
         try {
            // Each mapped sensor type sets its own mask position, and duplicate sensors of one type
            // set the same position.
            List sensors = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
            HashMap typeToBit = new HashMap();
            typeToBit.put(Integer.valueOf(Sensor.TYPE_ACCELEROMETER), Integer.valueOf(0));
            typeToBit.put(Integer.valueOf(Sensor.TYPE_LINEAR_ACCELERATION), Integer.valueOf(1));
            typeToBit.put(Integer.valueOf(Sensor.TYPE_GRAVITY), Integer.valueOf(2));
            typeToBit.put(Integer.valueOf(Sensor.TYPE_GYROSCOPE), Integer.valueOf(3));
            typeToBit.put(Integer.valueOf(Sensor.TYPE_MAGNETIC_FIELD), Integer.valueOf(4));
            typeToBit.put(Integer.valueOf(Sensor.TYPE_ROTATION_VECTOR), Integer.valueOf(5));
            typeToBit.put(Integer.valueOf(Sensor.TYPE_PRESSURE), Integer.valueOf(6));
            // The two uncalibrated types exist from API 18 on, so the mask has 9 characters there
            // and 7 below.
            if(Build.VERSION.SDK_INT >= 18) {
               typeToBit.put(Integer.valueOf(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), Integer.valueOf(7));
               typeToBit.put(Integer.valueOf(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), Integer.valueOf(8));
            }

            // size is 9 on API 18 and above and 7 below, and every position starts as '0'.
            int size = typeToBit.size();
            char[] mask = new char[size];

            int index;
            for(index = 0; index < size; ++index) {
               mask[index] = '0';
            }

            Iterator iterator = sensors.iterator();

            while(true) {
               if(!iterator.hasNext()) {
                  // The mask is stored only after the whole list has been scanned, so an exception
                  // leaves sensorMask null. Example on API 18+ with only an accelerometer and a
                  // gyroscope: "100100000".
                  this.sensorMask = new String(mask);
                  break label56;
               }

               Sensor sensor = (Sensor)iterator.next();
               index = sensor.getType();
               // Sensor types not in the map, such as the orientation sensor, leave the mask
               // unchanged.
               if(typeToBit.get(Integer.valueOf(index)) != null) {
                  int bit = ((Integer)typeToBit.get(Integer.valueOf(index))).intValue();
                  if(bit < size) {
                     mask[bit] = '1';
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return;
      }

   }

   final void processSensorData() {
      // Does nothing until sampleCount reaches 20, and also does nothing while running is false.
      if(this.sampleCount >= 20 && this.running) {
         long now = System.currentTimeMillis();
         float[] accel = new float[3];
         // Works on copies of the sample arrays, so the values used in this pass cannot change
         // partway through it.
         System.arraycopy(this.rawAccel, 0, accel, 0, 3);
         double[] headings = new double[3];
         System.arraycopy(this.headingSamples, 0, headings, 0, 3);
         // Example: (0, 0, 9.81) gives a magnitude of 9.81; each magnitude goes into both the
         // 31-slot window and the 6-slot ring.
         double magnitude = Math.sqrt((double)(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]));
         this.magnitudeWindow[this.windowIndex] = magnitude;
         this.pushHistory(magnitude);
         ++this.eventCounter;
         // Because of the else-if, one sample updates at most one of the two bounds.
         if(magnitude > this.maxMagnitude) {
            this.maxMagnitude = magnitude;
         } else if(magnitude < this.minMagnitude) {
            this.minMagnitude = magnitude;
         }

         ++this.windowIndex;
         // On every 31st sample the window is evaluated: with state 0 and variance below 0.3,
         // ORing 0 leaves statusBits unchanged and state stays 0; otherwise bit 1 is ORed in and
         // state becomes 1.
         if(this.windowIndex == this.windowSize) {
            this.windowIndex = 0;
            double windowVariance = this.variance(this.magnitudeWindow);
            if(this.state == 0 && windowVariance < 0.3D) {
               this.orStatus(0);
               this.state = 0;
            } else {
               this.orStatus(1);
               this.state = 1;
            }
         }

         // A step needs both more than 440 ms since the previous one and a drop larger than
         // jerkThreshold within the last six magnitudes.
         if(now - this.lastUpdateTime > (long)this.minIntervalMs && this.hasRecentPeak(this.jerkThreshold)) {
            ++this.stepCount;
            this.lastUpdateTime = now;
            double heading = headings[0];
            double rawHeading = headings[0];
            boolean external = false;
            // A NaN or negative external value falls back to the sensor heading, but external is
            // still set to true, so the listener is still called.
            if(this.usable && this.useExternal && MapVersionHelper.isEnabled()) {
               heading = MapVersionHelper.getOrientation()[0];
               if(Double.isNaN(heading) || heading < 0.0D) {
                  heading = headings[0];
               }

               external = true;
            }

            if(this.eventCounter < 40 && this.eventCounter > 0) {
               // Example: a range of 16 gives a fourth root of 2, and 0.42 * 2 = 0.84, which is
               // inside the bounds; a range of 1 gives 0.42, which is raised to 0.5. After 40 or
               // more samples without a step, the threshold is 0.5.
               double spread = Math.sqrt(Math.sqrt(this.maxMagnitude - this.minMagnitude));
               this.threshold = this.thresholdScale * spread;
               if(this.threshold > this.maxThreshold) {
                  this.threshold = this.maxThreshold;
               } else if(this.threshold < this.minThreshold) {
                  this.threshold = this.minThreshold;
               }
            } else {
               this.threshold = this.minThreshold;
            }

            double adjusted = heading + (double)this.headingOffset;
            // Wraps at most once in each direction: 350 plus an offset of 20 gives 10, and exactly
            // 360 stays 360.
            if(adjusted > 360.0D) {
               adjusted -= 360.0D;
            }

            if(adjusted < 0.0D) {
               adjusted += 360.0D;
            }

            // Restarts the per-step statistics from the current sample.
            this.eventCounter = 1;
            this.maxMagnitude = magnitude;
            this.minMagnitude = magnitude;
            this.lastHeading = adjusted;
            if(this.reportAlways || external) {
               this.listener.onHeadingUpdate(this.threshold, rawHeading, adjusted, now);
            }
         }
      }

   }

   public void setUseExternal(boolean useExternal) {
      this.useExternal = useExternal;
      // Only the first enable after construction or stop resets MapVersionHelper; later calls just
      // set the flag.
      if(this.useExternal && !this.pendingReset) {
         if(MapVersionHelper.isEnabled()) {
            MapVersionHelper.reset();
         }
         this.pendingReset = true;
      }

   }

   public void start() {
      if(!this.running) {
         // Without an accelerometer no timer is created and running stays false, so
         // processSensorData has no effect even if the orientation sensor is registered.
         if(null != this.accelSensor) {
            try {
               this.sensorManager.registerListener(this.sensorListener, this.accelSensor, this.sensorDelay);
            } catch (Exception e) {
               this.usable = false;
            }

            // Non-daemon timer: UpdateTask first runs 500 ms after start, then with 30 ms between
            // runs (fixed delay).
            this.updateTimer = new Timer("UpdateData", false);
            UpdateTask task = new UpdateTask(this);
            this.updateTimer.schedule(task, 500L, 30L);
            this.running = true;
         }

         if(null != this.orientationSensor) {
            try {
               this.sensorManager.registerListener(this.sensorListener, this.orientationSensor, this.sensorDelay);
            } catch (Exception e) {
               this.usable = false;
            }
         }
      }

   }

   public void stop() {
      if(this.running) {
         this.running = false;

         try {
            // Unregistering with only the listener removes it from every sensor it was registered
            // for.
            this.sensorManager.unregisterListener(this.sensorListener);
         } catch (Exception e) {
            ;
         }

         this.updateTimer.cancel();
         this.updateTimer.purge();
         this.updateTimer = null;
         // Clearing pendingReset lets the next setUseExternal(true) reset MapVersionHelper again.
         this.pendingReset = false;
         if(MapVersionHelper.isEnabled()) {
            MapVersionHelper.reset();
         }
      }

   }

   public synchronized int getStatus() {
      int result;
      // Reports 1 until sampleCount reaches 20, whatever statusBits holds.
      if(this.sampleCount < 20) {
         result = 1;
      } else {
         result = this.statusBits;
      }

      return result;
   }

   public synchronized int getStepCount() {
      int result;
      // -1 means not yet warmed up, which is distinct from zero steps.
      if(this.sampleCount < 20) {
         result = -1;
      } else {
         result = this.stepCount;
      }

      return result;
   }

   protected String getSensorMask() {
      return this.sensorMask;
   }

   public synchronized void resetStatus() {
      // Later window evaluations OR bits back in.
      this.statusBits = 0;
   }

   /**
    * Stays -1 until the first detected step, then holds a value in 0..360.
    */
   private double lastHeading = -1.0D;

   public double getLastHeading() {
      return lastHeading;
   }

   public interface HeadingListener {
      /**
       * threshold is the adaptive value; rawHeading is headingSamples[0] before any external value
       * or offset is applied; heading is the wrapped result; timestamp is System.currentTimeMillis
       * at detection.
       */
      void onHeadingUpdate(double threshold, double rawHeading, double heading, long timestamp);
   }
}
