/*
 * Parses JSON strings shaped like server replies with fastjson into the app's models, hands each
 * list to one of three list adapters and checks the text that adapter's getView writes into a
 * row's views. Robolectric supplies the application context that the adapters inflate with. The
 * helper at turns calendar fields into epoch milliseconds, so the JSON carries times the same way
 * for comment dates and birthdays. The activity test sets the application's latitude and longitude
 * before building its adapter.
 */
package com.zaltevia.shell.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.interfaces.ChildDeleteListener;
import com.zaltevia.shell.interfaces.MyChildItemClickListener;
import com.zaltevia.shell.listener.ChildChangeListener;
import com.zaltevia.shell.listener.OnSexClickListener;
import com.zaltevia.shell.model.DiscountModel;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Server answers as the readers parse them, shown by the app's adapters: the JSON keys land in the
 * models, and the times come out in the app's formats.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRowsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Month is 1-based here and GregorianCalendar's is 0-based, hence month - 1; at(2017, 5, 12,
     * 9, 30, 5) is 12 May 2017 09:30:05 in the JVM's default time zone.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis();
    }

    /**
     * findViewById gives null for an id the row lacks, so a wrong id fails here with a
     * NullPointerException rather than a mismatched text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A comment with the shop's reply: the row shows the reply and the time to the second. */
    @Test
    public void commentRowShowsReplyAndTimeToTheSecond() {
        String data = "[{\"userName\":\"贝壳妈妈\",\"userSex\":\"辣妈\",\"content\":\"老师很耐心\",\"isReply\":true,"
                + "\"reply\":\"谢谢支持\",\"createdAt\":" + at(2017, 5, 12, 9, 30, 5) + "}]";
        List<HotMerchant.CommentModel> list = JSON.parseArray(data, HotMerchant.CommentModel.class);
        // A null convertView asks the adapter for a newly made row instead of a recycled one, and
        // the null parent is enough for this test.
        View row = new MessageAdapter(context, list).getView(0, null, null);
        assertEquals("贝壳妈妈", text(row, R.id.tv_username));
        assertEquals("老师很耐心", text(row, R.id.tv_reson));
        assertEquals("谢谢支持", text(row, R.id.tv_question));
        // Both the date and the time are zero-padded with a 24-hour clock: 9 h 30 min 5 s is
        // written "09:30:05".
        assertEquals("2017-05-12 09:30:05", text(row, R.id.tv_time));
    }

    /** The user's children: a birthday shows as its date, none (0) as an empty field. */
    @Test
    public void childRowsShowBirthdayDateOrNothing() {
        String data = "{\"nickname\":\"乐乐爸\",\"child\":[{\"name\":\"乐乐\",\"sex\":\"男\",\"birthday\":"
                + at(2016, 10, 20, 0, 0, 0) + "},{\"name\":\"欢欢\",\"sex\":\"女\",\"birthday\":0}]}";
        List<UserModel.ChildModel> children = JSON.parseObject(data, UserModel.class).getChild();
        // The four listeners are empty because the test only reads the rows and never clicks them.
        MyChildAdapter adapter = new MyChildAdapter(context, children, new MyChildItemClickListener() {
            @Override
            public void birthdayOnclick(int position) {
            }
        }, new ChildDeleteListener() {
            @Override
            public void onclick(int position) {
            }
        }, new ChildChangeListener() {
            @Override
            public void childChange(int position, String name) {
            }
        }, new OnSexClickListener() {
            @Override
            public void sexOnclick(int position) {
            }
        });
        View first = adapter.getView(0, null, null);
        assertEquals("乐乐", text(first, R.id.et_childname));
        assertEquals("2016-10-20", text(first, R.id.tv_birthday));
        // The second child's birthday of 0 must give an empty field rather than the date of epoch
        // zero.
        assertEquals("", text(adapter.getView(1, null, null), R.id.tv_birthday));
    }

    /** An activity page: title, state, price and distance (km past 1000 m) from the list in data. */
    @Test
    public void activityRowShowsPageFields() {
        ShellApplication.getInstance().setLat(31.3);
        ShellApplication.getInstance().setLon(118.4);
        String data = "{\"list\":[{\"id\":\"3\",\"title\":\"亲子陶艺\",\"subtitle\":\"周末班\",\"statusStr\":\"报名中\","
                + "\"price\":12.50,\"distance\":2345.6}]}";
        View row = new DiscountAdapter(context, JSON.parseObject(data, DiscountModel.class).getList())
                .getView(0, null, null);
        assertEquals("亲子陶艺", text(row, R.id.tv_place));
        assertEquals("周末班", text(row, R.id.tv_content));
        assertEquals("报名中", text(row, R.id.tv_signup));
        // The JSON price 12.50 is expected as "￥12.5", with the trailing zero dropped.
        assertEquals("￥12.5", text(row, R.id.tv_price));
        // 2345.6 is past 1000, so it is expected in km: 2345.6 / 1000 = 2.3456, rounded to two
        // decimals as "2.35km".
        assertEquals("2.35km", text(row, R.id.tv_distance));
    }
}
