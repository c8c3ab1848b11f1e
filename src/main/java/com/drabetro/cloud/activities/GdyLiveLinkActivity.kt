/*
 * Shows a live page in a web fragment, but only after the user is logged in and a token has been
 * fetched for the item's url. initData reads the NewItem extra and registers afterLogin for
 * LoginAccountEntity events. afterViewInit then either starts the login flow, whose result comes
 * back through afterLogin, or requests the token at once. On success the token is appended to the
 * url and a WebContentFragment is put into the container. A LearnTracker, made only for items with
 * a positive task_id, is fed touches, resume and pause, and reports on destroy.
 */
package com.drabetro.cloud.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.Keep

import base.app.common.utils.StatusBarUtils

import com.alibaba.fastjson.JSON
import com.drabetro.cloud.base.AccountUtils
import com.drabetro.cloud.base.ActivityUtils
import com.drabetro.cloud.base.BaseActivity
import com.drabetro.cloud.cjy.task.learn.LearnTracker
import com.drabetro.cloud.entities.LoginAccountEntity
import com.drabetro.cloud.entities.NewItem
import com.drabetro.cloud.fragments.WebContentFragment
import com.drabetro.cloud.listener.LoginType
import com.drabetro.cloud.views.LoadingView
import com.drabetro.ctmediacloud.CTMediaCloudRequest
import com.drabetro.ctmediacloud.base.CmsSubscriber
import com.cmstopcloud.librarys.utils.ToastUtils
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.wondertek.cj_yun.R

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.aty_gdy_live.*

private const val GDY_URL_PREFIX = "https://web.guangdianyun.tv"

@NBSInstrumented
class GdyLiveLinkActivity : BaseActivity() {
    private var newItem: NewItem? = null
    private var webFragment: WebContentFragment? = null
    private var learnTracker: LearnTracker? = null
    override fun getLayoutId(): Int {
        return R.layout.aty_gdy_live
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (this.intent != null) {
            this.newItem = this.intent.getSerializableExtra("newItem") as NewItem
        }
        //状态栏字体颜色
        StatusBarUtils.setStatusBar(this, 0, true)
        // The handler is found by the method name "afterLogin", which is why that method carries
        // @Keep; the registration is released in onDestroy.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity::class.java)
    }

    override fun initView() {
        this.titleView.setTitleText(newItem?.title)
        this.titleView.initLeftView()
        this.findViewById<View>(R.id.title_left).setOnClickListener(this)
        this.titleView.initRightView()
        val shareView = findView<TextView>(R.id.title_right)
        shareView.visibility = View.VISIBLE
        shareView.setOnClickListener(this)
        if (this.newItem != null) {
            // Only items with a task_id such as 12 get a tracker; 0 or a negative id leaves
            // learnTracker null, and every tracker call below is guarded by a null check.
            if (newItem!!.task_id > 0) {
                this.learnTracker = LearnTracker()
            }

        }
    }

