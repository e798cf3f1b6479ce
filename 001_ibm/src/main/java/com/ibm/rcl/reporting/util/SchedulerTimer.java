package com.ibm.rcl.reporting.util;

import java.util.Calendar;
import java.util.Timer;

/**
 * This class instantiates the GenerateReport() timer object and calls it every hour to generate scheduled reports for the user.
 */
public class SchedulerTimer {

    /**
     * This class uses the Singleton pattern where many calls return the same instance.
     * 
     * @return The single instance of this class created during the first call to getInstance().
     */
    public SchedulerTimer getInstance() {
        if ( null == SchedulerTimer.st_STSingleInstance ) {
            SchedulerTimer.st_STSingleInstance = new SchedulerTimer();
        }
        return SchedulerTimer.st_STSingleInstance;
    }

    /**
     * This method begins the timer.
     */
    public void begin() {
        // The Timer is static and is created only once. A second begin() call schedules another
        // GenerateReport on the same timer, so the reports would then run twice per hour.
        if ( null == SchedulerTimer.st_tmGenerateReports ) {
            SchedulerTimer.st_tmGenerateReports = new Timer();
        }

        Calendar clToday = Calendar.getInstance();
        int iCurrentMinute = clToday.get( Calendar.MINUTE );

        // The minute part of the zone offset sets the alignment. The first run waits until the
        // local minute equals that value. For example, with offset +5:30 at minute 10, the delay
        // is (30-10) minutes = 20 minutes. At minute 40, it is (60-10) minutes = 50 minutes.
        // Negative offsets give a negative minute, so the minute is first brought into the range
        // 0 to 59.
        int iTimezoneOffSet = Calendar.getInstance().getTimeZone().getOffset( clToday.getTimeInMillis() );
        int iTimezoneMinute = ( ( iTimezoneOffSet % ( 60 * 60 * 1000 ) ) / ( 60 * 1000 ) + 60 ) % 60;

        long lDifferenceInMS = 0;
        if ( iCurrentMinute > iTimezoneMinute ) {
            lDifferenceInMS = ( 60 - ( iCurrentMinute - iTimezoneMinute ) ) * 60 * 1000;
        } else {
            lDifferenceInMS = ( iTimezoneMinute - iCurrentMinute ) * 60 * 1000;
        }

        this.m_objGenerateReport = new GenerateReport();

        // After the first delay, GenerateReport runs every 3,600,000 ms, which is one hour.
        SchedulerTimer.st_tmGenerateReports.schedule( m_objGenerateReport, lDifferenceInMS, 60 * 60 * 1000 );
    }

    /**
     * This method is used to clean up the resources used by the Timer object during contextDestroyed.
     */
    public static Timer getLocalTimerInstance() {
        return SchedulerTimer.st_tmGenerateReports;
    }

    private static SchedulerTimer st_STSingleInstance = null;
    private static Timer st_tmGenerateReports = null;
    private GenerateReport m_objGenerateReport = null;
}
