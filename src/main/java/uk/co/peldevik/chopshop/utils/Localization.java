package uk.co.peldevik.chopshop.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Localization {
    /**
     * Both cases, so the first letter of a capitalised name matches.
     */
    public static final Set<Character> englishVowels = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList('a', 'e', 'i', 'o', 'u', 'A', 'E', 'I', 'O', 'U')));
}
