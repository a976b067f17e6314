/*
 * Reads the avatar Graph response and turns it into exactly one AvatarCallback call. onError2 is
 * called when the response carries an error, has no JSON body, or lacks the expected nested
 * string. Otherwise onSuccess2 receives that string. Every branch logs before reporting.
 */
package login

import StringKeys.StringLookup
import analytics.AppLog
import com.facebook.GraphRequest
import com.facebook.GraphResponse

/**
 * 内部类
 */
internal class ProfileResponseCallback(private val callback: FacebookLogin.AvatarCallback) : GraphRequest.Callback {


            override fun onCompleted(response: GraphResponse) {
                // 错误处理
                if (response.error != null) {
                    //错误直接返回
                    AppLog.log(
                        StringLookup.lookup(
                            "",
                            ""
                        ) + response.error!!.errorMessage
                    )
                    callback.onError2()
                    return
                }
                val graphObject = response.jsonObject
                // A response without a JSON body is handled the same as an error.
                if (graphObject == null) {
                    //错误直接返回
                    AppLog.log(
                        StringLookup.lookup(
                            "",
                            ""
                        )
                    )
                    callback.onError2()
                    return
                }

                AppLog.log(
                    StringLookup.lookup(
                        "",
                        ""
                    ) + graphObject
                )
                // Stays empty unless both lookups below succeed; onSuccess2 is reached only after
                // they do.
                var avatarUrl = ""
                try {
                    // getJSONObject and getString throw when a key is missing or has the wrong
                    // type, so a malformed body ends in the catch and onError2.
                    val data =
                        graphObject!!.getJSONObject(StringLookup.lookup("", ""))
                    avatarUrl =
                        data.getString(StringLookup.lookup("", ""))

                    AppLog.log(
                        StringLookup.lookup(
                            "",
                            ""
                        ) + avatarUrl
                    )
                } catch (e: Exception) {
                    AppLog.log(
                        StringLookup.lookup(
                            "",
                            ""
                        ) + e.stackTrace
                    )
                    callback.onError2()
                    return
                }
                //返回

                callback.onSuccess2(avatarUrl)

            }

}
