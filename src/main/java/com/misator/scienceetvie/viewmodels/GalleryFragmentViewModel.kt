/*
 * Holds the photo shown by a gallery page; getPhoto posts the given photo only while no photo is
 * held and the argument is non-null, then returns the LiveData to observe.
 */
package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.objects.Photo

/**
 * [ViewModel] for a [com.misator.scienceetvie.views.fragment.GalleryFragment]
 */
class GalleryFragmentViewModel : ViewModel() {

    private val LOG_TAG = GalleryFragmentViewModel::class.java.simpleName
    private val mCurrentPhoto = MutableLiveData<Photo>()

    fun getPhoto(photo: Photo?) : MutableLiveData<Photo> {
        if (mCurrentPhoto.value == null && photo != null) mCurrentPhoto.postValue(photo)
        return mCurrentPhoto
    }

}
