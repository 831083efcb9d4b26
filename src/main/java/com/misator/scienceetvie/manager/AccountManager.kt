/*
 * Keeps the signed-in user's session. It checks an email address, sends login, registration,
 * password-reset and rights requests through RetrofitRequest, and stores the auth token and its
 * expiry in shared preferences. Results are reported as one-shot EventData values on LiveData.
 * Login and registration both parse the returned expiry, save the token, then ask for the user's
 * rights; only a positive rights answer stores the User and posts SUCCESS, and any other outcome
 * clears the session. loadUser restores a stored, unexpired token through the same rights check.
 */
package com.misator.scienceetvie.manager

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.util.Patterns

import androidx.lifecycle.MutableLiveData

import com.misator.scienceetvie.App
import com.misator.scienceetvie.models.ConnectRequest
import com.misator.scienceetvie.models.ConnectResponse
import com.misator.scienceetvie.models.ForgottenRequest
import com.misator.scienceetvie.models.RegisterRequest
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.models.RightRequest
import com.misator.scienceetvie.objects.EventData
import com.misator.scienceetvie.objects.User

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AccountManager {

    private val LOG_TAG = AccountManager::class.java.simpleName
    /**
     * Set true as soon as a token is accepted, before the rights check answers, and reset by
     * disconnectUser.
     */
    private var isConnected = false
    /**
     * Replaced only by a successful rights check; otherwise an empty User.
     */
    private var mUser = User()

    /**
     * Carries login, registration and session-restore results; values are posted, so they reach
     * observers on the main thread.
     */
    private val mConnectSuccess = MutableLiveData<EventData<ConnectionSuccess>>()
    val connectSuccess: MutableLiveData<EventData<ConnectionSuccess>>
        get() = mConnectSuccess

    private val mForgottenSuccess = MutableLiveData<EventData<Boolean>>()
    val forgottenSuccess: MutableLiveData<EventData<Boolean>>
        get() = mForgottenSuccess

    // The 'XXX' time zone pattern is only available from API 24
    private val mDateFormat: DateFormat =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH)
        else SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH)

    private val mConnectListener = object: RetrofitRequest.ListenerConnect {
        override fun onSuccess(connectResponse: ConnectResponse) {
            // An unreadable expiry falls back to the current time, so the saved token is already
            // expired when loadUser next compares it with now.
            val date: Date = try {
                mDateFormat.parse(connectResponse.expireAt)
            } catch (e: ParseException) {
                Log.d(LOG_TAG, "Error parsing date : " + e.message)
                Date()
            }
            // SUCCESS is posted only after checkRight answers; a denial or error there undoes this
            // flag through disconnectUser.
            isConnected = true
            saveUser(connectResponse.authToken, date)
            checkRight(connectResponse.authToken)
        }

        override fun onError() {
            mConnectSuccess.postValue(EventData(ConnectionSuccess.ERROR))
        }
    }

    /**
     * Handled the same way as login, so registration results share connectSuccess and observers
     * can't tell the two apart by value.
     */
    private val mRegisterListener = object : RetrofitRequest.ListenerConnect {
        override fun onSuccess(connectResponse: ConnectResponse) {
            val date: Date = try {
                mDateFormat.parse(connectResponse.expireAt)
            } catch (e: ParseException) {
                Log.d(LOG_TAG, "Error parsing date : " + e.message)
                Date()
            }
            isConnected = true
            saveUser(connectResponse.authToken, date)
            checkRight(connectResponse.authToken)
        }

        override fun onError() {
            mConnectSuccess.postValue(EventData(ConnectionSuccess.ERROR))
        }
    }

    private val mForgottenListener = object : RetrofitRequest.ListenerForgotten {
        override fun onSuccess() {
            mForgottenSuccess.postValue(EventData(true))
        }

        override fun onError() {
            mForgottenSuccess.postValue(EventData(false))
        }
    }

    enum class ConnectionSuccess {
        SUCCESS, ERROR, ERROR_RIGHT, NO_RIGHT, WRONG_MAIL
    }

    val userId: String?
        get() = mUser.customer

    val accountNumber: String
        get() = mUser.accountNumber

    fun isConnected() = isConnected

    fun loginUser(user: String, password: String) {
        // An address rejected by checkEmail posts WRONG_MAIL without any network request.
        if (checkEmail(user))
            RetrofitRequest.connectUser(ConnectRequest(user, password), "Token token=API_TOKEN_PLACEHOLDER", mConnectListener)
        else mConnectSuccess.postValue(EventData(ConnectionSuccess.WRONG_MAIL))
    }

    fun registerUser(sub: String, postCode: String, user: String, password: String) {
        if (checkEmail(user))
            RetrofitRequest.registerUser(RegisterRequest(sub, postCode, user, password), "Token token=API_TOKEN_PLACEHOLDER", mRegisterListener)
        else mConnectSuccess.postValue(EventData(ConnectionSuccess.WRONG_MAIL))
    }

    /**
     * A malformed address posts false, the same value as a server error.
     */
    fun forgottenPass(user: String) {
        if (checkEmail(user))
            RetrofitRequest.forgottenPassword(ForgottenRequest(user), "Token token=API_TOKEN_PLACEHOLDER", mForgottenListener)
        else mForgottenSuccess.postValue(EventData(false))
    }

    private fun checkRight(authToken: String) {
        val rightListener = object : RetrofitRequest.ListenerRight{
            override fun onSuccess(right: Boolean, user: User) {
                // A granted right stores the returned User; a refusal posts NO_RIGHT and a failed
                // request posts ERROR_RIGHT, both after clearing the stored token.
                if (right) {
                    mUser = user
                    mConnectSuccess.postValue(EventData(ConnectionSuccess.SUCCESS))
                    TagManager.connectionManagement()
                }
                else {
                    disconnectUser()
                    mConnectSuccess.postValue(EventData(ConnectionSuccess.NO_RIGHT))
                }
            }

            override fun onError() {
                disconnectUser()
                mConnectSuccess.postValue(EventData(ConnectionSuccess.ERROR_RIGHT))
            }
        }
        RetrofitRequest.userRight(RightRequest(authToken), "Token token=API_TOKEN_PLACEHOLDER", rightListener)
    }

    private fun checkEmail(email: String): Boolean {
        // True only when the whole string matches Android's EMAIL_ADDRESS pattern.
        return if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) false
        else true
    }

    private fun saveUser(authToken: String?, expireAt: Date?) {
        val prefs: SharedPreferences = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("auth_token", authToken)
        // A null expiry is stored as 0, the epoch, which loadUser treats as expired.
        editor.putLong("expire_token", expireAt?.time ?: 0L)
        editor.apply()
    }

    fun loadUser() {
        val prefs: SharedPreferences = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val authToken = prefs.getString("auth_token", null)
        // A missing expire_token reads as 0, the epoch, so it counts as expired even when a token
        // exists.
        val expireAt = Date(prefs.getLong("expire_token", 0))
        if (expireAt.after(Date()) && authToken != null) {
            isConnected = true
            checkRight(authToken)
        }
        else {
            // With no valid stored session, SUCCESS is still posted; then any leftover token is
            // cleared and isConnected ends false.
            mConnectSuccess.postValue(EventData(ConnectionSuccess.SUCCESS))
            disconnectUser()
        }
    }

    /**
     * Clears the prefs and the in-memory user but posts nothing to connectSuccess; callers that
     * need a result post it themselves, as checkRight does.
     */
    fun disconnectUser() {
        val prefs: SharedPreferences = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.remove("expire_token")
        editor.remove("auth_token")
        editor.apply()
        mUser = User()
        isConnected = false
        TagManager.connectionManagement()
    }

}
