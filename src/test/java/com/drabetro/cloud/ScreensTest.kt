/*
 * Robolectric tests drive the live-link, login and sign-up screens against a local CMS server on
 * the port of the configured base URL. The server is seeded with two sign-ups for member m1 and is
 * stopped after each test. Helpers open the live screen with a news item, run the main looper
 * until the background requests deliver, and follow the intent that starts the login screen.
 */
package com.drabetro.cloud

import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.*

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cms.CmsServer
import com.drabetro.cloud.activities.*
import com.drabetro.cloud.base.AccountUtils
import com.drabetro.cloud.cjy.activityapply.*
import com.drabetro.cloud.cjy.task.learn.LearnTracker
import com.drabetro.cloud.entities.NewItem
import com.drabetro.cloud.fragments.WebContentFragment
import com.flyco.tablayout.CommonTabLayout
import com.wondertek.cj_yun.R

import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val url = "http://news.local/live?id=7"
    /**
     * Seeded rows: status 0 has form 11 with one named column and a null column; status -1 has
     * form 13 and no columns.
     */
    private val cms = CmsServer(URL(app.getString(R.string.cms_base_url)).port, "[{memberid: 'm1', status: 0, forms_id: 11, columns: [{title: '姓名', value: '张三'}, null]}," +
        "{memberid: 'm1', status: -1, forms_id: 13}]")
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() = cms.stop()

    /**
     * Runs pending main-looper tasks up to 250 times, 20 ms apart (about five seconds), and fails
     * if the condition never holds; request threads post their results to this looper.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(250) {
            looper.idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail()
    }

    /**
     * The member ID is stored before setup so the screen's onCreate already sees it.
     */
    private fun open(member: String?, taskId: Int = 0, url: String? = this.url) = Robolectric.buildActivity(GdyLiveLinkActivity::class.java,
        Intent().putExtra("newItem", NewItem("直播", url, taskId))).also {
        member?.let { AccountUtils.setMemberId(app, it) }
        it.setup()
    }

    private fun webView(activity: GdyLiveLinkActivity): android.webkit.WebView {
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) != null }
        return (activity.supportFragmentManager.findFragmentById(R.id.container) as WebContentFragment).getCmsWebView()!!.webView
    }

    /**
     * Advances the main looper's clock, which SystemClock follows under Robolectric, so
     * LearnTracker sees the time pass.
     */
    private fun idle(seconds: Long) = looper.idleFor(Duration.ofSeconds(seconds))

    /**
     * Builds the login screen from the intent the live screen last started.
     */
    private fun login(live: GdyLiveLinkActivity) = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(live).nextStartedActivity).setup().get()

    @Test
    fun logsInFirstThenShares() {
        val activity = open(null).get()
        val share = activity.findViewById<View>(R.id.title_right)
        share.performClick()
        val login = login(activity)
        // Login was the only screen started, so no share chooser opens before signing in.
        assertNull(shadowOf(activity).nextStartedActivity)
        login.findViewById<EditText>(R.id.account).setText("reporter")
        login.findViewById<View>(R.id.login).performClick()
        // The password is still empty, so login is refused with the empty-field toast.
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.password).setText("secret")
        login.findViewById<View>(R.id.login).performClick()
        val page = webView(activity).url!!
        // The token in the page URL must map to the login account and the news url, so the account
        // became the member ID.
        assertEquals("reporter $url", cms.tokens[page.substringAfter("&token=")])
        share.performClick()
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps the send intent; its subject is the news title and its text is the
        // loaded page URL.
        assertEquals("直播 $page", sent.getStringExtra(Intent.EXTRA_SUBJECT) + " " + sent.getStringExtra(Intent.EXTRA_TEXT))

        val left = open(null).get()
        // Leaving login without signing in must also close the live screen.
        login(left).finish()
        assertTrue(left.isFinishing)
    }

    @Test
    fun showsRefusedToken() {
        // A null news url is sent as an empty parameter, which the server refuses with a message
        // naming url.
        val loading = open("m1", url = null).get().findViewById<TextView>(R.id.loadingView)
        waitFor { ShadowToast.getTextOfLatestToast() == "缺少 url" }
        assertEquals(app.getString(R.string.load_failed), loading.text)
    }

    @Test
    fun opensPageWithMemberTokenAndWalksBack() {
        val activity = open("m1").get()
        val webView = webView(activity)
        val first = webView.url!!
        // The page URL is the news url with the token appended, and the token maps to member m1.
        assertEquals("m1 $url", cms.tokens[first.substringAfter("$url&token=")])
        val pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb"
        val gdy = "https://web.guangdianyun.tv/"
        // History ends on gdy+2. Back presses must skip the repeated gdy+2, the gdy payment page
        // and the weixin scheme, but keep the tenpay page, landing in turn on the four listed
        // URLs.
        listOf(first, pay, url, gdy + 1, "weixin://pay", gdy + "pay/wxh5pay", gdy + 2, gdy + 2).forEach { shadowOf(webView).pushEntryToHistory(it) }
        for (expected in listOf(gdy + 1, url, pay, first)) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertEquals(expected, webView.url)
        }
        // The title's left control finishes the screen.
        activity.findViewById<View>(R.id.title_left).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reportsLearningTimeOfTasksOnly() {
        // Opened with task ID 0, this screen must send no report; only task 5 appears.
        val untracked = open("m1")
        val controller = open("m1", 5)
        webView(controller.get())
        idle(30)
        controller.pause()
        idle(60)
        controller.resume()
        idle(600)
        controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(20)
        untracked.pause().stop().destroy()
        // Reports from either screen are awaited only after both screens are torn down.
        controller.pause().stop().destroy()
        waitFor { cms.reports.isNotEmpty() }
        // Trace: 30 s active before pause. The 60 s paused earn nothing. After resume, only the
        // first 300 s of the 600 count, because nothing moves the deadline. The touch restarts
        // counting for 20 s. Total 30 + 300 + 20 = 350.
        assertEquals(listOf(listOf("5", "m1", "${30 + LearnTracker.IDLE_LIMIT_MS / 1000 + 20}")), cms.reports)
    }

    @Test
    fun tabsListSignUpsByStatus() {
        AccountUtils.setMemberId(app, "m1")
        val activity = Robolectric.buildActivity(ActivityApplyActivity::class.java).setup().get()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.indicatorView)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Finds the pager's current page by the tag FragmentPagerAdapter gives it, waits for its
        // single row and flattens that row's texts.
        val row = {
            val page = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${pager.currentItem}")!!
            val list = (page.view as ViewGroup).getChildAt(0) as RecyclerView
            waitFor { list.childCount == 1 }
            texts(list)
        }
        // The status 0 row shows the form number and the named column; the null column adds no
        // text.
        assertEquals(listOf("编号 : 11", "姓名 : 张三"), row())
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // Clicking this tab must list the status -1 form, whose missing columns leave a hidden
        // view.
        assertEquals(listOf("编号 : 13", "hidden"), row())
        // Changing the pager page must move the tab selection with it.
        pager.currentItem = 1
        assertEquals(1, tabs.currentTab)
    }

    /**
     * Flattens a view tree into its visible texts, depth first. An invisible view yields one
     * hidden marker and its children are skipped; leaves that are not groups are cast to TextView.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf("hidden")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf((view as TextView).text.toString())
    }
}
