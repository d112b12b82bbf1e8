/*
 * Builds opinion labels for news content: a short uppercase front label for lists, and a styled
 * hat with a disclaimer sentence for article display. createDisplay tests the classification's
 * section and subsection and the ids of related topics in a fixed priority order. It then passes a
 * prefix and suffix to buildHat, which gets the text and highlight length from createHatText and
 * wraps them in a Spannable. The highlighted part of the hat is colored and opens the opinion
 * section on tap. All values here are constants, so the functions can be called in any order.
 */
package com.alravik.android.news.utils

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityNavigation

import kotlin.jvm.JvmStatic

object OpinionLabeling {
    private const val opinion = "opinion"
    const val policingSection = "policing"
    const val todaysDebateSection = "todaysdebate"
    const val bestOfLateNightSection = "best-of-late-night"
    const val cartoonsSection = "cartoons"
    const val voices = "Voices"

    const val columnistlabel = "COLUMNIST"
    const val policingHat = "Policing the USA"
    const val bestOfLateNightHat = "Best of Late Night"
    const val todaysDebateHat = "Today's Debate"
    const val cartoonsHat = "Political Cartoons"
    /**
     * These ids are compared against content.relatedTopics to mark a piece as editorial, opinion
     * or opinion collection.
     */
    const val editorial_system_tag: String = "93ff038a-fd04-477b-9f8e-28b654b0d8a0"
    const val opinion_system_tag: String = "198ac15e-c735-49d0-93ec-509b8b4778a0"
    const val opinion_collection_system_tag: String = "1d6d74e9-bec3-4c25-95e2-9625b3f6ec38"

    const val opinion_labeling: String = "This piece expresses the views of its author(s), separate from those of this publication."

    private val editorialHatSuffix = "Editorial"
    private val opinionHatSuffix = "Opinion"
    private val editorial_opinion: String =
        "This editorial reflects the opinion of this publication’s editorial board."
    private val policing_the_usa: String =
        "Policing the USA includes a mix of opinion pieces, news reporting and data related to police and community issues."
    private val opinion_content: String =
        "This piece expresses the views of its author(s), separate from those of this publication."
    private val opinion_collection_labeling: String =
        "This piece represents a collection of opinions from various sources, separate from those of this publication."

    // Lowercased hats for which front labeling is shown
    private val frontHats: List<String> = listOf(
        policingHat,
        todaysDebateHat,
        bestOfLateNightHat,
        opinion,
        cartoonsHat,
        voices
    ).map { it.lowercase() }

    /**
     * Returns true only when the context is non-null, labeling is enabled, and topInfo matches one
     * of the front hats ignoring case; for example, "OPINION" matches because both sides are
     * lowercased.
     */
    @JvmStatic
    fun show(context: Context?, topInfo: String, enabled: Boolean): Boolean =
        context != null && enabled && frontHats.contains(topInfo.lowercase())

    /**
     * If any classification field contains "columnist", the label is the author's name in
     * uppercase with ", USA TODAY" removed, or "COLUMNIST" when the author is null or empty.
     * Otherwise a section of "opinion" gives the formatted subsection in uppercase (for example,
     * "policing" becomes "POLICING THE USA"), or "OPINION" when there is no subsection. Any other
     * section gives null.
     */
    @JvmStatic
    fun getFrontLabel(content: Content): String? {
        val classification = content.classification

        val categories = arrayOf(
            classification.displayName?.lowercase(),
            classification.section?.lowercase(),
            classification.subsection?.lowercase(),
            classification.topic?.lowercase(),
            classification.subtopic?.lowercase()
        )

        // Null fields are skipped. Which field matches doesn't change the result, because the
        // label depends only on the author.
        for (category in categories.filterNotNull()) {
            if (category.contains(columnistlabel.lowercase())) {
                var columnistName = columnistlabel
                if (!content.author.isNullOrEmpty()) {
                    columnistName = content.author!!
                        .replace(", USA TODAY", "")
                        .uppercase()
                }
                return columnistName
            }
        }

        // String?.equals with ignoreCase returns false for a null section, so the function returns
        // null in that case.
        return if (classification.section.equals(opinion, ignoreCase = true)) {
            val subsection = classification.subsection
            if (subsection.isNullOrEmpty()) opinion.uppercase() else formatPrefix(subsection).uppercase()
        } else {
            null
        }
    }

