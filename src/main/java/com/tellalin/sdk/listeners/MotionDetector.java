/*
 * Turns accelerometer and magnetic field readings into shake, tilt and heading callbacks on an
 * MraidCallback. startListening registers one listener for the first sensor of each type and
 * stores the callback. stopListening clears the listening flag and unregisters the listener.
 * Inside the listener, accelerometer samples are processed at most about every 100 ms, and each
 * gesture keeps its own timestamp so its callback is limited by the matching interval, which the
 * string setters can change.
 */
package com.tellalin.sdk.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tellalin.overlay.MraidCallback;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.StringUtils;

import java.util.List;

public class MotionDetector {
    /**
     * Azimuth, pitch and roll in radians from the last successful SensorManager.getOrientation
     * call. All three stay -1 until then.
     */
    public float[] orientation = {-1, -1, -1};
    private SensorManager sensorManager;
    /**
     * Both availability flags are null until first checked; after that the answer is cached for
     * the life of this object.
     */
    private Boolean accelerometerAvailable;
    private Boolean magneticAvailable;
    /**
     * Latest accelerometer axes, copied from the stored reading on every event once any
     * accelerometer reading exists.
     */
    private float accelX = 0;
    private float accelY = 0;
    private float accelZ = 0;
    /**
     * Assigned by startListening only when an accelerometer is found, which is the same branch
     * that registers the listener.
     */
    private MraidCallback callback;
    private int shakeThreshold = 25;
    /**
     * Minimum milliseconds between onShake calls. The next two fields set the same kind of limit
     * for onTilt and onHeadingChanged.
     */
    private int shakeInterval = 500;
    private int swipeInterval = 200;
    private int orientationInterval = 100;

    /**
     * Set from registerListener's result. While it is false the listener drops every event, which
     * also lets stopListening silence events already queued.
     */
    private boolean listening = false;
    private final SensorEventListener sensorListener = new SensorEventListener() {
        // Each flag is set when a reading of that type arrives, and both are cleared together
        // after each orientation attempt, so every heading needs a fresh reading from both
        // sensors.
        boolean hasMagnetic = false, hasAccelerometer = false;
        private float[] magneticValues = null;
        private float[] accelValues = null;
        // All times here are SensorEvent timestamps in nanoseconds. A lastSampleTime of zero marks
        // that no accelerometer sample has been taken yet.
        private long eventTime = 0;
        private long sampleDelta = 0;
        private long lastSampleTime = 0;
        private long lastShakeTime = 0;
        private long lastSwipeTime = 0;
        private long lastOrientationTime = 0;
        private float lastAzimuth = 0;
        private float lastX = 0;
        private float lastY = 0;
        private float lastZ = 0;
        private float shakeForce = 0.0f;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (!listening)
                return;

            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    hasMagnetic = true;
                    // The values are copied so the stored reading does not change when later
                    // events arrive.
                    magneticValues = event.values.clone();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    hasAccelerometer = true;
                    accelValues = event.values.clone();
                    break;
            }

            // Events of either sensor type advance the clock, so a magnetic event can trigger
            // processing with the last stored accelerometer values.
            eventTime = event.timestamp;

