// Stand-in for NCalendar 4.3.x (com.necer.ncalendar; not served): how dates are selected (one date, always one).
package com.necer.enumeration;

public enum SelectedModel {
    /**
     * Only single selection here; the library also offers multiple selection.
     */
    SINGLE_SELECTED
}
