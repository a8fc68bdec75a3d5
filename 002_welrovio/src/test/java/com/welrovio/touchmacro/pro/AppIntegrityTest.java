/*
 * Tests the integrity check at two levels: a full verify run against the native layer, and the
 * token step on a token the test builds itself with jose4j. The first test expects Init to answer
 * "Retry" both before and after verify, with verify reporting its outcome through ServiceJNI
 * values. The second nests an ECDSA P-256 signed JWS inside a JWE whose content key is wrapped
 * with AES-256 key wrap. It then checks that verifyAndDecryptToken returns the signed payload only
 * when both keys match.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import com.welrovio.touchmacro.ServiceJNI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.Duration;
import javax.crypto.spec.SecretKeySpec;
import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIntegrityTest {

    @Test
    public void refusedRequestEndsAsAnErrorCodeInTheNativeLayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceJNI jni = ServiceJNI.getInstance();
        assertEquals("Retry", jni.Init(app, app.getFilesDir().getPath(), "/none/libadb_exec.so"));
        new AppIntegrity().verify(app);
        // verify finishes asynchronously, so the loop polls value 10 up to 50 times, each time
        // sleeping 100 ms and advancing the main looper by 5 seconds so posted and delayed work
        // can run.
        for (int i = 0; i < 50 && jni.getLongValue(app, 10) == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertNotEquals(0, jni.getLongValue(app, 10));
        assertEquals("", jni.getStringValue(app, 9));
        assertEquals("Retry", jni.Init(app, app.getFilesDir().getPath(), "/none/libadb_exec.so"));
    }

    @Test
    public void tokenIsDecryptedAndVerifiedWithTheGivenKeys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair signing = gen.generateKeyPair();
        // A fixed 32-byte key, the size A256KW requires.
        byte[] aes = new byte[32];
        for (int i = 0; i < aes.length; i++) aes[i] = (byte) (i * 7 + 1);

        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload("{\"requestDetails\":{\"nonce\":\"abc\"}}");
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.ECDSA_USING_P256_CURVE_AND_SHA256);
        jws.setKey(signing.getPrivate());
        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setPayload(jws.getCompactSerialization());
        jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.A256KW);
        jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM);
        jwe.setKey(new SecretKeySpec(aes, "AES"));
        String token = jwe.getCompactSerialization();

        // The method takes both keys as Base64 text without line wraps; the public key is passed
        // in the X.509 encoding that getEncoded returns.
        String aesKey = Base64.encodeToString(aes, Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(signing.getPublic().getEncoded(), Base64.NO_WRAP);
        AppIntegrity integrity = new AppIntegrity();
        assertEquals("{\"requestDetails\":{\"nonce\":\"abc\"}}",
                integrity.verifyAndDecryptToken(token, aesKey, publicKey));

        // Flipping one bit of the AES key makes key unwrap fail, and a key pair other than the
        // signer makes the signature check fail; in both cases the result is an empty string
        // rather than an exception.
        aes[0] ^= 1;
        assertEquals("", integrity.verifyAndDecryptToken(token, Base64.encodeToString(aes, Base64.NO_WRAP), publicKey));
        KeyPair other = gen.generateKeyPair();
        assertEquals("", integrity.verifyAndDecryptToken(token, aesKey,
                Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP)));
    }
}
