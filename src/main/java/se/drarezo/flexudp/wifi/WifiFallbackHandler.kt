/*
 * Decides when to give up on Wi-Fi and when to try it again, using one counter fed by connection
 * results. Wi-Fi failures raise the counter. At FALLBACK_STEPS the handler switches Wi-Fi off,
 * enters fallback mode and schedules a retry callback. Non-Wi-Fi failures lower the counter, and
 * at zero reset clears everything and turns Wi-Fi back on. Successes push the counter to whichever
 * end favours the current network.
 */
package se.drarezo.flexudp.wifi

import javax.inject.Inject
import javax.inject.Singleton

import se.drarezo.flexudp.NetworkContext
import se.drarezo.utils.scheduler.ISchedulerService

@Singleton
class WifiFallbackHandler @Inject constructor(
        private val wifiEnabledStateSetter: WifiEnabledStateSetter,
        private val schedulerService: ISchedulerService) {

        companion object {
                private const val TAG = "WiFiFallbackHandler"
                private const val FALLBACK_TEST_WIFI_STEPS = 5
                val FALLBACK_STEPS = 10
                private const val FALLBACK_RETRY_INTERVAL = (60 * 60 * 1000).toLong()
        }

        /**
         * While in fallback mode, each run turns Wi-Fi on with the counter at
         * FALLBACK_TEST_WIFI_STEPS and returns the retry interval. From 5, five more Wi-Fi
         * failures reach 10 and switch Wi-Fi off again. Outside fallback mode it returns 0.
         */
        private val retryWiFiCallback = object : ISchedulerService.Callback {
                override fun getTag(): String = TAG

                override fun schedulerCallback(): Long {
                        if (isInFallbackMode) {
                                counter = FALLBACK_TEST_WIFI_STEPS
                                wifiEnabledStateSetter.setIsEnabled(true)
                                return FALLBACK_RETRY_INTERVAL
                        }

                        return 0
                }
        }

        private var counter = 0
        var isInFallbackMode = false
                private set

        fun reset() {
                counter = 0
                isInFallbackMode = false
                schedulerService.unschedule(retryWiFiCallback)
        }

        fun onSuccessfulConnection(networkContext: NetworkContext) {
                if (networkContext.isWiFi) {
                        counter = 0
                } else {
                        // A working non-Wi-Fi link moves the counter to the top, so ten non-Wi-Fi
                        // failures are needed before Wi-Fi is re-enabled.
                        counter = FALLBACK_STEPS
                }
        }

        fun onFailedConnection(networkContext: NetworkContext) {
                if (networkContext.isWiFi) {
                        counter++

                        if (counter >= FALLBACK_STEPS) {
                                // The counter is held at the cap, so every further Wi-Fi failure
                                // repeats the switch-off and the scheduling.
                                counter = FALLBACK_STEPS
                                isInFallbackMode = true
                                wifiEnabledStateSetter.setIsEnabled(false)
                                schedulerService.schedule(retryWiFiCallback, FALLBACK_RETRY_INTERVAL)
                        }
                } else {
                        // This also runs outside fallback mode. From 0 the counter drops to -1,
                        // which resets the handler and turns Wi-Fi on.
                        counter--

                        if (counter <= 0) {
                                reset()
                                wifiEnabledStateSetter.setIsEnabled(true)
                        }
                }
        }
}
