/*
 * Requests a Play Integrity token with a nonce read from ServiceJNI and, on success, hands the raw
 * token back to ServiceJNI. Failures go to the companion's onIntegrityError, which retries some
 * error codes after a delay on the main looper and records the others through ServiceJNI. The
 * retry count lives on the instance, so each retry reuses the instance that failed.
 * verifyAndDecryptToken separately opens a token that is an encrypted JWE wrapping a signed JWS.
 */
package com.welrovio.touchmacro.pro

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.welrovio.touchmacro.ServiceJNI
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.spec.SecretKeySpec
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import org.jose4j.jwe.JsonWebEncryption
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwx.JsonWebStructure
import org.jose4j.lang.JoseException

class AppIntegrity {
    private val secureRandom = SecureRandom()
    /**
     * Counts delayed retries made from this instance; onIntegrityError compares it against 2.
     */
    private var retryCount = 0

    /** Starts the Play Integrity check; the services call it when the native layer asks for it. */
    fun verify(context: Context) {
        requestIntegrityToken(context)
    }

    fun requestIntegrityToken(context: Context) {
        val integrityManager = IntegrityManagerFactory.create(context)
        val serviceJni = ServiceJNI()
        val nonce = serviceJni.getStringValue(context, 8)
        val request = integrityManager.requestIntegrityToken(
            IntegrityTokenRequest.builder().setNonce(nonce).setCloudProjectNumber(588561815953).build()
        )
        // The request is asynchronous, and any failure passes this instance along so the retry
        // count can be updated.
        request
            .addOnSuccessListener { response -> storeResponse(context, response) }
            .addOnFailureListener { e -> onIntegrityError(this, context, e) }
    }

    private fun storeResponse(context: Context, response: IntegrityTokenResponse) {
        // Store the integrity token.
        val token = response.token()
        val serviceJni = ServiceJNI()
        serviceJni.setStringValue(context, 9, token)
    }

    // Decrypts the token, verifies its signature and returns the payload, or "" on failure.
    fun verifyAndDecryptToken(
        integrityToken: String,
        appDecryptionKey: String,
        appVerificationKey: String
    ): String {
        // Both keys arrive Base64-encoded: all bytes of the first become a raw AES key, and the
        // second must be an X.509-encoded EC public key.
        val decryptionKey = Base64.decode(appDecryptionKey, Base64.DEFAULT)
        val symmetricKey = SecretKeySpec(decryptionKey, 0, decryptionKey.size, "AES")
        val pubKeyByte = Base64.decode(appVerificationKey, Base64.DEFAULT)

        try {
            val kf = KeyFactory.getInstance("EC")
            val keySpec = X509EncodedKeySpec(pubKeyByte)
            val pub: PublicKey = kf.generatePublic(keySpec)

            // The outer JWE is decrypted with the AES key, and its plaintext is parsed as a
            // compact JWS. Reading the JWS payload makes jose4j check the signature with the EC
            // key, and a mismatch throws a JoseException that the catch below handles.
            val afterDecryption = JsonWebStructure.fromCompactSerialization(integrityToken) as JsonWebEncryption
            afterDecryption.key = symmetricKey
            val plainText = afterDecryption.payload
            val afterVerification = JsonWebStructure.fromCompactSerialization(plainText) as JsonWebSignature
            afterVerification.key = pub
            return afterVerification.payload
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: JoseException) {
        } catch (e: InvalidKeySpecException) {
        }
        // Key parsing, decryption and signature failures all give the same empty string.
        return ""
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context?, result: Int) {
            if (context == null) return

            val intent = Intent("com.welrovio.touchmacro.integrity.error")
            // Setting the package limits delivery to receivers in this app.
            intent.setPackage(context.packageName)
            intent.putExtra("result", result)
            context.sendBroadcast(intent)
        }

        private fun onIntegrityError(self: AppIntegrity, context: Context, e: Exception) {
            // Exceptions of other types are neither retried nor recorded.
            if (e is IntegrityServiceException) {
                val errorCode = e.errorCode

                // These error codes are retried a limited number of times with a growing delay.
                if ((errorCode == -100) ||
                    (errorCode == -17) ||
                    (errorCode == -12) ||
                    (errorCode == -8) ||
                    (errorCode == -3)
                ) {
                    // Setting the count to 2 makes code -8 skip retries and be recorded at once.
                    // For the other listed codes, the first failure raises the count to 1 and
                    // retries after 2000 ms. The second raises it to 2 and retries after 4000 ms.
                    // A third failure records the code under ServiceJNI key 10.
                    if (errorCode == -8) {
                        self.retryCount = 2
                    }
                    if (self.retryCount < 2) {
                        self.retryCount++
                        Handler(Looper.getMainLooper()).postDelayed(
                            { runIntegrityCheck(self, context) },
                            (self.retryCount * 2000).toLong()
                        )
                    } else {
                        val serviceJni = ServiceJNI()
                        serviceJni.setValue(context, 10, errorCode)
                    }
                } else {
                    // Other errors are recorded without retrying.
                    val serviceJni = ServiceJNI()
                    serviceJni.setValue(context, 10, errorCode)
                }
            }
        }

        private fun runIntegrityCheck(self: AppIntegrity, context: Context) {
            self.requestIntegrityToken(context)
        }
    }
}
