/*
 * Result of SlideshowExtractor.extractDatabases: absolute paths to eleven extracted database files
 * plus the folder they sit in, together with the resource and file name tables that drive
 * extraction.
 */
package com.obnevex.cinema.resourceextractor;

import com.obnevex.cinema.R;

public class VZSlideshowDatabase {

    /**
     * Parallel to DATABASE_NAMES: entry i is copied to the file named at entry i, so both arrays
     * must keep the same length and order.
     */
    static final int[] DATABASE_RESOURCES = new int[]{
            R.raw.vizmato_slideshow,
            R.raw.happy_facts,
            R.raw.happy_plot_rules,
            R.raw.basic_facts,
            R.raw.basic_plot_rules,
            R.raw.romance_facts,
            R.raw.romance_plot_rules,
            R.raw.party_facts,
            R.raw.party_plot_rules,
            R.raw.holiday_facts,
            R.raw.holiday_plot_rules,
    };

    static final String[] DATABASE_NAMES = new String[]{
            "vizmato_slideshow.db",
            "happy_facts.db",
            "happy_plot_rules.db",
            "basic_facts.db",
            "basic_plot_rules.db",
            "romance_facts.db",
            "romance_plot_rules.db",
            "party_facts.db",
            "party_plot_rules.db",
            "holiday_facts.db",
            "holiday_plot_rules.db"
    };

    String mSlideShowDB;
    String mHappyFactsDB;
    String mHappyPlotRulesDB;
    String mClassicFactsDB;
    String mClassicPlotRulesDB;
    String mRomanceFactsDB;
    String mRomancePlotRulesDB;
    String mPartyFactsDB;
    String mPartyPlotRulesDB;
    String mHolidayFactsDB;
    String mHolidayPlotRulesDB;

    /**
     * Set to the database path with a trailing slash.
     */
    String mDatabaseLocation;
}
