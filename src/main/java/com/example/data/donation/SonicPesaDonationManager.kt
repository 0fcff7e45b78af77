/*
 * Keeps a user's donation history and prompt timing in a private SharedPreferences file, and calls
 * a backend to start mobile-money donations and check their status. init loads the stored total
 * into two StateFlows and counts one app launch per process. shouldShowPeriodicPrompt runs init
 * itself, then checks an in-memory session flag and two stored timestamps. Callers are expected to
 * call markPeriodicPromptShown after showing a prompt and recordSuccessfulDonation after a paid
 * order; both update those same timestamps. Network calls run on Dispatchers.IO through one shared
 * OkHttpClient, and status replies are reduced to SUCCESS, FAILED or PENDING.
 */
package com.example.data.donation

import android.content.Context
import com.example.data.api.BackendConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object SonicPesaDonationManager {

    private const val PREFS_NAME = "techboy_donation_prefs"
    private const val KEY_SAVED_PHONE = "saved_phone"
    private const val KEY_SAVED_NAME = "saved_name"
    private const val KEY_TOTAL_DONATED_TZS = "total_donated_tzs"
    private const val KEY_DONATION_COUNT = "donation_count"
    private const val KEY_LAST_DONATED_MS = "last_donated_ms"
    private const val KEY_LAST_PROMPT_SHOWN_MS = "last_prompt_shown_ms"
    private const val KEY_APP_LAUNCH_COUNT = "app_launch_count"

    // If the user has donated recently, we delay prompting them for a month
    private const val SUPPORTER_COOLDOWN_MS = 86_400_000L * 30L
    // Minimum delay between gentle prompts if they haven't donated (36 hours)
    private const val PROMPT_COOLDOWN_MS = 3_600_000L * 36L

    /**
     * One client serves the warm-up, initiate and status calls, so OkHttp's connection pool can
     * reuse a connection opened by warmUpBackend.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(45, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val _totalDonatedTzs = MutableStateFlow(0)
    val totalDonatedTzs: StateFlow<Int> = _totalDonatedTzs.asStateFlow()

    /**
     * init derives this from the stored total, but recordSuccessfulDonation sets it to true
     * whatever the amount.
     */
    private val _isSupporter = MutableStateFlow(false)
    val isSupporter: StateFlow<Boolean> = _isSupporter.asStateFlow()

    /**
     * These flags live only in memory, so a "session" here lasts as long as the process and resets
     * when it restarts.
     */
    private var hasShownPromptThisSession = false
    private var hasInitialized = false

    /**
     * Safe to call repeatedly, since shouldShowPeriodicPrompt calls it each time. The flows are
     * reloaded on every call, but the launch counter only goes up on the first call in a process,
     * for example from a stored 2 to 3.
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val totalDonated = prefs.getInt(KEY_TOTAL_DONATED_TZS, 0)
        _totalDonatedTzs.value = totalDonated
        // A stored total of 999 gives false and 1000 gives true, the same figure as the minimum
        // that initiateDonation accepts.
        _isSupporter.value = totalDonated >= 1000

        if (!hasInitialized) {
            hasInitialized = true
            val launchCount = prefs.getInt(KEY_APP_LAUNCH_COUNT, 0) + 1
            prefs.edit().putInt(KEY_APP_LAUNCH_COUNT, launchCount).apply()
        }
    }

    fun getSavedPhone(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_SAVED_PHONE, "") ?: ""
    }

    fun getSavedName(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_SAVED_NAME, "") ?: ""
    }

    /**
     * initiateDonation passes the phone as typed, not normalized, so getSavedPhone returns the
     * user's own format with only outer whitespace removed.
     */
    fun saveUserContact(context: Context, phone: String, name: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(KEY_SAVED_PHONE, phone.trim())
            .putString(KEY_SAVED_NAME, name.trim())
            .apply()
    }

    /**
     * Decides if the donation prompt should be shown based on the current session,
     * previous donations and cooling-off timers.
     */
    fun shouldShowPeriodicPrompt(context: Context): Boolean {
        // Refreshes the flows from storage before deciding.
        init(context)
        
        // Singleton throttles: show at most once per app session
        if (hasShownPromptThisSession) return false

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()

        // 1. If they have donated before, give them a long 30-day cooling period
        val lastDonatedMs = prefs.getLong(KEY_LAST_DONATED_MS, 0L)
        // A stored 0 means no donation has been recorded. Example: a donation 10 days ago is
        // 864,000,000 ms old, which is under 2,592,000,000, so no prompt. If the clock has moved
        // backwards, the difference is negative and the prompt is also suppressed.
        if (lastDonatedMs > 0L && (now - lastDonatedMs) < SUPPORTER_COOLDOWN_MS) {
            return false // Highly valued supporters are not bothered for a month!
        }

        // 2. Even normal users must wait at least 36 hours between pop-up prompts
        val lastPromptMs = prefs.getLong(KEY_LAST_PROMPT_SHOWN_MS, 0L)
        // The cooldown is 129,600,000 ms. A prompt shown 20 hours ago is 72,000,000 ms old, so
        // this returns false.
        if (lastPromptMs > 0L && (now - lastPromptMs) < PROMPT_COOLDOWN_MS) {
            return false
        }

        return true
    }

    /**
     * Sets both the session flag and the stored timestamp, so the rest of this process and the
     * next 36 hours are both blocked.
     */
    fun markPeriodicPromptShown(context: Context) {
        hasShownPromptThisSession = true
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putLong(KEY_LAST_PROMPT_SHOWN_MS, System.currentTimeMillis()).apply()
    }

    fun recordSuccessfulDonation(context: Context, amountTzs: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Adds to the stored total, not the flow value, so a total written by another process
        // instance is kept.
        val currentTotal = prefs.getInt(KEY_TOTAL_DONATED_TZS, 0) + amountTzs
        val count = prefs.getInt(KEY_DONATION_COUNT, 0) + 1
        val now = System.currentTimeMillis()

        prefs.edit()
            .putInt(KEY_TOTAL_DONATED_TZS, currentTotal)
            .putInt(KEY_DONATION_COUNT, count)
            .putLong(KEY_LAST_DONATED_MS, now)
            .putLong(KEY_LAST_PROMPT_SHOWN_MS, now) // Log it as shown so they don't see a gentle ping again right away
            .apply()

        _totalDonatedTzs.value = currentTotal
        _isSupporter.value = true
        // Also stops prompts for the rest of this process, even before the 30-day check would
        // apply.
        hasShownPromptThisSession = true
    }

    /**
     * Fires a simple GET request at the backend root to wake it up.
     * Failures are ignored.
     */
    suspend fun warmUpBackend(context: Context) = withContext(Dispatchers.IO) {
        try {
            val baseUrl = BackendConfig.getBaseUrl(context)
            // Ping the root endpoint
            val request = Request.Builder()
                .url("$baseUrl/")
                .get()
                .build()
            // The response is closed right away to free the connection; its status and body are
            // not used.
            httpClient.newCall(request).execute().close()
        } catch (e: Exception) {
            // Silently ignore; this is just a warm-up ping
        }
    }

    /**
     * Standardizes a local Tanzanian mobile number to international format starting with 255.
     * e.g. "0712345678" -> "255712345678", or "712345678" -> "255712345678"
     */
    fun normalizePhone(raw: String): String {
        // Keeps digits only, so "+255 712 345 678" becomes "255712345678" and falls through to the
        // else branch unchanged.
        val clean = raw.filter { it.isDigit() }
        return when {
            // "0712345678" has 10 digits and a leading 0, so the 0 is swapped for 255.
            clean.startsWith("0") && clean.length == 10 -> "255${clean.substring(1)}"
            clean.startsWith("7") && clean.length == 9 -> "255${clean}"
            clean.startsWith("6") && clean.length == 9 -> "255${clean}"
            else -> clean
        }
    }

    /**
     * Validates if the provided phone is a potentially valid Tanzanian mobile number
     * (255 followed by 6 or 7 and eight more digits).
     */
    fun isValidTzPhone(raw: String): Boolean {
        val normalized = normalizePhone(raw)
        // The normalized form must be exactly 12 digits, so "255812345678" fails because the
        // fourth digit is neither 6 nor 7.
        return normalized.matches(Regex("^255[67]\\d{8}$"))
    }

    /**
     * Calls the backend `/api/donate/initiate` endpoint to request a mobile payment.
     */
    suspend fun initiateDonation(
        context: Context,
        phone: String,
        amountTzs: Int,
        name: String
    ): DonationInitiateResult = withContext(Dispatchers.IO) {
        val normalizedPhone = normalizePhone(phone)
        
        // Validation normalizes the raw input again, so it checks the same value that is sent.
        if (!isValidTzPhone(phone)) {
            return@withContext DonationInitiateResult(
                success = false,
                message = "Tafadhali weka namba sahihi ya simu (Mfano: 0712345678 au 0655123456)."
            )
        }

        if (amountTzs < 1000) {
            return@withContext DonationInitiateResult(
                success = false,
                message = "Kiwango cha chini cha kuchangia ni TZS 1,000."
            )
        }

        // The contact is saved after validation but before the request, so it is kept even if the
        // network call fails.
        saveUserContact(context, phone, name)

        try {
            val baseUrl = BackendConfig.getBaseUrl(context)
            val payload = JSONObject().apply {
                put("phone", normalizedPhone)
                put("amount", amountTzs)
                // A blank name is replaced in the payload only; the saved name stays blank.
                put("name", if (name.isBlank()) "Mdau wa Demo Channel" else name)
                put("email", "support@donations.example")
            }

            val request = Request.Builder()
                .url("$baseUrl/api/donate/initiate")
                .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Accept", "application/json")
                .build()

            // execute() blocks the thread, which is acceptable only because this runs on
            // Dispatchers.IO.
            val response = httpClient.newCall(request).execute()
            response.use { resp ->
                val responseBody = resp.body?.string()
                
                // An empty or non-JSON body becomes null instead of throwing, which forces the
                // failure branch below.
                val jsonResp = try {
                    JSONObject(responseBody ?: "")
                } catch (e: Exception) {
                    null
                }

                // Success needs both a 2xx status and either "success": true or "status":
                // "success" in the body.
                if (resp.isSuccessful && (jsonResp?.optBoolean("success", false) == true || jsonResp?.optString("status") == "success")) {
                    // Fall back to data.order_id when the top-level orderId is blank
                    val orderId = (jsonResp?.optString("orderId") ?: "").ifBlank {
                        // optString returns "" for a missing key, so blankness triggers this
                        // fallback. If both fields are missing, orderId is "", and
                        // checkOrderStatus then reports PENDING without making a request.
                        jsonResp?.optJSONObject("data")?.optString("order_id") ?: ""
                    }
                    // jsonResp is non-null here, so optString returns "" for a missing message
                    // rather than null; the blank check below supplies the default text.
                    val message = jsonResp?.optString("message") ?: "Ombi la malipo limetumwa kwenye simu yako! Weka PIN yako kukamilisha mchango."

                    return@withContext DonationInitiateResult(
                        success = true,
                        orderId = orderId,
                        message = if (message.isBlank()) "Ombi la malipo limetumwa kwenye simu yako! Weka PIN yako kukamilisha mchango." else message
                    )
                } else {
                    // jsonResp can be null here, and then this default text is used. Otherwise the
                    // server's message, such as one sent with a non-2xx reply, is passed through
                    // as is.
                    val errorMsg = jsonResp?.optString("message") 
                        ?: "Imeshindikana kutuma ombi la USSD. Hakikisha namba yako ya simu iko sahihi na ujaribu tena."
                    return@withContext DonationInitiateResult(
                        success = false,
                        message = if (errorMsg.isBlank()) "Imeshindikana kutuma ombi la USSD. Hakikisha namba yako ya simu iko sahihi na ujaribu tena." else errorMsg
                    )
                }
            }
        } catch (e: Exception) {
            // Covers timeouts, connection failures and any other thrown exception with one fixed
            // retry message.
            return@withContext DonationInitiateResult(
                success = false,
                message = "Seva ya malipo inaamka au mtandao unasuasua. Tafadhali bofya tena baada ya sekunde chache."
            )
        }
    }

    /**
     * Checks payment order status directly from the backend.
     */
    suspend fun checkOrderStatus(context: Context, orderId: String): String = withContext(Dispatchers.IO) {
        // A blank id skips the request entirely.
        if (orderId.isBlank()) return@withContext "PENDING"

        try {
            val baseUrl = BackendConfig.getBaseUrl(context)
            val payload = JSONObject().apply {
                put("order_id", orderId)
            }

            val request = Request.Builder()
                .url("$baseUrl/api/donate/status")
                .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Accept", "application/json")
                .build()

            val response = httpClient.newCall(request).execute()
            response.use { resp ->
                val body = resp.body?.string()
                val json = try {
                    JSONObject(body ?: "")
                } catch (e: Exception) {
                    null
                }
                // Uppercasing lets "paid" match "PAID"; a missing field, a null body or an
                // unparsed body all give PENDING.
                val status = json?.optString("paymentStatus", "PENDING")?.uppercase() ?: "PENDING"
                // Example: "Cancelled" becomes "CANCELLED" and maps to FAILED, while an unlisted
                // value like "PROCESSING" maps to PENDING. Network errors also return PENDING, so
                // callers cannot tell them apart from an unpaid order.
                when (status) {
                    "SUCCESS", "COMPLETED", "PAID" -> "SUCCESS"
                    "FAILED", "REJECTED", "CANCELLED" -> "FAILED"
                    else -> "PENDING"
                }
            }
        } catch (e: Exception) {
            "PENDING"
        }
    }
}
