/*
 * Covers standalone helpers, one per test: awaiting Play Services tasks from coroutines, and
 * encoding and comparing a SPHINCS-256 public key. It also covers the step-by-step states of a
 * persisted installation record, and a registrar processor that opens trace sections around named
 * components. The rest cover a stack-trace trimmer and two response parsers. Each test builds its
 * own inputs and shares no state with the others, and Robolectric's ShadowTrace records the trace
 * sections that the registrar test inspects.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.app.Application
import android.util.Base64
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRuntime
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers
import org.bouncycastle.pqc.asn1.SPHINCS256KeyParams
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTrace

/** J37-J42: helpers no app job reaches; a plain Application, as none of them needs the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelpersTest {

    @Test
    fun awaitPlayServicesTask() = runBlocking {
        // A completed task's result comes back from await; the two try blocks then expect a failed
        // task to rethrow its own IOException and a cancelled one to throw CancellationException.
        assertEquals("done", Tasks.forResult("done").await())
        try {
            Tasks.forException<String>(IOException("failed")).await()
            fail()
        } catch (e: IOException) {
        }
        try {
            Tasks.forCanceled<String>().await()
            fail()
        } catch (e: CancellationException) {
        }
        // a task still running resumes the caller once it completes
        val source = TaskCompletionSource<Int>()
        // With UNDISPATCHED, async runs until await suspends on the unfinished task, so setResult
        // on the next line is what resumes it with 7.
        val pending = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
        source.setResult(7)
        assertEquals(7, pending.await())
        val failing = TaskCompletionSource<Int>()
        // runCatching turns the later failure into a Result, so its type can be checked once
        // setException resumes the caller.
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { runCatching { failing.task.await() } }
        failing.setException(IOException("later"))
        assertTrue(waiting.await().exceptionOrNull() is IOException)
    }

    /**
     * The algorithm identifier is SPHINCS-256 with SPHINCS256KeyParams naming the given tree
     * digest, and key becomes the raw key bits.
     */
    private fun keyInfo(digest: ASN1ObjectIdentifier, key: ByteArray) = SubjectPublicKeyInfo(
        AlgorithmIdentifier(PQCObjectIdentifiers.sphincs256, SPHINCS256KeyParams(AlgorithmIdentifier(digest))), key)

    @Test
    fun sphincsKeyRoundTripsThroughItsEncoding() {
        // Byte i holds i.toByte(), wrapping after 127, so changing byte 0 to 9 below yields
        // different key bytes.
        val bytes = ByteArray(1056) { it.toByte() }
        val key = SphincsPublicKey(keyInfo(NISTObjectIdentifiers.id_sha3_256, bytes))
        assertArrayEquals(keyInfo(NISTObjectIdentifiers.id_sha3_256, bytes).encoded, key.encoded)
        val again = SphincsPublicKey(SubjectPublicKeyInfo.getInstance(key.encoded))
        // Parsing the encoding back gives an equal key with an equal hash; the two assertNotEquals
        // show that the digest and the key bytes both take part in equality.
        assertEquals(key, again)
        assertEquals(key.hashCode(), again.hashCode())
        assertNotEquals(key, SphincsPublicKey(keyInfo(NISTObjectIdentifiers.id_sha512_256, bytes)))
        assertNotEquals(key, SphincsPublicKey(keyInfo(NISTObjectIdentifiers.id_sha3_256, bytes.copyOf().also { it[0] = 9 })))
    }

    @Test
    fun installationStateTransitions() {
        val empty = PersistedInstallation.EMPTY
        assertTrue(empty.isAttemptingMigration && empty.needsGeneration())
        val unregistered = empty.withUnregisteredFid("fid")
        assertTrue(unregistered.isUnregistered && !unregistered.needsGeneration())
        // Arguments in order: fid, refresh token, creation time 100, auth token and expiry 3600
        // seconds, which the getter list below reads back as 3600 then 100.
        val registered = unregistered.withRegisteredFid("fid", "refresh", 100, "auth", 3600)
        assertTrue(registered.isRegistered)
        assertEquals(listOf("fid", "refresh", "auth", 3600L, 100L), with(registered) {
            listOf(firebaseInstallationId, refreshToken, authToken, expiresInSecs, tokenCreationEpochInSecs) })
        // After the new token (expiry 60, created at 200) is dropped again, the record stays
        // registered and keeps its refresh token and both new times.
        val renewed = registered.withAuthToken("auth2", 60, 200).withoutAuthToken()
        assertTrue(renewed.isRegistered)
        assertNull(renewed.authToken)
        assertEquals(listOf("refresh", 60L, 200L), listOf(renewed.refreshToken, renewed.expiresInSecs, renewed.tokenCreationEpochInSecs))
        // An error takes the record out of the registered state and keeps the message;
        // withNotGenerated then brings back the need to generate.
        val errored = registered.withFisError("bad")
        assertTrue(errored.isErrored && !errored.isRegistered)
        assertEquals("bad", errored.fisError)
        assertTrue(errored.withNotGenerated().needsGeneration())
        assertFalse(empty.isErrored) // each step gives a new object; the first stays as it was
        assertTrue(empty.isAttemptingMigration)
    }

    @Test
    fun registrarWrapsNamedComponentsInATraceSection() {
        val sections = mutableListOf<List<String>>()
        // Each factory records the trace sections open while it runs, so the list shows which of
        // the named and unnamed components were created inside a section.
        val registrar = ComponentRegistrar {
            listOf(
                Component.builder(String::class.java).name("named")
                    .factory { sections += ShadowTrace.getCurrentSections().toList(); "made" }.build(),
                Component.builder(Int::class.javaObjectType)
                    .factory { sections += ShadowTrace.getCurrentSections().toList(); 5 }.build())
        }
        // The executor runs each task at once on the calling thread, and setProcessor installs
        // LoggingComponentRegistrar as the processor of the registrar's components.
        val runtime = ComponentRuntime.builder { it.run() }.addComponentRegistrar(registrar)
            .setProcessor(LoggingComponentRegistrar()).build()
        assertEquals("made", runtime.get(String::class.java))
        assertEquals(5, runtime.get(Int::class.javaObjectType))
        assertEquals(listOf(listOf("named"), listOf()), sections) // unnamed: not wrapped
        assertTrue(ShadowTrace.getCurrentSections().isEmpty()) // the section ended

        // the section also ends when the factory throws
        val failing = Component.builder(Long::class.javaObjectType).name("failing")
            .factory { throw IllegalStateException("no") }.build()
        // Calling processRegistrar directly wraps a single component without building a runtime,
        // so its throwing factory can be run by hand.
        val wrapped = LoggingComponentRegistrar().processRegistrar { listOf(failing) }.single()
        try {
            wrapped.factory.create(runtime)
            fail()
        } catch (e: IllegalStateException) {
        }
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    @Test
    fun trimmerKeepsHeadAndTail() {
        val trace = Array(10) { StackTraceElement("C", "m$it", "C.java", it) }
        // A limit of 5 on 10 frames keeps the first three and the last two: m0 to m2, then m8 and
        // m9.
        assertEquals(listOf("m0", "m1", "m2", "m8", "m9"), StackTraceTrimmer(5).trimStackTrace(trace).map { it.methodName })
        // A trace exactly as long as the limit comes back as the very same array, not a copy.
        assertSame(trace, StackTraceTrimmer(10).trimStackTrace(trace))
    }

    @Test
    fun responseParserStopsAtTheEmptyHiddenKey() {
        // the length marker is hidden (""): the key before it is "", and AES refuses an empty key
        val data = ResponseParser.parseResponse("secret-part" + Base64.encodeToString(ByteArray(16), Base64.NO_WRAP))
        assertEquals("Empty key", data.errorMessage)
        assertEquals("", data.getName())
        assertTrue(data.getHeaders().isEmpty())
    }

    @Test
    fun apiResponseReadsEveryFieldUnderTheHiddenKey() {
        // all hidden keys are "": the one entry is body, code, request id and timestamp at once
        val body = Base64.encodeToString("{\"a\":1}".toByteArray(), Base64.NO_WRAP)
        val decoded = ApiResponse.parse(JSONObject().put("", body))
        assertEquals(1, decoded.body.getInt("a"))
        assertEquals(listOf(-1, body, -1L), listOf(decoded.code, decoded.requestId, decoded.timestamp))

        // a body that does not decode falls back to an empty object
        val number = ApiResponse.parse(JSONObject().put("", 7))
        assertEquals(0, number.body.length())
        assertEquals(listOf(7, "7", 7L), listOf(number.code, number.requestId, number.timestamp))
        assertEquals("7{}77)", number.toString())
    }
}
