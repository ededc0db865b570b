package uk.co.peldevik.chopshop.utils;

public class IndefiniteArticle {
    /**
     * "an" before a word starting with a vowel letter, otherwise "a", e.g. "an Audi", "a BMW".
     */
    public static String get(String word) {
        if (word != null && !word.isEmpty() && Localization.englishVowels.contains(word.charAt(0))) {
            return "an";
        }
        return "a";
    }
}
