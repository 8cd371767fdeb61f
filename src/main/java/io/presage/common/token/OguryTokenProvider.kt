/*
 * Builds an ad bidder token string from the app, device, consent and targeting data gathered from
 * the Ogury SDK internals. The Context entry point wires up the collaborators and hands them, with
 * empty campaign and creative ids, to the internal overload. That overload returns null unless the
 * profig response enables the feature. Otherwise it fills nested body objects, some read through
 * permissionsHandler, serializes the assembled body with toString, and returns it as single-line
 * Base64 of the UTF-8 bytes.
 */
package io.presage.common.token

import android.content.Context
import android.util.Base64
import com.iab.omid.library.ogury.Omid
import com.ogury.core.internal.InternalCore
import com.ogury.ed.internal.a3_2
import com.ogury.ed.internal.aa_2
import com.ogury.ed.internal.ba_2
import com.ogury.ed.internal.ca_2
import com.ogury.ed.internal.da_2
import com.ogury.ed.internal.e2_2
import com.ogury.ed.internal.g7_2
import com.ogury.ed.internal.h9_2
import com.ogury.ed.internal.i1_2
import com.ogury.ed.internal.i2_2
import com.ogury.ed.internal.j9_2
import com.ogury.ed.internal.k0_2
import com.ogury.ed.internal.k9_2
import com.ogury.ed.internal.ka_2
import com.ogury.ed.internal.la_2
import com.ogury.ed.internal.m0_2
import com.ogury.ed.internal.m_2
import com.ogury.ed.internal.mb_2
import com.ogury.ed.internal.n8_2
import com.ogury.ed.internal.na_2
import com.ogury.ed.internal.nb_2
import com.ogury.ed.internal.o0_2
import com.ogury.ed.internal.o2_2
import com.ogury.ed.internal.p_2
import com.ogury.ed.internal.pb_2
import com.ogury.ed.internal.q9_2
import com.ogury.ed.internal.sa_2
import com.ogury.ed.internal.t9_2
import com.ogury.ed.internal.v9_2
import com.ogury.ed.internal.va_2
import com.ogury.ed.internal.x9_2
import com.ogury.ed.internal.xa_2
import com.ogury.ed.internal.y9_2
import com.ogury.ed.internal.z9_2

object OguryTokenProvider {
    /**
     * JvmStatic lets Java call OguryTokenProvider.getBidderToken(context) directly instead of
     * going through INSTANCE.
     */
    @JvmStatic
    fun getBidderToken(context: Context): String? {
        // The shared response held in k9_2.b; the OMID check further down reads it again directly
        // rather than through the parameter.
        val profigResponse = k9_2.b
        val coreWrapper = e2_2(context)
        val app = m0_2(context, j9_2.a_2.a(context))
        val androidDevice = k0_2(context, pb_2())
        val permissionsHandler = na_2(context, n8_2.AD_SYNC)
        val builder = i1_2(coreWrapper, app, androidDevice, permissionsHandler)
        // The four empty strings match the overload's defaults, so this path never carries
        // campaign, creative or DSP ids.
        return getBidderToken(
            profigResponse,
            builder,
            "",
            "",
            "",
            ""
        )
    }

    /**
     * Split from the Context overload so the response and builder can be supplied directly.
     */
    internal fun getBidderToken(
        profigResponse: q9_2,
        bidderTokenBodyBuilder: i1_2,
        campaignId: String = "",
        creativeId: String = "",
        dspCreativeId: String = "",
        dspAwsRegion: String = ""
    ): String? {
        // When this flag is false the method returns before any body object is built, so callers
        // must handle a null token.
        if (!profigResponse.d.a) {
            return null
        }
        val app = bidderTokenBodyBuilder.b
        val permissionsHandler = bidderTokenBodyBuilder.d
        val appBody = o0_2(
            app.b.b(),
            "android",
            app.a.packageName,
            try {
                // Any exception while reading package info, such as a missing package, yields an
                // empty version name rather than failing the token; a null versionName still
                // passes through.
                val context = app.a
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (ex: Exception) {
                ""
            },
            permissionsHandler.a(3, ca_2(permissionsHandler)) as String?
        )
        // The SDK body carries a fixed version string, not one read at runtime.
        val sdkBody = va_2("4.7.0")
        // Each permissionsHandler.a result is cast to the type its slot expects, so a value of
        // another type throws ClassCastException here.
        val screen = sa_2(
            null,
            null,
            null,
            permissionsHandler.a(6, aa_2(permissionsHandler)) as String?,
            permissionsHandler.a(7, da_2(permissionsHandler)) as String?,
            permissionsHandler.a(8, la_2(permissionsHandler)) as String?
        )
        val settings = xa_2(
            permissionsHandler.a(9, ka_2(permissionsHandler)) as String?,
            null,
            permissionsHandler.a(1, x9_2(permissionsHandler)) as String?,
            null
        )
        val system = mb_2(
            permissionsHandler.a(15, v9_2(permissionsHandler)) as String?,
            permissionsHandler.a(16, ba_2(permissionsHandler)) as Boolean?
        )
        // Key 4 is requested twice, each time with a different lambda, to fill two separate
        // fields.
        val device = i2_2(
            null,
            null,
            permissionsHandler.a(4, y9_2(permissionsHandler)) as String?,
            permissionsHandler.a(4, z9_2(permissionsHandler)) as String?,
            screen,
            settings,
            null,
            null,
            system
        )
        val targeting = nb_2(a3_2.a())
        val dspInfo = o2_2(dspCreativeId, dspAwsRegion)
        val adRequest = m_2(
            null,
            campaignId,
            creativeId,
            null,
            dspInfo
        )
        // OMID counts as supported only when enabled by the profig and the OMID classes are reachable
        val isOmidSupported = if (k9_2.b.f.a) {
            // Only the touch of Omid.a is guarded, so any Exception it raises reports OMID as
            // unsupported rather than failing the token.
            try {
                Omid.a
                true
            } catch (ex: Exception) {
                false
            }
        } else {
            false
        }
        val omidRequest = g7_2(isOmidSupported, 3)
        val adSyncBuilder = p_2.a_2()
        // Only field c is set on the builder; a, b and d keep whatever values the builder starts
        // with.
        adSyncBuilder.c = adRequest
        val adSync = p_2(adSyncBuilder.a, adSyncBuilder.b, adSyncBuilder.c, adSyncBuilder.d, omidRequest)
        val coreWrapper = bidderTokenBodyBuilder.a
        val tokenBody = t9_2(
            null,
            null,
            appBody,
            sdkBody,
            device,
            h9_2(
                InternalCore.getToken(coreWrapper.a, "consent_token"),
                a3_2.a("IS_CHILD_UNDER_COPPA"),
                a3_2.a("IS_UNDER_AGE_OF_GDPR_CONSENT")
            ),
            targeting,
            adSync,
            null
        ).a()
        // The body's toString output is what gets encoded.
        val jsonize = tokenBody.toString()
        val toByteArray = jsonize.toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the token on one line with no newline breaks; every 3 input bytes become 4
        // output characters, so a 30-byte body yields 40 characters.
        val anon = Base64.encodeToString(toByteArray, Base64.NO_WRAP)
        return anon
    }
}
