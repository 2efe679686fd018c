package idu.com.tv.tvturk.model;

import java.util.Comparator;

/**
 * Orders station URLs by ascending rank;
 * URLs without a rank are placed last.
 */
public class StationUrlRankComparator implements Comparator<StationUrl> {
    @Override
    public int compare(StationUrl stationUrl1, StationUrl stationUrl2) {

        //Precondition
        if (stationUrl1.getRank() == null) {
            // Two unranked URLs compare as equal, so a stable sort keeps them in their original
            // order.
            return stationUrl2.getRank() == null ? 0 : +1;
        } else if (stationUrl2.getRank() == null) {
            return -1;
        }

        return stationUrl1.getRank().compareTo(stationUrl2.getRank());
    }
}
