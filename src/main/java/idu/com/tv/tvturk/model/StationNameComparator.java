package idu.com.tv.tvturk.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders stations by name in Turkish alphabetical order;
 * stations without a name are placed last.
 */
public class StationNameComparator implements Comparator<Station> {
    /**
     * The Turkish collator puts letters such as Ç, Ğ, İ, Ö, Ş and Ü in Turkish alphabetical order
     * rather than by char code.
     */
    private final Collator collator = Collator.getInstance(new Locale("tr"));

    @Override
    public int compare(Station station1, Station station2) {

        //Precondition
        if (station1.getName() == null) {
            // Two nameless stations compare equal, and a nameless one always sorts after a named
            // one.
            return station2.getName() == null ? 0 : +1;
        } else if (station2.getName() == null) {
            return -1;
        }

        return collator.compare(station1.getName(), station2.getName());
    }
}
