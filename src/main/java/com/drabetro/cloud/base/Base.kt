/*
 * Provides base activity and fragment types, plus helpers for the signed-in member and for opening
 * the login screen. BaseActivity.onCreate inflates the subclass layout and then runs initData,
 * initView and afterViewInit in that order. The member ID lives in private shared preferences,
 * where an empty value means signed out.
 */
package com.drabetro.cloud.base

import android.app.Activity
import android.content.*
import android.os.Bundle
import android.view.View

import androidx.fragment.app.*

import com.drabetro.cloud.activities.LoginActivity
import com.drabetro.cloud.listener.LoginType

abstract class BaseActivity : FragmentActivity(), View.OnClickListener {
    val activity
        get() = this

    abstract fun getLayoutId(): Int

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun afterViewInit() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the hooks so that initView and afterViewInit can find their
        // views.
        setContentView(getLayoutId())
        initData(savedInstanceState)
        initView()
        afterViewInit()
    }

    fun <T : View> findView(id: Int): T = findViewById(id)

    fun finishActi(activity: Activity, type: Int) {
        activity.finish()
    }
}

abstract class BaseFragment : Fragment()

object AccountUtils {
    private fun prefs(context: Context) = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    /**
     * A missing key reads as the empty string, which isLogin treats as signed out.
     */
    fun getMemberId(context: Context) = prefs(context).getString("memberId", "")!!

    fun isLogin(context: Context) = getMemberId(context).isNotEmpty()

    /**
     * apply writes to disk in the background, but the next getMemberId already sees the new value.
     */
    fun setMemberId(context: Context, memberId: String) = prefs(context).edit().putString("memberId", memberId).apply()
}

object ActivityUtils {
    fun startLoginActivity(activity: Activity, type: LoginType) {
        // The enum value travels as a Serializable extra under the key loginType.
        activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("loginType", type))
    }
}
