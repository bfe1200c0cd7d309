package unnamed;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;

public class DateFormatterTest {

    /** Formats a time given in GMT as "yyyy-mm-ddThh:mm". */
    static String format(String gmt) {
        DateFormatter formatter = new DateFormatter();
        formatter.setTime(LocalDateTime.parse(gmt).toInstant(ZoneOffset.UTC).toEpochMilli());
        return formatter.formatDate();
    }

    @Test
    public void leapYears() {
        // Times at 12:00 keep their day under any offset within 12 hours.
        assertEquals("29-02-2024", format("2024-02-29T12:00"));
        assertEquals("01-03-2023", format("2023-03-01T12:00"));
        assertEquals("29-02-2000", format("2000-02-29T12:00"));
        assertEquals("31-12-2024", format("2024-12-31T12:00"));
    }

    @Test
    public void monthEnds() {
        assertEquals("31-01-2023", format("2023-01-31T12:00"));
        assertEquals("01-02-2023", format("2023-02-01T12:00"));
        assertEquals("30-04-2023", format("2023-04-30T12:00"));
        assertEquals("01-05-2023", format("2023-05-01T12:00"));
        // 00:30 GMT on 1 January stays on that day, so no negative offset applies in winter.
        assertEquals("01-01-2024", format("2024-01-01T00:30"));
    }

    @Test
    public void theSummerTimeHourFromTheLastSundayOfMarchToTheLastSundayOfOctober() {
        assertEquals("15-01-2021", format("2021-01-15T23:30"));
        // A July 23:30 GMT falls on the next day, so one hour is added in summer, while January at
        // 23:30 keeps its day.
        assertEquals("16-07-2021", format("2021-07-15T23:30"));
        assertEquals("01-07-2021", format("2021-06-30T23:30"));
        assertEquals("27-03-2021", format("2021-03-27T23:30"));
        // 28 March 2021 is the last Sunday of March; 23:30 GMT that day already has the extra
        // hour.
        assertEquals("29-03-2021", format("2021-03-28T23:30"));
        // 31 October 2021 is the last Sunday of October; 23:30 GMT that day no longer gets the
        // hour, but the day before does.
        assertEquals("31-10-2021", format("2021-10-31T23:30"));
        assertEquals("31-10-2021", format("2021-10-30T23:30"));
    }
}
