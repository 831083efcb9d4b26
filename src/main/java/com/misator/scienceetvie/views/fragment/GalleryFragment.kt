/*
 * Displays one zoomable Photo as a gallery page. startFragment stores the Photo in the arguments
 * and onCreate reads it back. init passes it to the fragment-scoped GalleryFragmentViewModel,
 * whose observed result loads the picture into the PhotoView. Taps go to the GalleryViewModel
 * obtained from the activity, which other fragments of that activity can share.
 */
package com.misator.scienceetvie.views.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.chrisbanes.photoview.PhotoView
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.objects.Photo
import com.misator.scienceetvie.viewmodels.GalleryFragmentViewModel
import com.misator.scienceetvie.viewmodels.GalleryViewModel

class GalleryFragment : BaseFragment() {

    companion object {

        private const val ARG_PHOTO = "fragment_gallery_arg_photo"

        /**
         * The Photo is stored as a Parcelable in the arguments, so it is available again when the
         * fragment is recreated from them.
         */
        fun startFragment(photo: Photo): GalleryFragment {
            val fragment = GalleryFragment()
            val args = Bundle()
            args.putParcelable(ARG_PHOTO, photo)
            fragment.arguments = args
            return fragment
        }
    }

    private val mLogTag = this::class.java.simpleName

    private lateinit var mViewModel: GalleryFragmentViewModel
    /**
     * Null when the fragment has no activity during init. Taps are then ignored.
     */
    private var mGlobalViewModel: GalleryViewModel? = null

    var photo: Photo? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.fragment_gallery
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photo = arguments?.let {
            it.getParcelable(ARG_PHOTO)
        }
    }

    override fun init(rootView: View) {
        mGlobalViewModel =
                activity?.let {
                    ViewModelProviders.of(it).get(GalleryViewModel::class.java)
                }

        mViewModel = ViewModelProviders.of(this).get(GalleryFragmentViewModel::class.java)

        // A null emission is skipped. Otherwise the image at srcForDevice is loaded with
        // picto_no_picture as the fallback and the progress bar attached, and the title becomes
        // the content description.
        mViewModel.getPhoto(photo).observe(viewLifecycleOwner, Observer<Photo?> {
            it?.apply {
                rootView.findViewById<PhotoView>(R.id.fragment_gallery_picture)
                    .putPictureFromPath(this.srcForDevice,
                        R.drawable.picto_no_picture,
                        rootView.findViewById<ProgressBar>(R.id.fragment_gallery_progress)
                    )
                rootView.findViewById<PhotoView>(R.id.fragment_gallery_picture)?.let {
                    it.contentDescription = title
                }
            }

        })
        rootView.findViewById<PhotoView>(R.id.fragment_gallery_picture).setOnClickListener {
            mGlobalViewModel?.swapVisibility()
        }
    }
}
