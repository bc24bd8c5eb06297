/*
 * Orders IChineseComparator objects by their getChineseName text, using a Collator for the Chinese
 * locale and comparing the CollationKey built for each of the two names.
 */
package com.velremex.compare;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class VelremexChineseCharComp implements Comparator {
    Collator collator = Collator.getInstance(Locale.CHINESE);
    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        int result = 0;
        // Any pair where either object is not an IChineseComparator, including null, compares as
        // 0, so such elements count as equal to everything.
        if(o1 instanceof IChineseComparator && o2 instanceof IChineseComparator) {
            IChineseComparator e1 = (IChineseComparator)o1;
            IChineseComparator e2 = (IChineseComparator)o2;
            String str1 = e1.getChineseName();
            String str2 = e2.getChineseName();
            CollationKey key1 = collator.getCollationKey(str1);
            CollationKey key2 = collator.getCollationKey(str2);
            result = key1.compareTo(key2);
        }
        return result;
    }

}
