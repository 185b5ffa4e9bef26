/*
 * Orders calendar events by time, earliest first. A Customer is placed by its parsed birthday
 * string and a Task by getTaskTime; any other type throws a RuntimeException.
 */
package com.bellatro.teamoa.schedule.ui;

import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.utils.DateUtil;

import java.util.Comparator;

/**
 * 事件列表排序，按事件发生时间升序排序
 * 
 * 
 * 
 */
class CalendarEventOrderByTime implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {

        long leftBirthday, rightBirthday;
        if (lhs instanceof Customer) {
            Customer info = (Customer) lhs;
            String birthday = info.getBirthday();
            leftBirthday = DateUtil.parseToChinaDate(birthday);
        } else if (lhs instanceof Task) {
            Task task = (Task) lhs;
            leftBirthday = task.getTaskTime();
        }
        else
            throw new RuntimeException("Type parameter mismatch");

        if (rhs instanceof Customer) {
            Customer info = (Customer) rhs;
            String birthday = info.getBirthday();
            rightBirthday = DateUtil.parseToChinaDate(birthday);
        } else if (rhs instanceof Task) {
            Task task = (Task) rhs;
            rightBirthday = task.getTaskTime();
        }
        else
            throw new RuntimeException("Type parameter mismatch");

        // Long.compare avoids the overflow that subtracting two long times could cause; for
        // example, times 1000 and 2000 give a negative result, so the 1000 entry comes first.
        return Long.compare(leftBirthday, rightBirthday);
    }
}