            if (hasAccelerometer) {
                accelX = accelValues[0];
                accelY = accelValues[1];
                accelZ = accelValues[2];

                // The first accelerometer-backed event only sets the baselines and timers, and no
                // callback fires on it.
                if (lastSampleTime == 0) {
                    lastSampleTime = eventTime;
                    lastShakeTime = eventTime;
                    lastSwipeTime = eventTime;
                    lastOrientationTime = eventTime;
                    lastX = accelX;
                    lastY = accelY;
                    lastZ = accelZ;
                } else {
                    // event.timestamp is in nanoseconds; this gate and the interval checks below
                    // divide by 1,000,000 to compare in milliseconds.
                    sampleDelta = eventTime - lastSampleTime;
                    // For example, a delta of 150,000,000 ns is 150 ms and is processed. A delta
                    // of 80,000,000 ns is skipped, and because lastSampleTime is kept, the delta
                    // grows until a later event passes.
                    if (sampleDelta / 1000000L > 100) {
                        // The force is the change in the sum of the three axes, not a vector
                        // length. Going from (0, 0, 9.8) to (10, 10, 15) gives |35 − 9.8| = 25.2,
                        // which is above the default 25. Changes of +10 on X and −10 on Y cancel
                        // to 0.
                        shakeForce = Math.abs(accelX + accelY + accelZ - lastX - lastY - lastZ);
                        if (Float.compare(shakeForce, shakeThreshold) > 0) {
                            Logger.d("shake force " + shakeForce);
                            if ((eventTime - lastShakeTime) / 1000000L >= shakeInterval) {
                                Logger.d("shake interval " + (eventTime - lastShakeTime) / 1000000);
                                callback.onShake(shakeForce);
                            }
                            // This timestamp is updated for every reading over the threshold, even
                            // suppressed ones. With shakes every 150 ms and the default 500 ms
                            // interval, onShake fires once and not again until shaking pauses for
                            // 500 ms.
                            lastShakeTime = eventTime;
                        }

                        // The baseline moves on every processed sample, so force measures change
                        // since the previous processed sample, not since the last shake.
                        lastX = accelX;
                        lastY = accelY;
                        lastZ = accelZ;
                        lastSampleTime = eventTime;

                        // Example: X = −6 and Y = 1 give |6 − 1| = 5, which is more than 2. X
                        // dominates and is negative, so onTilt reports RIGHT. When Y dominates,
                        // negative Y reports TOP and positive Y reports BOTTOM.
                        if (Float.compare(Math.abs(Math.abs(accelX) - Math.abs(accelY)), 2) > 0) { //should be more than 2 for abs difference of X and Y
                            if ((eventTime - lastSwipeTime) / 1000000L >= swipeInterval) {
                                if (Math.abs(accelX) > Math.abs(accelY)) {
                                    if (accelX < 0) {
                                        callback.onTilt("RIGHT", accelX, accelY, accelZ);
                                    } else if (accelX > 0) {
                                        callback.onTilt("LEFT", accelX, accelY, accelZ);
                                    }
                                } else {
                                    if (accelY < 0) {
                                        callback.onTilt("TOP", accelX, accelY, accelZ);
                                    } else if (accelY > 0) {
                                        callback.onTilt("BOTTOM", accelX, accelY, accelZ);
                                    }
                                }
                            }

                            // Like the shake timer, this timestamp advances whenever the imbalance
                            // holds. A held tilt whose processed samples are less than
                            // swipeInterval apart is therefore reported once, until the imbalance
                            // is absent for at least swipeInterval.
                            lastSwipeTime = eventTime;
                        }

                        // A heading needs both sensors read since the last attempt and at least
                        // orientationInterval ms since lastOrientationTime.
                        if (hasAccelerometer && hasMagnetic && (eventTime - lastOrientationTime) / 1000000L >= orientationInterval) {

                            // Clearing hasAccelerometer also makes magnetic events skip this whole
                            // block until the next accelerometer reading arrives.
                            hasMagnetic = false;
                            hasAccelerometer = false;

                            float[] R = new float[9];
                            float[] I = new float[9];
                            // Calculate Rotation Matrix
                            if (SensorManager.getRotationMatrix(R, I, accelValues, magneticValues)) {
                                float[] values = new float[3];
                                SensorManager.getOrientation(R, values);
                                orientation = values.clone();

                                // Azimuth is in radians; only a change of at least 0.3 in
                                // magnitude is reported, which limits heading updates.
                                if (Math.abs(Math.abs(orientation[0]) - Math.abs(lastAzimuth)) >= 0.3f) {
                                    // Magnitudes are compared, so moving from 0.5 to −0.5 radians
                                    // gives a difference of 0 and is not reported. Only reported
                                    // values become the new baseline.
                                    lastAzimuth = orientation[0];
                                    callback.onHeadingChanged(orientation[0]);
                                }
                            }

                            lastOrientationTime = eventTime;
                        }
                    }
                }
            }
        }
    };

    /**
     * Ask if the SDK is currently listening for orientation events on the accelerometer
     */
    public boolean isListening() {
        return listening;
    }

    /**
     * Check accelerometer support
     */
    public boolean isAccelerometerAvailable(Context context) {
        // Queries SensorManager once and caches the result. A null context caches false
        // permanently, while a missing sensor service returns false without caching, so a later
        // call retries. The call also fills the magnetic cache and discards that answer.
        if (accelerometerAvailable == null) {
            if (context != null) {
                sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
                if (sensorManager == null) {
                    return false;
                }
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                accelerometerAvailable = sensors.size() > 0;
            } else {
                accelerometerAvailable = Boolean.FALSE;
            }
        }
        isMagneticAvailable(context);
        return accelerometerAvailable;
    }

    /**
     * Uses the same caching rules as the accelerometer check, applied to the magnetic field
     * sensor.
     */
    public boolean isMagneticAvailable(Context context) {
        if (magneticAvailable == null) {
            if (context != null) {
                sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
                if (sensorManager == null) {
                    return false;
                }
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                magneticAvailable = sensors.size() > 0;
            } else {
                magneticAvailable = Boolean.FALSE;
            }
        }
        return magneticAvailable;
    }

    /**
     * Starts listening for accelerometer and magnetic field events
     */
    public void startListening(Context context, MraidCallback callback) {
        // The context must not be null. Registers the first accelerometer at game rate, plus the
        // first magnetic sensor if one exists; listening reflects only the accelerometer
        // registration. Without an accelerometer nothing is registered and the callback is not
        // stored.
        sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        if (sensorManager == null) {
            return;
        }
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            Sensor s = sensors.get(0);
            listening = sensorManager.registerListener(sensorListener, s, SensorManager.SENSOR_DELAY_GAME);
            List<Sensor> magnets = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (magnets.size() > 0) {
                Logger.d("Magnetic sensors found");
                sensorManager.registerListener(sensorListener, magnets.get(0), SensorManager.SENSOR_DELAY_GAME);
            } else {
                Logger.d("Magnetic sensors not found");
            }
            this.callback = callback;
        }
    }

    /**
     * Stops listening and unregisters the sensor listener
     */
    public void stopListening() {
        // The flag is cleared before unregistering so the listener drops any queued events. An
        // exception from unregistering is logged, not thrown.
        listening = false;
        try {
            if (sensorManager != null) {
                Logger.d("Stop Accelerometer manager");
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            Logger.printStackTrace("Stop Accelerometer manager failed", e);
        }
    }

    /**
     * Null or empty text leaves the value unchanged, and so does text that Integer.parseInt
     * rejects, which is only logged. For example, "300" sets 300 ms.
     */
    public synchronized void setSwipeInterval(String swipeInterval) {
        try {
            if (StringUtils.isNotEmpty(swipeInterval)) {
                this.swipeInterval = Integer.parseInt(swipeInterval);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Each value is parsed in its own try block, so a bad threshold does not stop the interval
     * from being set.
     */
    public synchronized void setShakeConfig(String shakeThreshold, String shakeInterval) {
        try {
            if (StringUtils.isNotEmpty(shakeThreshold)) {
                this.shakeThreshold = Integer.parseInt(shakeThreshold);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }

        try {
            if (StringUtils.isNotEmpty(shakeInterval)) {
                this.shakeInterval = Integer.parseInt(shakeInterval);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Follows the same parsing rules as setSwipeInterval.
     */
    public void setOrientationInterval(String orientationInterval) {
        try {
            if (StringUtils.isNotEmpty(orientationInterval)) {
                this.orientationInterval = Integer.parseInt(orientationInterval);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }
}
