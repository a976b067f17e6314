// Stand-in for Firebase's Kotlin entry object: the receiver of the `Firebase.analytics` / `Firebase.messaging`
// extension properties.
package com.google.firebase.ktx

object Firebase
