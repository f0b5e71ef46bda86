package com.ld.sport

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.ld.sport.http.RetrofitServiceManager
import com.ld.sport.stubserver.StubBackend
import com.ld.sport.ui.login.LoginActivity
import com.ld.sport.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/**
 * Base of the app's tests: a fresh stub backend per test with the app pointed at it, and helpers
 * that start screens, tap views and wait for the backend's answers on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var backend: StubBackend

    /**
     * Robolectric restarts its clock with each test while the tap and toast guards keep the last
     * test's times: the clock goes on from there. Backend calls run on [backendCalls], so that
     * [settle] sees when none is running.
     */
    @Before
    fun prepareDevice() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastTestClock))
        allowToast()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(backendCalls) }
        RxJavaPlugins.setErrorHandler { if (Looper.myLooper() == Looper.getMainLooper()) crashes += it }
    }

    /** What an answer's handler threw on the main thread: on a device the app would end there. */
    private val crashes = mutableListOf<Throwable>()

    /** Ends the test's screens as the system does (a later test's night mode switch would recreate them). */
    @After
    fun endScreens() {
        settle()
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        for (stage in listOf(Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.RESTARTED)) {
            monitor.getActivitiesInStage(stage).forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        }
        lastTestClock = SystemClock.uptimeMillis()
    }

    @Before
    fun startBackend() {
        backend = StubBackend()
        backend.start(0)
        pointAt(backend)
    }

    /** Points the API, its line lists and spare hosts at [line] (no run asks a fixed host). */
    protected fun pointAt(line: StubBackend) {
        val url = line.baseUrl().removeSuffix("/")
        RetrofitServiceManager.getInstance().setBaseUrl(url)
        RetrofitServiceManager.getInstance().setLineListUrls("$url/getLine/app/0", "$url/getLine/app/0")
        RetrofitServiceManager.getInstance().setSpareUrls(url, url)
    }

    /** Requests still in flight would fail on the stopped backend and switch lines in the next test. */
    @After
    fun stopBackend() {
        settle()
        backend.stop()
    }

    /** Lets 1.5 s pass: ToastUtils drops a toast shown within 1.5 s of the last one. */
    protected fun allowToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    }

    /** Idles the main looper until [cond] holds (backend answers arrive from io threads). */
    protected fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            crashes.removeFirstOrNull()?.let { throw AssertionError("the app crashed", it) }
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** [waitUntil] with a frame's time passing each round: a list filled after the last frame is laid out on the next. */
    protected fun waitOverFrames(what: String, cond: () -> Boolean) = waitUntil(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        cond()
    }

    /** Waits until no request is in flight and the answers have reached the main looper. */
    protected fun settle() {
        var quietRounds = 0
        waitUntil("requests done") {
            quietRounds = if (backendCalls.activeCount == 0) quietRounds + 1 else 0
            quietRounds >= 3
        }
    }

    /** Taps [view] after the double-click guard's window has passed. */
    protected fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun <T : Activity> start(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type).setup()

    /** Starts MainActivity and waits for its first tab (shown once the site config has loaded). */
    protected fun startMainScreen(): ActivityController<MainActivity> {
        val controller = start(MainActivity::class.java)
        waitUntil("home tab") { controller.get().supportFragmentManager.findFragmentByTag("tab_0") != null }
        return controller
    }

    protected fun startMain(): MainActivity = startMainScreen().get()

    /** Logs in through LoginActivity, as a user does. */
    protected fun login(account: String = "demo", password: String = "demo123") {
        val activity = start(LoginActivity::class.java).get()
        activity.findViewById<EditText>(R.id.et_login_account).setText(account)
        activity.findViewById<EditText>(R.id.et_login_password).setText(password)
        tap(activity.findViewById(R.id.tv_login_submit))
        waitUntil("login") { activity.isFinishing }
    }

    /** The texts of every shown TextView under [root]. */
    protected fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is android.view.ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The activity started last by [from]. */
    protected fun nextStarted(from: Activity): String? =
        shadowOf(from).nextStartedActivity?.component?.className

    companion object {
        private var lastTestClock = 0L
        private val backendCalls = Executors.newCachedThreadPool() as ThreadPoolExecutor
    }
}
