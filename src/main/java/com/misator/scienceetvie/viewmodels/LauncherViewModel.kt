/*
 * Starts the app's loads at launch and exposes their results. initData asks the bookmark, payment,
 * account and rubric managers to load. The rubric result comes back through mListener as a
 * one-shot EventData of true or false.
 */
package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.manager.BookmarkManager
import com.misator.scienceetvie.manager.PayingManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.objects.EventData

class LauncherViewModel : ViewModel() {

	private val mListener = object : RubricsManager.Listener {
		override fun onSuccess() {
			mRubricSuccess.postValue(EventData(true))
		}

		override fun onError() {
			mRubricSuccess.postValue(EventData(false))
		}

	}

	private val mRubricSuccess = MutableLiveData<EventData<Boolean>>()
	/**
	 * Same object as AccountManager.connectSuccess, so every holder of it sees the same events.
	 */
	private val mConnectSuccess = AccountManager.connectSuccess

	fun getConnectSuccess() : MutableLiveData<EventData<AccountManager.ConnectionSuccess>> = mConnectSuccess
	fun getRubricSuccess() : MutableLiveData<EventData<Boolean>> = mRubricSuccess


	fun initData() {
		BookmarkManager.loadBookmark()
		PayingManager.checkShouldPaid()
		AccountManager.loadUser()
		RubricsManager.loadListRubrics(mListener)
	}

}
