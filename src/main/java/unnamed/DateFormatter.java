package unnamed;

/** 
 * Represents a given time
 * 
 * requires long values
 *
 */
public final class DateFormatter {

    /** Variables to store current state of the date, hour and the actual day */
    private long timeMillis;
    private int year;
    private int month;
    private int day;
    private int dayOfYear;
    private int hour;
    private int minute;
    private int second;
    
    /** Buffer to use for returning date as string below */
    private StringBuffer buffer = new StringBuffer(32);
    
    private static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    private static int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    public static void loadMonthNames() {

        // Localize months
        try {
            int i = 12;
            int k = 0;
            while (k < 12) {
                monthNames[k++] = Localizer.getString(i++);
            }
        } catch (Throwable e) {
        }
    }

    /** Check if this is a leap-year */
    private static boolean isLeapYear(int year) {
        if ((year & 3) != 0)
            return false;
        
        if ((year % 100) == 0 && ((year % 400) != 0))
            return false;
        
        return true;
    }
    /** 
     * Compute the weekday of the last day of a month
     * 
     * @param month Month value
     * @param year  Year
     * @return day of week
     */
        private static int dayOfWeek(int month, int year) {
            int N;
            int Y = year;
            int M = month;
            M--;
            if (M <= 0) {
                M += 12;
                Y--;
            }
    
            int c = Y / 100;
            int y = Y % 100;
            int d = 31;
            N = d + y + (y / 4) + (c / 4) + 5 * c;
    
            N += (M * 26 - 2) / 10;
            N %= 7;
            return N;       

    }
    /**
     * Set the current time
     * 
     * @param time      Current time in milli seconds since 1970
     */
    public final void setTime(long time) {
        timeMillis = time;
        int seconds = (int) (time / 1000);
        
        second = seconds % 60;
        int minutes = seconds / 60;
        minute = minutes % 60;
        int hours = minutes / 60;
        hour = hours % 24;
        int days = hours / 24;
        year = 1970;
        if (days > 1230768000) {
            year = 2009;
            days -= 1230768000;
        } else if (days > 946684800) {
            year = 2000;
            days -= 946684800;
        }
        dayOfYear = days;
        while (dayOfYear >= 365) {
            if (isLeapYear(year)) {
                if (dayOfYear == 365)
                    break;
                dayOfYear = dayOfYear - 366;
            } else {
                dayOfYear = dayOfYear - 365;
            }
            ++year;
        }
        if (isLeapYear(year)) {
            daysInMonth[1] = 29;
        } else {
            daysInMonth[1] = 28;
        }
        day = dayOfYear;
        month = 0;
        while (month < 11 && day >= daysInMonth[month]) {
            day -= daysInMonth[month];
            ++month;
        }
        
        // check for summer-time, advance one hour if needed
        boolean summerTime = true;
        if (month < 2 || month > 9) {
            summerTime = false;
        } else if (month == 2) {
            int first = 30 - dayOfWeek(2, year);
            if (day < first|| (day==first && hour<=0)) {
                summerTime = false;
            }
        } else if (month == 9) {
            int first = 30 - dayOfWeek(9, year);
            if (day < first || (day==first && hour<=1)) {
                summerTime = true;
            } else {
                summerTime = false;
            }
        }

        if(summerTime){
            advanceHour(1);
        } else {
            advanceHour(0);
        }
    }
    
    /**
     * Adjust timezone by advancing the current time 

     * @param hours   Number of hours to advance time
     */
    private void advanceHour(int hours) {
        hour += hours;
        if (hour >= 24) {
            hour -= 24;
            day++;
            if (day >= daysInMonth[month]) {
                if (month < 11) {
                    day -= daysInMonth[month];
                    month++;
                } else {
                    month = 0;
                    day -= 31;
                    year++;
                }
            }
        }
        if (hour < 0) {
            hour += 24;
            day--;
            if (day < 0) {
                month--;
                if (month < 0) {
                    month = 0;
                    year--;
                }
                day = daysInMonth[month] - 1;
            }
        }
    }    
    /**
     * Helper method to append a string representation of a number
     * 
     * @param number   Number to add in string format
     * @param padding  Number of digits minimum (will add 0 characters in front to complete this size)
     */
    private void appendPadded(int number, int padding) {
        String s = Integer.toString(number);        
        while (s.length() < padding) {
            buffer.append('0');
            padding--;
        }
        buffer.append(s);
    }

    /**
     * Convert current time to a String representation in the format "Day, DD Month YYYY HH:MM:SS"
     */
    public final String toString() {

        buffer.setLength(0);
        int dayIndex = ((int) (timeMillis / 1000) / (3600 * 24) + 4) % 7;
        buffer.append(dayNames[dayIndex]);
        buffer.append(", ");
        appendPadded(day + 1, 2);
        buffer.append(" ");
        buffer.append(monthNames[month]);
        buffer.append(" ");
        buffer.append(year);
        buffer.append(" ");
        appendPadded(hour, 2);
        buffer.append(":");
        appendPadded(minute, 2);
        buffer.append(":");
        appendPadded(second, 2);

        return buffer.toString();
    }
    
    /**
     * Print shortened date in format DD-MM-YYYY
     * @return String representation of the date
     */
    public final String formatDate() {
        buffer.setLength(0);
        appendPadded(day + 1, 2);
        buffer.append("-");
        appendPadded(month + 1, 2);
        buffer.append("-");
        appendPadded(year, 2);

        return buffer.toString();

    }

}
