/*
 * Forwards login, registration and forgotten-password requests to AccountManager and exposes its
 * shared connectSuccess and forgottenSuccess LiveData, which the screen observes for results that
 * other holders of those objects also see.
 */
package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.objects.EventData

class LoginViewModel : ViewModel() {

	private val mConnectSuccess = AccountManager.connectSuccess
	private val mForgottenSuccess = AccountManager.forgottenSuccess

	fun getConnectSuccess() = mConnectSuccess
	fun getForgottenSuccess() = mForgottenSuccess


	fun connectUser(email: String, password: String) = AccountManager.loginUser(email, password)
	fun registerUser(sub: String, postCode: String, email: String, password: String) = AccountManager.registerUser(sub, postCode, email, password)
	fun forgottenPassword(email: String) = AccountManager.forgottenPass(email)

}