    override fun afterViewInit() {
        checkLoginThenLoad()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN, so the tracker sees each touch once rather than every move.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (this.learnTracker != null) {
                this.learnTracker!!.onUserTouch()
            }

        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Runs once after the views exist. A logged-out user is sent to login, and the token request
     * waits until afterLogin receives a successful event.
     */
    private fun checkLoginThenLoad() {
        if (!AccountUtils.isLogin(this)) {
            ActivityUtils.startLoginActivity(this, LoginType.GDY_LOGIN)
        } else {
            this.requestGdyToken()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.learnTracker != null) {
            this.learnTracker!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (this.learnTracker != null) {
            this.learnTracker!!.pause()
        }
    }

    /**
     * The tracker reports only here, after the event bus is released, and only when both the item
     * and the tracker exist.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (this.newItem != null) {
            if (this.learnTracker != null) {
                this.learnTracker!!.report(this, this.newItem!!)
            }

        }
    }

    @Keep
    fun afterLogin(loginAccountEntity: LoginAccountEntity) {
        // Any unsuccessful login event closes this page instead of loading the live content.
        if (loginAccountEntity.isSuccess) {
            this.requestGdyToken()
        } else {
            this.finish()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.title_left -> this.handleBack()
            R.id.title_right -> if (this.webFragment != null) {
                this.webFragment!!.share()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true stops the default finish, so web history is walked first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    private fun handleBack() {
        val webView = this.webFragment?.getCmsWebView()?.webView
        if (webView != null && this.webFragment?.getCmsWebView()?.canGoBack() == true) {
            val webBackForwardList = webView.copyBackForwardList()
            val currentUrl = webBackForwardList.currentItem?.url!!

            if (currentUrl.startsWith(GDY_URL_PREFIX)) {
                // skip back over payment pages and entries repeating the current url
                var index = webBackForwardList.currentIndex - 1
                while (index >= 0) {
                    val historyUrl = webBackForwardList.getItemAtIndex(index)?.url
                    if (!historyUrl.isNullOrBlank() && !historyUrl.startsWith("weixin://") && !historyUrl.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb") && !historyUrl.startsWith("$GDY_URL_PREFIX/pay/wxh5pay") && historyUrl != currentUrl) {
                        break
                    }
                    index--
                }
                // When every earlier entry is skipped, the index ends at -1 and the press does
                // nothing, so the activity stays open.
                if (index >= 0) {
                    webView.goBackOrForward(index - webBackForwardList.currentIndex)
                }
            } else {
                webView.goBack()
            }
        } else {
            // This branch runs when there is no web view yet (the token has not loaded) or no
            // history is left, so the back press goes to finishActi.
            this.finishActi(this, 1)
        }

    }

    /**
     * Called from afterViewInit when the user is already logged in, and from afterLogin on
     * success. It shows the loading view and asks for a token for this member and item url.
     */
    private fun requestGdyToken() {
        this.findViewById<LoadingView>(R.id.loadingView).showLoading()
        CTMediaCloudRequest.getInstance().getGdyToken(AccountUtils.getMemberId(this), newItem?.url, String::class.java, object : CmsSubscriber<String>(this) {
            override fun onSuccess(result: String?) {
                // The token sits at data.token.token in the response; any missing level yields
                // null through the safe calls instead of throwing.
                val token = JSON.parseObject(result)?.getJSONObject("data")?.getJSONObject("token")?.getString("token")
                this@GdyLiveLinkActivity.findViewById<LoadingView>(R.id.loadingView).loadSuccess()
                loadLiveWithToken(token)
                // start is called only after a successful token response; a failed request leaves
                // the tracker unstarted.
                if (this@GdyLiveLinkActivity.learnTracker != null) {
                    this@GdyLiveLinkActivity.learnTracker!!.start()
                }
            }

            override fun onFailure(errorMsg: String?) {
                ToastUtils.show(this@GdyLiveLinkActivity.activity, errorMsg)
                findViewById<LoadingView>(R.id.loadingView).loadFailed()
            }
        })
    }

    /**
     * The token is appended with "&", so the item url is expected to carry a query already:
     * "...?id=7" becomes "...?id=7&token=abc". loadWebFragment then passes this modified url to
     * the fragment.
     */
    private fun loadLiveWithToken(token: String?) {
        if (this.newItem != null) {
            this.newItem!!.url = this.newItem?.url + "&token=" + token
        }

        this.loadWebFragment()
    }

    private fun loadWebFragment() {
        this.webFragment = WebContentFragment()
        val bd = Bundle()
        bd.putSerializable("newItem", this.newItem)
        bd.putString("url", this.newItem?.url)
        bd.putString("title", this.newItem?.title)
        this.webFragment!!.setArguments(bd)
        // commitAllowingStateLoss lets the replace go through even when the network callback
        // arrives after the activity state was saved, where commit would throw.
        val ft = this.getSupportFragmentManager().beginTransaction()
        ft.replace(R.id.container, this.webFragment!!)
        ft.commitAllowingStateLoss()
    }
}

/**
 * Checks that account and password are both filled in, sends them with the "login" request, and
 * posts a LoginAccountEntity from finish. GdyLiveLinkActivity receives that event in afterLogin.
 */
class LoginActivity : BaseActivity() {
    private var loggedIn = false
    override fun getLayoutId() = R.layout.aty_login

    override fun initView() {
        findView<View>(R.id.login).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val account = findView<EditText>(R.id.account).text.toString()
        val password = findView<EditText>(R.id.password).text.toString()
        if (account.isEmpty() || password.isEmpty()) {
            ToastUtils.show(this, getString(R.string.login_empty))
            return
        }
        CTMediaCloudRequest.getInstance().request("login", String::class.java, object : CmsSubscriber<String>(this) {
            override fun onSuccess(result: String?) {
                // The member id from data.memberid is stored before finishing, and loggedIn is set
                // only here, so every other exit reports false.
                AccountUtils.setMemberId(activity, JSON.parseObject(result).getJSONObject("data").getString("memberid"))
                loggedIn = true
                finish()
            }
        }, "account" to account, "password" to password)
    }

    /**
     * Overridden so the result is posted on every exit, including the back key, which calls finish
     * by default.
     */
    override fun finish() {
        EventBus.getDefault().post(LoginAccountEntity(loggedIn))
        super.finish()
    }
}
