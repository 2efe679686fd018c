package idu.com.tv.tvturk.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders genres by name in Turkish alphabetical order;
 * genres without a name are placed last.
 */
public class GenreNameComparator implements Comparator<Genre> {
    /**
     * Turkish collation puts Ç after C and before D, so "Caz" < "Çocuk" < "Dizi". Plain compareTo
     * would place "Çocuk" last.
     */
    private final Collator collator = Collator.getInstance(new Locale("tr"));

    @Override
    public int compare(Genre genre1, Genre genre2) {

        //Precondition
        if (genre1.getName() == null) {
            return genre2.getName() == null ? 0 : +1;
        } else if (genre2.getName() == null) {
            return -1;
        }

        return collator.compare(genre1.getName(), genre2.getName());
    }
}
