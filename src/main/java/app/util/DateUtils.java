/*
 * Formats, parses and compares dates, times and durations with SimpleDateFormat in the device's
 * default time zone, building a new formatter on every call. The chat and relative formatters
 * choose a pattern by comparing the formatted timestamp with the current year and date. The
 * duration formatters take seconds and pad each field to two digits with padTwoDigits. The window
 * checks compare only the time of day.
 */
package app.util;

import android.text.format.DateFormat;

import com.weldalia.sweetmechat.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String currentDate(){
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * DAY_OF_MONTH is lenient, so going past the end of a month rolls forward, and the 5th plus 30
     * days lands in a later month. The format-then-parse round trip drops milliseconds. Negative
     * days move backwards.
     */
    public static String dateAfterDays(int days){ //days - how many days after
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date();
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+days);
        Date date2= null;
        try {
            date2 = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(date2);
    }

    public static String currentTimeOfDay(){ return  new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())); }

    public static String currentYear(){
        return new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis()));
    }

    public static String currentMonthDay(){
        return new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis()));
    }

    public static String currentYearMonth(){
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 0 means no time and yields an empty string; a null or empty pattern falls back to full date
     * and time.
     */
    public static String formatTime(long dateTime, String pattern) {
        if (dateTime==0) {
            return "";
        }
        if(pattern==null || pattern.isEmpty()){
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(dateTime));
    }

    /**
     * parse the string with the given pattern into milliseconds, 0 if that fails.
     */
    public static long parseTimeMillis(String dateTime, String pattern){
        // Any failure returns 0, including a bad pattern, text that can't be parsed or a null
        // string; formatTime then renders that 0 as an empty string.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            return simpleDateFormat.parse(dateTime).getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A timestamp from today shows only hours and minutes, and the 12-hour form has no AM/PM
     * marker. Another day in the current year adds the month and day, and any other year shows the
     * date alone. An input of 0 yields an empty string at every step.
     */
    public static String formatChatTime(long dateTime){
        String date = formatTime(dateTime, "yyyy-MM-dd HH:mm:ss");
        if(date.startsWith(currentYear())){
            if(currentDate().equals(date.split(" ")[0])){
                if((System.currentTimeMillis()-dateTime) > 1*60*1000){
                    return formatTime(dateTime, DateFormat.is24HourFormat(MyApplication.getAppContext())?"HH:mm":"hh:mm");
                }else{
                    return formatTime(dateTime, DateFormat.is24HourFormat(MyApplication.getAppContext())?"HH:mm":"hh:mm");
                }
            }else{
                return formatTime(dateTime, DateFormat.is24HourFormat(MyApplication.getAppContext())?"MM-dd HH:mm":"MM-dd hh:mm");
            }
        }else{
            return formatTime(dateTime, "yyyy-MM-dd");
        }
    }

    /**
     * Same as formatChatTime, except that an earlier day of the current year shows only the month
     * and day.
     */
    public static String formatRelativeTime(long dateTime){
        String date = formatTime(dateTime, "yyyy-MM-dd HH:mm:ss");
        if(date.startsWith(currentYear())){
            if(currentDate().equals(date.split(" ")[0])){
                if((System.currentTimeMillis()-dateTime) > 1*60*1000){
                    return formatTime(dateTime, DateFormat.is24HourFormat(MyApplication.getAppContext())?"HH:mm":"hh:mm");
                }else{
                    return formatTime(dateTime, DateFormat.is24HourFormat(MyApplication.getAppContext())?"HH:mm":"hh:mm");
                }
            }else{
                return formatTime(dateTime, "MM-dd");
            }
        }else{
            return formatTime(dateTime, "yyyy-MM-dd");
        }
    }

    /**
     * Takes seconds. For example, 75 gives "01:15" and 3725 gives "01:02:05". Hours are not
     * capped, so 360000 gives "100:00:00".
     */
    public static String formatClockDuration(long duration) {
        String padDuration = "";
        if (duration < 60) {
            padDuration = padTwoDigits(0) + ":" + padTwoDigits(duration);
        } else if (duration < 60 * 60) {
            long min = duration / 60;
            long sec = duration % 60;
            padDuration = padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else if (duration >= 60 * 60) {
            long hour = (duration / 60) / 60;
            long min = (duration / 60) % 60;
            long sec = duration % 60;
            padDuration = padTwoDigits(hour) + ":" +
                    padTwoDigits(min) + ":" +
                    padTwoDigits(sec);
        }
        return padDuration;
    }

    /**
     * Like formatClockDuration but with spaced colons, and a day field once the value reaches
     * 86400. For example, 90061 gives hour 25, day 1, minute 1 and second 1, which becomes
     * "01days01 : 01 : 01".
     */
    public static String formatLongDuration(long duration){
        String padDuration = "";
        if (duration < 60) {
            padDuration = padTwoDigits(0) + " : " + padTwoDigits(duration);
        } else if (duration < 60 * 60) {
            long min = duration / 60;
            long sec = duration % 60;
            padDuration = padTwoDigits(min) + " : " + padTwoDigits(sec);
        } else if (duration < 60 * 60 * 24) {
            long hour = (duration / 60) / 60;
            long min = (duration / 60) % 60;
            long sec = duration % 60;
            padDuration = padTwoDigits(hour) + " : " +
                    padTwoDigits(min) + " : " +
                    padTwoDigits(sec);
        } else if(duration >= 60*60*24) {
            long hour = (duration / 60) / 60 ;
            long day = hour / 24;
            long min = (duration / 60) % 60;
            long sec = duration % 60;
            padDuration = padTwoDigits(day) + "days" +
                    padTwoDigits(hour % 24) + " : " +
                    padTwoDigits(min) + " : " +
                    padTwoDigits(sec);
        }else{
            padDuration = "--";
        }
        return padDuration;
    }

    /**
     * A leading zero is added only to a one-character string, so 7 gives "07" and 123 stays "123".
     */
    public static String padTwoDigits(long num) {
        String str = String.valueOf(num);
        if (str.length() < 2) {
            str = "0" + num;
        }
        return str;
    }

    /**
     * Returns date1 minus date2, so the result is positive when the first date is later. A string
     * that can't be parsed leaves its Date null, and the subtraction then throws
     * NullPointerException.
     */
    public static int daysBetweenStrings(String date1,String date2){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date begindate= null;
        try {
            begindate = sdf.parse(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date enddate = null;
        try {
            enddate = sdf.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Rounded, since a day with a daylight-saving change is 23 or 25 hours long.
        return (int) Math.round((begindate.getTime() - enddate.getTime()) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * All three values are parsed as times on the same base day, so only the time of day is
     * compared, with both ends inclusive. A window that crosses midnight, where the start is later
     * than the end, is never true. A start or end that can't be parsed causes a
     * NullPointerException.
     */
    public static  boolean isTimeNowInRange(String startTimeF, String endTimeF){

        String nowTime = formatTime( System.currentTimeMillis(),"HH:mm:ss");

        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        Date nowDate = null;
        try {
            nowDate = df.parse(nowTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date startTime = null;
        try {
            startTime = df.parse(startTimeF);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date endTime = null;
        try {
            endTime = df.parse(endTimeF);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long start =	nowDate.getTime();
        long startt =	startTime.getTime();
        long endd =	endTime.getTime();
        return start >=startt && start <= endd;
    }

    public static String formatDateTime(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * A string that can't be parsed becomes 0 through parseTimeMillis, so the days are added to
     * epoch time 0. Month overflow rolls over as it does in dateAfterDays.
     */
    public static String addDaysToDateString(String dateStr,int days){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(parseTimeMillis(dateStr,"yyyy-MM-dd"));
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+days);
        Date date2= null;
        try {
            date2 = sdf.parse(sdf.format(calendar.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date2);
    }

    /**
     * Both dates are cut to local midnight before subtracting, end minus start. Late evening on
     * one day to just after midnight gives 1, and two times on the same day give 0.
     */
    public static int daysBetweenDates(Date startDate,Date endDate){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(startDate);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(endDate);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        long diff = cal2.getTime().getTime() - cal1.getTime().getTime();
        // Rounded, since a day with a daylight-saving change is 23 or 25 hours long.
        return (int) Math.round(diff / (1000 * 60 * 60 * 24.0));
    }

    /**
     * Reads the current hour, minute and second from fixed positions in "yyyy-MM-dd HH:mm:ss", and
     * expects startTime and endTime as "HH:mm:ss". Example with a window from 09:30:00 to
     * 18:15:00: 09:45 passes because its hour equals the start hour with a later minute; 18:10
     * passes because its hour equals the end hour with a minute within it; 18:20 fails. A window
     * that crosses midnight is always false.
     */
    public static boolean isTimeInWindow(Date nowDate, String startTime, String endTime){
        String dateStr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowDate);

        int nowHour = Integer.parseInt(dateStr.substring(11, 13));
        int nowMinute = Integer.parseInt(dateStr.substring(14, 16));
        int nowSecond = Integer.parseInt(dateStr.substring(17, 19));
        int startHour = Integer.parseInt(startTime.substring(0, 2));
        int startMinute = Integer.parseInt(startTime.substring(3, 5));
        int startSecond = Integer.parseInt(startTime.substring(6, 8));
        int endHour = Integer.parseInt(endTime.substring(0, 2));
        int endMinute = Integer.parseInt(endTime.substring(3, 5));
        int endSecond = Integer.parseInt(endTime.substring(6, 8));
        if (nowHour >= startHour && nowHour <= endHour ){
            if(nowHour > startHour && nowHour < endHour){
                return true;
            }else if(nowHour == startHour && (nowMinute >= startMinute && (nowHour < endHour || nowMinute <= endMinute))){
                return true;
            }else if(nowHour == startHour && nowMinute == startMinute && (nowSecond >= startSecond && nowSecond <= endSecond)){
                return true;
            }else if(nowHour > startHour  && nowHour == endHour && nowMinute <= endMinute){
                return true;
            }else if(nowHour >= startHour && nowHour == endHour && nowMinute == endMinute && nowSecond <= endSecond){
                return true;
            }
        }
        return false;
    }

    /**
     * Each calendar's fields are read in its own time zone, so the same instant held in two zones
     * can compare as different days.
     */
    public static boolean isSameDay(final Calendar dateA, final Calendar dateB) {

        if (dateA == null || dateB == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (dateA.get(Calendar.ERA) == dateB.get(Calendar.ERA) &&
                dateA.get(Calendar.YEAR) == dateB.get(Calendar.YEAR) &&
                dateA.get(Calendar.DAY_OF_YEAR) == dateB.get(Calendar.DAY_OF_YEAR));
    }

}
