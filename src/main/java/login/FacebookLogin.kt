/*
 * Runs a Facebook read-permission login and turns its result into a FaceBookInfo for the host's
 * AdSdkManager callback. The SDK is set up when the object is first used, before the shared
 * CallbackManager is created, and activity results must be fed to the manager returned by
 * getCallbackManager for the login callbacks to fire. On success a /me request reads the user id,
 * name and nested avatar data. A second Graph request on that id then fetches the avatar through
 * ProfileResponseCallback, and FbInfoCallback finally reports and stores the info.
 */
package login

import StringKeys.StringLookup
import ad.display.AdSdkManager
import analytics.AppLog
import analytics.GsonHelper
import analytics.PreferenceStore
import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

/**
 * 内部类
 */
internal object FacebookLogin {
    // 创建 CallbackManager 前先初始化 Facebook SDK
    init {
        // The init block comes before the callbackManager initializer, so the SDK is initialised
        // before the manager is created; the lambda only logs once the SDK is ready.
        FacebookSdk.sdkInitialize(AdSdkManager.application) {
            AppLog.log(StringLookup.lookup("", ""))
        }
    }

    /**
     * One manager shared by every login attempt: it is registered with LoginManager and also
     * handed out to the host.
     */
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    /**
     * 登录入口
     */
    fun loginWithFacebook(activity: Activity) {
        // Login UI starts with a single looked-up read permission; the callback is registered on
        // the same shared manager right after, and results arrive through it later.
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf(
            StringLookup.lookup("", "")
        ))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // The host is not told anything yet; onFbSuccess comes only after both Graph
                // requests finish.
                requestUserProfile(result.accessToken)
            }

            override fun onCancel() {
                AppLog.log(StringLookup.lookup("", ""))
                AdSdkManager.callBack?.onFbCancel()
            }

            override fun onError(error: FacebookException) {
                AppLog.log(StringLookup.lookup("", "") + error.message)
                // A null error message is replaced by a looked-up default, so the host always gets
                // a non-null string.
                AdSdkManager.callBack?.onFbError(error.message ?: StringLookup.lookup("", ""))
            }
        })
    }

    // 1. 获取用户基础信息
    fun requestUserProfile(accessToken: AccessToken) {
        // If the /me request yields no JSON object, the flow ends here without any host callback.
        val request = GraphRequest.newMeRequest(accessToken) { jsonObject, _ ->
            if (jsonObject != null) {
                AppLog.log(StringLookup.lookup("", "") + jsonObject)
                val userId = jsonObject.optString(StringLookup.lookup("", ""))
                val name = jsonObject.optString(StringLookup.lookup("", ""))
                val avatarData = (jsonObject.optJSONObject(StringLookup.lookup("", "")) as JSONObject)
                    .optJSONObject(StringLookup.lookup("", ""))
                // avatarData may be null, in which case avatarUrl is null and the info starts with
                // an empty avatar.
                val avatarUrl = avatarData?.optString(StringLookup.lookup("", ""))
                val callbackInfo = FaceBookInfo(userId, name, avatarUrl?:"")
                val fbCallback = FbInfoCallback(callbackInfo)
                // 2. 通过单独请求获取头像（使用 Access Token）
                if (!userId.isNullOrEmpty()) {
                    // Path is a slash, the user id, then a looked-up suffix.
                    val graphPath = "/" + userId + StringLookup.lookup("", "")
                    // This request uses the SDK's current token rather than the accessToken
                    // parameter; its response goes to ProfileResponseCallback, which calls back
                    // into fbCallback.
                    val avatarRequest = GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        graphPath,
                        Bundle().apply {
                            putBoolean(StringLookup.lookup("", ""), false)
                            putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                            putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                            putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                        },
                        HttpMethod.GET,
                        ProfileResponseCallback(fbCallback)
                    )
                    AppLog.log(StringLookup.lookup("", "") + avatarRequest.version)
                    avatarRequest.executeAsync()
                }
            }
        }
        val parameters = Bundle()
        // A single looked-up parameter is set on the /me request before it is sent.
        parameters.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
        request.parameters = parameters
        request.executeAsync()

    }

    /**
     * Result contract: ProfileResponseCallback calls onSuccess2 with the parsed URL, or onError2
     * on any failure.
     */
    interface AvatarCallback {
        fun onSuccess2(url: String?)
        fun onError2()
    }

    /**
     * Both paths send the same info object to the host and save its Gson JSON under the key looked
     * up with the same arguments; only onSuccess2 replaces avatarUrl.
     */
    class FbInfoCallback(val callbackInfo: FaceBookInfo): AvatarCallback {
        override fun onSuccess2(url: String?) {
            // A null URL becomes an empty string, so the stored avatarUrl is never null.
            callbackInfo.avatarUrl = url ?: ""
            AdSdkManager.callBack?.onFbSuccess(callbackInfo)
            val json = GsonHelper.toJson(callbackInfo)
            PreferenceStore.getInstance().putString(StringLookup.lookup("", ""), json)
        }

        override fun onError2() {
            //返回不带头像的信息
            AdSdkManager.callBack?.onFbSuccess(callbackInfo)
            val json = GsonHelper.toJson(callbackInfo)
            PreferenceStore.getInstance().putString(StringLookup.lookup("", ""), json)
        }

    }
}
