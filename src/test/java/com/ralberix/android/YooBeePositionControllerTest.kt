/*
 * Drives the YooBeePositionController singleton with a SimulatedDataSource that walks venue 31's
 * corridor, served by a RestServer, and follows its LiveData: positions collected by an observer,
 * the controller state and the engine state. The test checks the states before and after start,
 * then checks that stop ends position updates.
 */
package com.ralberix.android

import android.app.Application
import com.ralberix.android.TestVenue.pumpUntil
import com.ralberix.android.impl.YooBeeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.drarezo.pager.host.PagerHost
import standin.RestServer

/** The position controller runs the engine on a simulated walk along venue 31's corridor and shows it as LiveData. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class YooBeePositionControllerTest {
    @Test
    fun liveDataFollowsTheEngineOnASimulatedWalk() {
        val app = RuntimeEnvironment.getApplication()
        TestVenue.online(app)
        PagerHost.bindable(app, YooBeeService::class.java)
        TestVenue.serve(RestServer()).use { rest ->
            val controller = YooBeePositionController.getInstance(app)
            controller.setConfiguration(TestVenue.config(rest))
            val positions = mutableListOf<Position>()
            controller.position.observeForever { positions += it }
            // Built from controller.configuration, so it reads the REST settings set just above.
            controller.setMockDataSource(SimulatedDataSource(app, controller.configuration, TestVenue.ID, "corridor"))
            assertEquals(YooBeePositionController.State.Off, controller.controllerState.value)

            controller.start(app)
            assertTrue("positioned", pumpUntil { positions.isNotEmpty() })
            assertEquals(PositioningEngine.State.Active, controller.engineState.value)
            assertEquals(YooBeePositionController.State.PositioningMode, controller.controllerState.value)
            assertEquals(YooBeePositionController.State.PositioningMode, controller.getState(app))
            assertEquals(5L, positions[0].floorId)
            // Every corridor vertex has y = 5.
            assertEquals(5.0, positions[0].y, 1.0)

            controller.stop(app)
            // Stop completes asynchronously, so the test polls for both the Off state and a paused
            // engine.
            assertTrue(pumpUntil { controller.controllerState.value == YooBeePositionController.State.Off && controller.engine.isPaused })
            // A 300 ms grace lets deliveries already under way land, then 1500 ms more must add no
            // position.
            pumpUntil(300) { false }
            val seen = positions.size
            pumpUntil(1500) { false }
            assertEquals(seen, positions.size)
        }
    }
}
