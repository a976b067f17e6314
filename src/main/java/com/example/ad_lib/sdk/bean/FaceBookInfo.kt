/*
 * Groups an id, a name and an avatar URL as plain strings.
 */
package com.example.ad_lib.sdk.bean

data class FaceBookInfo(
    var id: String,
    var name: String,
    var avatarUrl: String
)
