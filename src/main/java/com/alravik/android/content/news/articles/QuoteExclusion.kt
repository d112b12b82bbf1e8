/*
 * Returns its argument enclosed in double quote marks: x becomes "x".
 */
package com.alravik.android.content.news.articles

object QuoteExclusion : (String) -> String {
    override fun invoke(p1: String) = """"$p1""""
}
