/*
 * Record of one sensor reading: the value array, its Sensor, accuracy and timestamp, read through
 * the SensorReading accessors. equals and hashCode compare the array by content and tolerate a
 * null sensor. As a result, two readings with the same numbers and metadata are equal even when
 * they hold different arrays.
 */
package app.signal;

import android.hardware.Sensor;

import java.util.Arrays;

final class SensorEventData extends SensorReading {
   private final float[] values;
   private final Sensor sensor;
   private final int accuracy;
   private final long timestamp;

   @Override
   public final int accuracy() {
      return this.accuracy;
   }

   @Override
   public final Sensor sensor() {
      return this.sensor;
   }

   @Override
   public final float[] values() {
      return this.values;
   }

   @Override
   public final boolean equals(Object o) {
      Object current = this;
      if(o == current) {
         return true;
      } else if(!(o instanceof SensorReading)) {
         return false;
      } else {
         float[] values = this.values;
         // Arrays.equals compares element by element, so distinct arrays holding the same floats
         // match, and two null arrays also match.
         if(!Arrays.equals(values, o instanceof SensorEventData?((SensorEventData)o).values:((SensorEventData)o).values)) {
            return false;
         } else {
            // A null sensor equals only another null sensor.
            current = this.sensor;
            if(current == null) {
               if(((SensorEventData)o).sensor != null) {
                  return false;
               }
            } else if(!current.equals(((SensorEventData)o).sensor)) {
               return false;
            }

            if(this.accuracy != ((SensorEventData)o).accuracy) {
               return false;
            } else if(this.timestamp != ((SensorEventData)o).timestamp) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   @Override
   public final int hashCode() {
      int hash = Arrays.hashCode(this.values);
      Sensor sensor = this.sensor;
      int sensorHash;
      if(sensor == null) {
         sensorHash = 0;
      } else {
         sensorHash = sensor.hashCode();
      }

      // Each step multiplies by 1000003 and XORs in the next field; the array contributes its
      // Arrays.hashCode, and a null sensor counts as 0.
      hash = (hash ^ 1000003) * 1000003 ^ sensorHash;
      hash = (hash * 1000003 ^ this.accuracy) * 1000003;
      long timestamp = this.timestamp;
      // The timestamp is folded by XORing its two 32-bit halves, so a timestamp below 2^32
      // contributes its low bits unchanged.
      return hash ^ (int)(timestamp >>> 32 ^ timestamp);
   }

   @Override
   public final String toString() {
      return "O2SensorEvent{values=" + Arrays.toString(this.values) + ", sensor=" + this.sensor + ", accuracy=" + this.accuracy + ", timestamp=" + this.timestamp + "}";
   }

   /**
    * The array is stored without copying, so later writes to it by the caller change values(),
    * equals and hashCode.
    */
   SensorEventData(float[] values, Sensor sensor, int accuracy, long timestamp) {
      this.values = values;
      this.sensor = sensor;
      this.accuracy = accuracy;
      this.timestamp = timestamp;
   }
}
