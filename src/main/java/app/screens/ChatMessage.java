/*
 * Holds one chat message for display and formats its timestamp. The constructor and setText turn
 * newlines into "<br/>", so the text is stored as markup, and getTrimmedText strips one trailing
 * run of three breaks. formatDate compares against a shared static Calendar snapshot. Callers must
 * assign the static format and label fields before formatting, and can call resetCalendar to move
 * "today" forward.
 */
package app.screens;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatMessage {

    private int rank;
    private String text;
    private String userId;
    private String userName;
    private boolean own;
    private boolean pinned;
    private boolean read;
    private Date date;
    private String avatarUrl;
    private int level;
    public static DateFormat dateFormat;
    public static DateFormat timeFormat;
    /**
     * Captured once when the class loads, so "today" in formatDate stays fixed at that moment
     * until resetCalendar replaces it.
     */
    private static Calendar calendar = Calendar.getInstance();

    public static String todayLabel;
    public static String yesterdayLabel;


    /**
     * The disabled argument is stored as pinned. Because it is a Boolean that is auto-unboxed,
     * passing null throws NullPointerException, and a null message also throws on replace.
     */
    public ChatMessage(String userName, boolean own, String avatarUrl, Date date, String message, String userId, Boolean disabled, boolean read, int rank, int level) {

        this.userName = userName;
        this.text = message.replace("\n", "<br/>");
        this.userId = userId;
        this.date = date;
        this.own = own;
        this.avatarUrl = avatarUrl;
        this.pinned = disabled;
        this.read = read;
        this.rank = rank;
        this.level = level;
    }

    public static void resetCalendar() {
        calendar = Calendar.getInstance();
    }

    /**
     * Shifts by calendar days, so the month and year roll over: one day before March 1 gives the
     * last day of February.
     */
    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static String formatDate(Date date) {
        String dateString;
        Date today = calendar.getTime();
        Date yesterday = addDays(today, -1);
        // Compares only year, month and day of month and ignores the time, so 00:01 and 23:59 on
        // the same date both count as today.
        if (today.getYear() == date.getYear() && today.getDate() == date.getDate() && today.getMonth() == date.getMonth()) {
            dateString = todayLabel;
        } else if (yesterday.getYear() == date.getYear() &&
                yesterday.getDate() == date.getDate() && yesterday.getMonth() == date.getMonth()) {
            dateString = yesterdayLabel;
        } else {
            dateString = dateFormat.format(date);
        }
        // The time is appended in every branch, giving for example todayLabel followed by a space
        // and the formatted time.
        dateString += " " + timeFormat.format(date);
        return dateString;
    }

    public String getUserName() {
        return userName;
    }

    public int getRank() {
        return rank;
    }

    public Date getDate() {
        return date;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isOwn() {
        return own;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getFormattedDate() {
        return formatDate(date);
    }

    public String getText() {
        return text;
    }

    public String getTrimmedText() {
        String result = text;
        // Removes exactly one trailing group of three breaks; 15 is three times the five
        // characters of "<br/>". For example, "a<br/><br/><br/><br/>" becomes "a<br/>".
        if (result.endsWith("<br/><br/><br/>")) {
            result = result.substring(0, result.length() - 15);
        }
        return result;
    }

    public int getLevel() {
        return level;
    }

    public boolean isMine() {
        return this.own;
    }

    public void setText(String text) {
        this.text = text.replace("\n", "<br/>");
    }
}