    /**
     * Branch order matters because the predicates overlap: an opinion-section piece with the
     * editorial tag also passes isOpinion, so editorial is tested first. The two policing
     * predicates are complements, so a policing subsection always stops at one of them. isOpinion
     * then accepts everything without the collection tag, which means the later branches only see
     * pieces that carry that tag.
     */
    @JvmStatic
    fun createDisplay(content: Content, context: Context): Display = when {
        isEditorial(content) -> {
            val prefix = content.classification.subsection
            Display(
                buildHat(prefix, editorialHatSuffix, context),
                editorial_opinion
            )
        }

        isPolicingTheUSAOpinionContent(content) -> Display(
            buildHat(policingHat, opinionHatSuffix, context),
            policing_the_usa
        )

        // With a null prefix, the hat is just "POLICING THE USA", and all of it is highlighted.
        isPolicingTheUSA(content) -> Display(
            buildHat(null, policingHat, context),
            policing_the_usa
        )

        isOpinion(content) -> {
            val prefix = content.classification.subsection
            Display(
                buildHat(prefix, opinionHatSuffix, context),
                opinion_content
            )
        }

        isOpinionCollection(content) -> {
            val prefix = content.classification.subsection
            Display(
                buildHat(prefix, opinionHatSuffix, context),
                opinion_collection_labeling
            )
        }

        isOpinionContent(content) -> {
            val prefix = content.classification.subsection
            Display(
                buildHat(prefix, opinionHatSuffix, context),
                opinion_content
            )
        }

        else -> {
            val prefix = content.classification.subsection
            Display(
                buildHat(prefix, opinionHatSuffix, context),
                opinion_content
            )
        }
    }

    /**
     * The bold font covers the whole hat. The first highlightLength characters get the brand color
     * and the click span, and the remaining characters get the suffix color. The isUsat boolean
     * resource decides which navigation color is used as the brand color.
     */
    private fun buildHat(prefix: String?, suffix: String, context: Context): Spannable {
        val spannableStringBuilder = SpannableStringBuilder()
        val usatColor = if (context.resources.getBoolean(R.bool.isUsat))
            R.color.navigation_opinion_color
        else
            R.color.navigation_news_color

        val result = createHatText(prefix, suffix)
        val text = result.text
        val highlightLength = result.highlightLength
        val spannableString = SpannableString(text)

        spannableString.setSpan(
            TypefaceSpan(context, R.font.unify_sans_bold),
            0,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, usatColor)),
            0,
            highlightLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.opinion_lable_suffix)),
            highlightLength,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            OpinionClickableSpan(),
            0,
            highlightLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableStringBuilder.append(spannableString)
        return spannableStringBuilder
    }

    /**
     * highlightLength is the number of characters, counted from the start of text, that receive
     * the highlight color and the click span.
     */
    data class HatResult(val text: String, val highlightLength: Int)

    /**
     * For example, prefix "todaysdebate" with suffix "Opinion" gives "TODAY'S DEBATE | Opinion"
     * with highlightLength 14, the length of "Today's Debate". With a null or empty prefix,
     * "Editorial" becomes "EDITORIAL", and all 9 characters are highlighted.
     */
    internal fun createHatText(prefix: String?, suffix: String): HatResult {
        return if (prefix.isNullOrEmpty()) {
            HatResult(suffix.uppercase(), suffix.length)
        } else {
            val formattedPrefix = formatPrefix(prefix)
            val text = "${formattedPrefix.uppercase()} | ${suffix.replaceFirstChar { it.titlecase() }}"
            HatResult(text, formattedPrefix.length)
        }
    }

    /**
     * Only an exact, case-sensitive match of a known section slug is mapped to a display name;
     * every other value is returned unchanged.
     */
    private fun formatPrefix(prefix: String): String = when (prefix) {
        policingSection -> policingHat
        todaysDebateSection -> todaysDebateHat
        bestOfLateNightSection -> bestOfLateNightHat
        cartoonsSection -> cartoonsHat
        else -> prefix
    }

    /**
     * Returns true for any piece whose subsection isn't policing (case ignored, null included) and
     * that lacks the collection tag, whatever its section.
     */
    private fun isOpinion(content: Content): Boolean =
        !content.classification.subsection.equals(policingSection, ignoreCase = true) &&
                content.relatedTopics.all { it.id != opinion_collection_system_tag }

    /**
     * A null section fails this check because of the == true comparison.
     */
    private fun isOpinionCollection(content: Content): Boolean =
        content.classification.section?.equals(opinion, ignoreCase = true) == true &&
                content.relatedTopics.any { it.id == opinion_collection_system_tag }

    private fun isPolicingTheUSA(content: Content): Boolean =
        content.classification.subsection?.equals(policingSection, ignoreCase = true) == true &&
                content.relatedTopics.all { it.id != opinion_system_tag }

    private fun isPolicingTheUSAOpinionContent(content: Content): Boolean =
        content.classification.subsection?.equals(policingSection, ignoreCase = true) == true &&
                content.relatedTopics.any { it.id == opinion_system_tag }

    private fun isEditorial(content: Content): Boolean =
        content.classification.section?.equals(opinion, ignoreCase = true) == true &&
                content.relatedTopics.any { it.id == editorial_system_tag }

    private fun isOpinionContent(content: Content): Boolean =
        content.relatedTopics.any { it.id == opinion_system_tag }

    /**
     * Display pairs the styled hat with the disclaimer sentence shown for the content.
     */
    data class Display(val hat: Spannable, val description: String)

    /**
     * On tap, starts ActivityNavigation from the tapped view's context, with the section extra set
     * to "opinion".
     */
    private class OpinionClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(widget.context, ActivityNavigation::class.java).apply {
                putExtra(StringTags.SECTION, opinion)
            }
            widget.context.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Keeps the hat's own colors, without link styling
        }
    }
}
