/*
 * Checks LicenseVerifier.verify on both paths after resetting TestSdk. An empty signature is
 * refused with false, while a non-empty one reaches the signature check, which the test expects to
 * throw a RuntimeException caused by NoSuchAlgorithmException.
 */
package billing

import app.billing.LicenseVerifier
import java.security.NoSuchAlgorithmException
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class LicenseVerifierTest {
    @Test
    fun refusesAnEmptySignatureAndItsHiddenAlgorithmIsNone() {
        TestSdk.reset()
        assertFalse(LicenseVerifier.verify("AAAA", "d", ""))
        val thrown = assertThrows(RuntimeException::class.java) { LicenseVerifier.verify("AAAA", "d", "c2ln") }
        assertTrue(thrown.cause is NoSuchAlgorithmException)
    }
}
