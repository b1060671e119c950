/*
 * Holds the string names of the schedule remote calls so that callers use constants instead of
 * literal text; each value is the constant's name with a PL_ prefix.
 */
package se.drarezo.pager.schedule;

public class ScheduleRpcMethods
{
    public static final String GET_PARTS = "PL_GET_PARTS";
    public static final String SET_PART = "PL_SET_PART";
    public static final String GET_ACTIONS = "PL_GET_ACTIONS";
    public static final String GET_REMINDERS = "PL_GET_REMINDERS";
    public static final String BEGIN_ACTION = "PL_BEGIN_ACTION";
    public static final String FINISH_ACTION = "PL_FINISH_ACTION";
    public static final String ASSIGN_ACTION = "PL_ASSIGN_ACTION";
    public static final String DEASSIGN_ACTION = "PL_DEASSIGN_ACTION";
    public static final String DISMISS_REMINDER = "PL_DISMISS_REMINDER";
}
