/*
 * Keeps the rubric list fetched from the server in a LiveData, next to a fixed list of extra feed
 * rubrics and a list of site path fragments. loadListRubrics posts the result, or null on error,
 * and then notifies the caller's listener. getRubricFromOtherName searches the fetched list first
 * and falls back to the fixed list, and isLinkInRubric tests whether a URL contains a known
 * section path. RubricType maps server ids and names to an icon and a free flag, with UNKNOWN as
 * the fallback.
 */
package com.misator.scienceetvie.manager

import androidx.lifecycle.MutableLiveData
import com.misator.scienceetvie.R
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Rubric

object RubricsManager {

    private var mListRubrics = MutableLiveData<List<Rubric>>()
    /**
     * Fixed rubrics with negative ids, looked up by name only when no fetched rubric matches.
     */
    private val mConstRubrics: List<Rubric> = listOf(
        Rubric(-2, "trésors d'archives", "http://www.mag-portal.example/feed/list/app-mobile-tresors-archives/(limit)/50"),
        Rubric(-3, "Paroles d'experts", "http://www.mag-portal.example/feed/list/app-mobile-paroles-experts/(limit)/50"),
        Rubric(-4, "Ciel du mois", "http://www.mag-portal.example/feed/list/app-mobile-ciel-du-mois/(limit)/50"),
        Rubric(-5, "Lune", "http://www.mag-portal.example/feed/list/app-mobile-lune/(limit)/50"),
    )

    /**
     * Fragments carry no scheme, so http and https links, and any subdomain, match through
     * contains.
     */
    private val mLinkRubric = listOf("mag-portal.example/corps-et-sante/",
                                     "mag-portal.example/nature-et-enviro/",
                                     "mag-portal.example/ciel-et-espace/",
                                     "mag-portal.example/technos-et-futur/",
                                     "mag-portal.example/cerveau-et-intelligence/",
                                     "mag-portal.example/science-et-culture/",
                                     "mag-portal.example/questions-reponses/",
                                     "mag-portal.example/les-chroniques-de-mag-portal-tv/",
                                     "mag-portal.example/les-podcasts-de-mag-portal/",
                                     "mag-portal.example/archives/")

    fun loadListRubrics(listener: Listener) {
        RetrofitRequest.getRubrics(object : RetrofitRequest.ListenerRubric {
            override fun onSuccess(rubricsList: List<Rubric>) {
                // postValue applies the list later on the main thread, so getListRubrics().value
                // read inside listener.onSuccess may still hold the previous list.
                mListRubrics.postValue(rubricsList)
                listener.onSuccess()
            }

            override fun onError() {
                // Posting null clears any earlier list, so observers must handle a null value.
                mListRubrics.postValue(null)
                listener.onError()
            }
        })
    }

    fun getListRubrics() : MutableLiveData<List<Rubric>>{
        return mListRubrics
    }

    /**
     * Fetched rubrics match on their iconType's otherName, fixed ones on name: "Lune" finds the -5
     * rubric only when no fetched rubric's iconType has otherName "Lune".
     */
    fun getRubricFromOtherName(rubricOtherName: String):Rubric? {
        val list = mListRubrics.value
        if (list != null) {
            list.firstOrNull { it.iconType.otherName == rubricOtherName }?.let {
                return it
            }
        }

        return mConstRubrics.firstOrNull { it.name == rubricOtherName }
    }

    fun isLinkInRubric(url : String): Boolean {
        for(link in mLinkRubric) {
            if(url.contains(link)) {
                return true
            }
        }
        return false
    }

    /**
     * Ties a server id and a display name to a menu icon and a flag marking the rubric as free.
     */
    enum class RubricType(val id: Long, val iconId: Int, val otherName: String, val isFree: Boolean) {

        HOME(56, R.drawable.picto_menu_home, "home", false),
        CORPS(59, R.drawable.picto_menu_corps, "Corps / Santé", false),
        NATURE(61, R.drawable.picto_menu_nature, "Nature / Enviro", false),
        CIEL(58, R.drawable.picto_menu_ciel, "Ciel / Espace", false),
        TECHNOS(64, R.drawable.picto_menu_technos, "Technos / Futur", false),
        CERVEAU(57, R.drawable.picto_menu_cerveau, "Cerveau / Intelligence", false),
        SCIENCE(63, R.drawable.picto_menu_science, "Science / Culture", false),
        QUESTIONS(62, R.drawable.picto_menu_questions, "Questions/réponses", true),
        CHRONIQUES(95, R.drawable.picto_menu_chroniques, "Chronique S&V TV", true),
        PODCAST(96, R.drawable.picto_menu_podcast, "Podcast", true),
        BOUTIQUE(68, R.drawable.picto_menu_boutique, "boutique", true),
        TV(73, R.drawable.picto_menu_tv, "tv", true),
        ARCHIVE(109, R.drawable.picto_menu_cahier, "archive", false),
        MAG(65, R.drawable.picto_menu_mag, "magazine", true),
        UNKNOWN(-1, -1, "unknown", false);

        companion object {
            /**
             * associateBy keeps the last entry for a repeated key; all ids and names here are
             * distinct, so each key maps to one constant.
             */
            private val map = RubricType.values().associateBy(RubricType::id)
            private val mapRubric = RubricType.values().associateBy(RubricType::otherName)
            /**
             * Unmatched keys give UNKNOWN, and string lookup is case-sensitive, e.g. fromLong(100)
             * and fromString("Home") both return UNKNOWN because the key is "home".
             */
            fun fromLong(id: Long)= map[id] ?: UNKNOWN
            fun fromString(otherName: String)= mapRubric[otherName] ?: UNKNOWN
        }
    }

    /**
     * Called after the list has been posted, onSuccess on a fetched list and onError after null
     * was posted.
     */
    interface Listener {
        fun onSuccess()
        fun onError()
    }
}
