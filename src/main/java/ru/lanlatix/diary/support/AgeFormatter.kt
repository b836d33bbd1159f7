/*
 * Picks the Russian word for years that agrees with the age: 1 gives "год" and 2–4 give "года" (21
 * → "21 год"). 10–20 and other endings give "лет", over 80 gives "", and negatives give "0 лет".
 */
package ru.lanlatix.diary.support

import java.text.ParseException

fun formatAge (age : Int) : String{
    if (age > 80) return ""
    try {
        if (age < 0) return "0 лет"
        val lastNumber = age % 10
        if (age in 10..20) return "$age лет"
        if (lastNumber in 5..9) return "$age лет"
        if (lastNumber == 0)
            return "$age лет"
        if (lastNumber in 2..4)
            return "$age года"
        return "$age год"
    } catch (e: ParseException) {
        return ""
    }

}
