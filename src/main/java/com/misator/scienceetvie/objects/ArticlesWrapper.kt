/*
 * Holds either a single Article or a list of them, tagged with a WrapperType, and compares two
 * wrappers by first matching type, then delegating per element to Article's isSameArticle or
 * isSameContent.
 */
package com.misator.scienceetvie.objects

class ArticlesWrapper(val listArticle: List<Article>?, val article: Article?, var type: WrapperType) {

    fun isSameWrapper(wrapper: ArticlesWrapper): Boolean {
        if (type == wrapper.type) {
            // The single article takes precedence; if only one side has it, the list branch is
            // tried instead.
            if (article != null && wrapper.article != null) {
                return article.isSameArticle(wrapper.article)
            } else if (listArticle != null && wrapper.listArticle != null && listArticle.size == wrapper.listArticle.size) {
                var i = 0
                for (article in listArticle) {
                    if (!article.isSameArticle(wrapper.listArticle[i]))
                        return false
                    i++
                }
                return true
            }
        }
        // Differing types, or no branch where both sides hold data, give false.
        return false
    }

    /**
     * Same structure as isSameWrapper, but uses isSameContent on each element.
     */
    fun isSameContent(wrapper: ArticlesWrapper): Boolean {
        if (type == wrapper.type) {
            if (article != null && wrapper.article != null) {
                return article.isSameContent(wrapper.article)
            } else if (listArticle != null && wrapper.listArticle != null && listArticle.size == wrapper.listArticle.size) {
                var i = 0
                for (article in listArticle) {
                    if (!article.isSameContent(wrapper.listArticle[i]))
                        return false
                    i++
                }
                return true
            }
        }
        return false
    }

    enum class WrapperType {
        BASIC,
        BASIC_ALTERNATE,
        BASIC_TABLET,
        BASIC_ALTERNATE_TABLET,
        BASIC_BIG_ALTERNATE_TABLET,
        BIG,
        HEADER,
        THEORY,
        CAROUSEL,
        DEFINITION,
        DEFINITION_TABLET,
        VIDEOS,
        PODCASTS,
        STORIES,
        QUESTION,
        QUESTION_TABLET,
        ARCHIVE,
        ARCHIVE_TABLET,
        EXPERT,
        CIEL,
        FRONT,
        BIG_LEFT,
        BASIC_LEFT
}}
