/*
 * Builds and holds the photos shown for one article, with the selected position, the selected
 * photo and whether the caption shows. getPhotoList loads only while the list has no value, so a
 * later call with another article keeps the first list. The list starts with the article's main
 * image, or its portrait images when the main image is empty, and gallery articles add their
 * photos after it. updatePosition keeps position and photo paired, and swapVisibility toggles the
 * caption flag that getIsCaptionVisible starts at true.
 */
package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Photo

class GalleryViewModel  : ViewModel() {
	private val LOG_TAG = this::class.java.simpleName

	private val mPhotoList = MutableLiveData<List<Photo>>()
	private val mCurrentPos = MutableLiveData<Int>()
	private val mCurrentPhoto = MutableLiveData<Photo>()
	private val mIsCaptionVisible = MutableLiveData<Boolean>()

	private var mArticle: Article? = null


	/**
	 * A null article stores an empty list at once and posts no current photo or position.
	 */
	fun getPhotoList(article: Article?) : MutableLiveData<List<Photo>> {
		if( mPhotoList.value == null ) {
			mArticle = article
			if( article != null) loadPhotoFromArticle(article)
			else mPhotoList.value = emptyList()
		}

		return mPhotoList
	}

	fun getCurrentPos() = mCurrentPos
	fun getCurrentPhoto() = mCurrentPhoto
	fun getIsCaptionVisible() : MutableLiveData<Boolean> {
		// Defaults the caption to visible the first time it is asked for.
		if( mIsCaptionVisible.value == null) mIsCaptionVisible.postValue(true)
		return mIsCaptionVisible
	}


	private fun loadPhotoFromArticle( article: Article ) {
		// Without a main image, the portrait images are used instead
		val usePortraitImages = article.image.isEmpty()

		val articlePhoto = Photo(
				article.title,
				if(usePortraitImages) article.imagePortrait else article.image,
				if(usePortraitImages) article.imageTabletPortrait else article.imageTablet,
				if(usePortraitImages) article.imagePortraitAlt else article.imageAlt,
				if(usePortraitImages) article.imagePortraitCopyright else article.imageCopyright
		)

		val list = if( article.type != ArticlesManager.ArticleType.GALLERY ) {
			listOf(articlePhoto)
		}
		else {
			// For a gallery with 3 photos this builds 4 entries: index 0 is the article photo, and
			// indexes 1 to 3 map to photos[0] to photos[2].
			List(article.photos.size + 1) { index ->
				if( index == 0) articlePhoto
				else article.photos[index - 1]
			}
		}


		if ( list.isNotEmpty()) {
			mCurrentPhoto.postValue( list[0])
			mCurrentPos.postValue( 0 )
		}

		mPhotoList.postValue(list)
	}

	fun updatePosition(pos: Int) {
		val list = mPhotoList.value
		// Positions out of range, or a list not yet set, are ignored, so the position and photo
		// never disagree.
		if(list != null&& pos >= 0 && pos < list.size) {
			mCurrentPos.postValue( pos )
			mCurrentPhoto.postValue(list[pos])
		}
	}

	fun swapVisibility() {
		// A null flag counts as hidden, so the first toggle before any value shows the caption.
		if( mIsCaptionVisible.value == true ) mIsCaptionVisible.postValue(false)
		else mIsCaptionVisible.postValue(true)
	}
}
