/*
 * Keeps one app-wide positioning controller that switches among off, background monitoring and
 * active positioning. A YooBeeController serves as the measurement source, and a YooBeeEngine is
 * the consumer it feeds. setState drives each transition by pausing or starting the engine,
 * attaching or detaching it from the source, and starting or stopping monitoring. Engine callbacks
 * and state changes are republished through LiveData with postValue, so background threads can
 * report and observers get the values on the main thread.
 */
package com.ralberix.android;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ralberix.android.model.Venue;
import com.ralberix.android.monitoring.YooBeeMonitoring;

public class YooBeePositionController {

    public enum State {
        Off,
        MonitoringMode,
        PositioningMode,
    }

    /**
     * Created lazily on the first getInstance call.
     */
    private static YooBeePositionController instance;

    private YooBeeController controller;
    private YooBeeEngine engine = null;
    private MeasurementDataSource dataSource;
    private EngineStateForwarder stateListener;

    private PositionForwarder positionListener = new PositionForwarder();
    private MutableLiveData<Position> positionLive = new MutableLiveData<>();
    private MutableLiveData<State> controllerStateLive = new MutableLiveData<>();
    private MutableLiveData<PositioningEngine.State> engineStateLive = new MutableLiveData<>();

    private boolean mockFlag = false;

    /**
     * The initial LiveData values use setValue, which LiveData allows only on the main thread, so
     * the first getInstance call must happen there.
     */
    private YooBeePositionController(Context context) {
        engineStateLive.setValue(PositioningEngine.State.Uninitialized);
        controllerStateLive.setValue(State.Off);

        stateListener = new EngineStateForwarder(engineStateLive, controllerStateLive);

        controller = new YooBeeController(context);
        engine = new YooBeeEngine(context);

        engine.setStateListener(stateListener);
        engine.setPositionListener(positionListener);

        dataSource = controller;

        // Pushes the engine's current state once, because the listener was attached only after the
        // engine was constructed.
        stateListener.stateChanged(engine.getState());
    }

    public static YooBeePositionController getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity passed in
            // by a caller.
            instance = new YooBeePositionController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The state is derived rather than stored, and the order of checks matters: a running data
     * source reports PositioningMode even if monitoring is also on. With a mock source, the mock's
     * running flag decides.
     */
    public State getState(Context context) {
        if (dataSource.isRunning()) {
            return State.PositioningMode;
        } else if (YooBeeMonitoring.getState(context) != YooBeeMonitoring.State.Off) {
            return State.MonitoringMode;
        } else {
            return State.Off;
        }
    }

    public void setConfiguration(YooBeeConfiguration configuration) {
        // Both the data source and the engine get the configuration, and getConfiguration reads it
        // back from the engine.
        controller.setConfiguration(configuration);
        engine.setConfiguration(configuration);
    }

    public YooBeeConfiguration getConfiguration() {
        return engine.getConfiguration();
    }

    /** For mocking / simulation **/
    public void setMockDataSource(MeasurementDataSource dataSource) {
        // Affects later start and stop calls only, so call it while Off; pauseEngine stops
        // whichever source is set at that moment.
        this.dataSource = dataSource;
    }

    public void start(Context context) {
        setState(context, State.PositioningMode);
    }

    public void setState(Context context, YooBeePositionController.State state) {
        State previousState = getState(context);
        // A repeated request is ignored, except MonitoringMode, which is reapplied every time so
        // the venue can be picked up again. For example, going from PositioningMode to
        // MonitoringMode while the engine is in venue 42 pauses the engine and then starts
        // monitoring in venue 42.
        if (previousState != state || state == State.MonitoringMode) {
            Log.i("YooBee", "YooBeePositionController, state change: " + previousState.toString() + " -> " + state.toString());

            switch (state) {
                case Off:
                    pauseEngine();
                    YooBeeMonitoring.stop(context);
                    break;
                case MonitoringMode: {
                    Venue venue = engine.getVenue();

                    pauseEngine();

                    // The engine's current venue overrides the stored monitoring venue id, and
                    // with neither available monitoring runs in the background without a venue.
                    Long venueId = YooBeeMonitoring.getVenueId(context);
                    if (venue != null) {
                        venueId = venue.getId();
                    }

                    if (venueId != null) {
                        YooBeeMonitoring.startInVenue(context, venueId);
                    } else {
                        YooBeeMonitoring.startInBackground(context);
                    }
                }
                break;
                case PositioningMode:
                    startEngine(context);
                    break;
            }

            // Observers get a controller-state update only when a transition actually ran.
            stateListener.postControllerState(state);
        }
    }

    private void startEngine(Context context) {
        if (engine.isPaused()) {
            // An engine that has been paused longer than 300, in whatever unit getPauseTime uses,
            // is stopped so that start begins fresh instead of resuming.
            if (engine.getPauseTime() > 300) {
                engine.stop();
            }
        }
        engine.start();

        // The engine must be the consumer before the source starts, because start calls
        // consumer.start, and YooBeeController throws IllegalStateException when no consumer is
        // set.
        dataSource.setMeasurementConsumer(engine);
        dataSource.start(context);
    }

    public void stop(Context context) {
        setState(context, State.Off);
    }

    private void pauseEngine() {
        engine.pause();
        // With YooBeeController as the source, clearing the consumer first stops its stopService
        // from calling the engine's stop, so the engine stays paused and can resume later.
        dataSource.setMeasurementConsumer(null);
        dataSource.stop();
    }

    public void setKeepAlive(Integer notificationID, Notification notification) {
        controller.setKeepAlive(notificationID, notification);
    }

    public void stopKeepAlive() {
        controller.stopKeepAlive();
    }

    public boolean isKeepAlive() {
        return controller.isKeepAlive();
    }

    public YooBeeEngine getEngine() {
        return engine;
    }

    public LiveData<Position> getPosition() {
        return positionLive;
    }

    public LiveData<PositioningEngine.State> getEngineState() {
        return engineStateLive;
    }

    public LiveData<State> getControllerState() {
        return controllerStateLive;
    }

    private class PositionForwarder implements PositionListener {
        @Override
        public void positionUpdate(Position position, int[] floorIndexCandidates) {
            // Only positions with quality 0 are published, other positions are dropped, and the
            // floor candidates are ignored.
            if (position.getQuality() == 0) {
                positionLive.postValue(position);
            }
        }
    }

    /**
     * It is static so it holds just the two LiveData objects and not the controller.
     */
    private static class EngineStateForwarder implements EngineStateListener {
        private final MutableLiveData<PositioningEngine.State> engineStateLive;
        private final MutableLiveData<State> controllerStateLive;

        EngineStateForwarder(MutableLiveData<PositioningEngine.State> engineStateLive, MutableLiveData<State> controllerStateLive) {
            this.engineStateLive = engineStateLive;
            this.controllerStateLive = controllerStateLive;
        }

        @Override
        public void stateChanged(PositioningEngine.State state) {
            engineStateLive.postValue(state);
        }

        public void postControllerState(State state) {
            controllerStateLive.postValue(state);
        }
    }
}
