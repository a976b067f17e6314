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
    fun refusesEmptyInputsAndItsHiddenAlgorithmsAreNone() {
        TestSdk.reset()
        listOf(Triple(null, "d", "c2ln"), Triple("", "d", "c2ln"), Triple("AAAA", "", "c2ln"), Triple("AAAA", "d", ""))
            .forEach { (key, data, signature) -> assertFalse(LicenseVerifier.verify(key, data, signature)) }
        assertFalse(LicenseVerifier.verifySignature(null, "d", "A"))
        listOf({ LicenseVerifier.verify("AAAA", "d", "c2ln") }, { LicenseVerifier.parsePublicKey("AAAA") },
            { LicenseVerifier.verifySignature(null, "d", "c2ln") })
            .forEach { assertTrue(assertThrows(RuntimeException::class.java) { it() }.cause is NoSuchAlgorithmException) }
    }
}
