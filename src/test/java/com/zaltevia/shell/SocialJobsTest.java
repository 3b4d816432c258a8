package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.BigImageActivity;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.SocailDetailsActivity;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.view.MyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A circle post opened from the beike feed, its comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    @Before
    public void setUp() {
        AppDriver.server();
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /** The beike tab's feed (posts newest first); its row opens the post as a tap on the row's text does. */
    private static SocailDetailsActivity openPost(int row) {
        return open(postIntent(row));
    }

    private static Intent postIntent(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
        AppDriver.settle(1000);
        ListView feed = (ListView) ((PullToRefreshBase<?>) main.fragments.get(2).getView().findViewById(R.id.listview))
                .getRefreshableView();
        // The adapter of a ListView with headers counts the header rows, so the feed row is offset
        // by them. rl_details is the view in the row that opens the post.
        feed.getAdapter().getView(feed.getHeaderViewsCount() + row, null, feed).findViewById(R.id.rl_details).performClick();
        Intent intent = next();
        assertEquals(SocailDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SocailDetailsActivity open(Intent intent) {
        SocailDetailsActivity post = Robolectric.buildActivity(SocailDetailsActivity.class, intent).setup().get();
        AppDriver.settle(800);
        return post;
    }

    private static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        // The assertion turns a missing start into a clear failure.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        return intent;
    }

    private static ExpandableListView comments(SocailDetailsActivity post) {
        return ((PullToRefreshBase<ExpandableListView>) post.findViewById(R.id.myExpandableListView)).getRefreshableView();
    }

    /** The comment (group) row as the list builds it. */
    private static View comment(SocailDetailsActivity post, int group) {
        ExpandableListView lv = comments(post);
        // With a null convertView a fresh row is built on every call. Callers fetch it again after
        // each change instead of keeping an old view.
        return lv.getExpandableListAdapter().getGroupView(group, true, null, lv);
    }

    /** The replies under a comment (the child row's inner list). */
    private static MyListView replies(SocailDetailsActivity post, int group) {
        ExpandableListView lv = comments(post);
        // A comment's replies live in the inner MyListView of its single child row (index 0), so
        // reply counts come from that inner adapter.
        return (MyListView) lv.getExpandableListAdapter().getChildView(group, 0, true, null, lv).findViewById(R.id.myListView);
    }

    private static void send(SocailDetailsActivity post, String text) {
        EditText box = (EditText) post.findViewById(R.id.et_comment);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle(600);
    }

    private static String count(SocailDetailsActivity post) {
        // Row 0 of the list's wrapped adapter is the post header, which holds tv_count; the
        // comment groups come after it.
        return ((TextView) comments(post).getAdapter().getView(0, null, comments(post)).findViewById(R.id.tv_count)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
        AppDriver.settle(600);
    }

    /** The post with its comments and replies; comment, reply, delete own, like, big image. */
    @Test
    public void postCommentReplyDeleteLike() throws Exception {
        // The login must be stored before openPost; without it, a send or a like opens
        // LoginActivity, as the logged-out test shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", "1").putString("phone", "13800000001").putBoolean("isLogin", true).commit();
        SocailDetailsActivity post = openPost(0);
        String texts = AppDriver.texts(post);
        assertTrue(texts, texts.contains("贝壳妈妈 | 辣妈") && texts.contains("今天带小米去画画，画了一只大鲸鱼，开心！")
                && texts.contains("共2条") && texts.contains("画得真棒！在哪家学的？"));
        assertEquals(2, comments(post).getExpandableListAdapter().getGroupCount());
        assertEquals("贝壳妈妈 回复 乐乐爸:小贝壳美术馆，就在中山路",
                ((TextView) replies(post, 1).getAdapter().getView(0, null, null).findViewById(R.id.tv_title)).getText().toString());

        // a comment from the box goes on top
        send(post, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send(post, "谢谢大家");
        // The 2 seeded comments plus 谢谢大家 give 共3条.
        assertEquals("共3条", count(post));
        assertEquals(3, comments(post).getExpandableListAdapter().getGroupCount());

        // reply to another user's comment (tap its text), then the next send is a comment again
        comment(post, 1).findViewById(R.id.tv_content).performClick();
        EditText box = (EditText) post.findViewById(R.id.et_comment);
        // Tapping a comment's text turns the next send into a reply to that comment, and the box
        // hint names its author.
        assertEquals("回复:糖糖妈", box.getHint().toString());
        send(post, "欢迎一起来");
        assertEquals(1, replies(post, 1).getAdapter().getCount());
        // Once the reply is sent the hint returns to 评论..., so the following send is a new
        // comment.
        assertEquals("评论...", box.getHint().toString());
        send(post, "再说一句");
        assertEquals("共4条", count(post));
        // 再说一句 went on top, which pushes 糖糖妈's comment from group 1 to group 2, so its one reply
        // is now read at index 2.
        assertEquals(1, replies(post, 2).getAdapter().getCount());

        // delete own comment (tap it, confirm) and own reply
        ExpandableListView lv = comments(post);
        // Item-click positions on this list count its header rows, so the first comment sits right
        // after the headers.
        lv.performItemClick(comment(post, 0), lv.getHeaderViewsCount(), 0);
        confirm();
        assertEquals("共3条", count(post));
        // After that delete the groups are 谢谢大家, 糖糖妈's and 乐乐爸's, so group 2's one reply is the
        // seeded "贝壳妈妈 回复 乐乐爸" reply. The test treats it as the logged-in user's own, and 欢迎一起来
        // stays under group 1.
        MyListView mine = replies(post, 2);
        assertEquals(1, mine.getAdapter().getCount());
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        confirm();
        assertEquals(0, replies(post, 2).getAdapter().getCount());

        // like: stored; a second like is refused
        post.findViewById(R.id.tv_likes).performClick();
        AppDriver.settle(500);
        post.findViewById(R.id.tv_likes).performClick();
        AppDriver.settle(500);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        // read back on reopening: 3 comments, the deleted one gone; the reply under 糖糖妈's comment
        SocailDetailsActivity again = openPost(0);
        assertTrue(AppDriver.texts(again).contains("共3条"));
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < comments(again).getExpandableListAdapter().getGroupCount(); i++) {
            stored.append(((CicileModel) comments(again).getExpandableListAdapter().getGroup(i)).getContent()).append(';');
        }
        assertEquals("谢谢大家;我家糖糖也想去;画得真棒！在哪家学的？;", stored.toString());
        assertEquals("糖糖妈's comment keeps the reply", 1, replies(again, 1).getAdapter().getCount());
        assertEquals("the deleted reply is gone", 0, replies(again, 2).getAdapter().getCount());

        // big image: a tap on the post's second picture
        GridView images = (GridView) comments(again).getAdapter().getView(0, null, comments(again)).findViewById(R.id.myGrdView);
        // Position 1 is the second picture; the big-image screen gets page 1 and both of the
        // post's images.
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 0);
        Intent big = next();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(1, big.getIntExtra("page", 0));
        assertEquals(2, big.getStringArrayExtra("images").length);
    }

    /**
     * A post without comments shows itself and the adapter's "暂无评论" row (the adapter counts that row as a
     * group, so the list is not empty and the empty view stays hidden); logged
     * out, a comment or a like asks for login.
     */
    @Test
    public void postWithoutCommentsAndLoggedOut() throws Exception {
        SocailDetailsActivity post = openPost(3);
        // The 暂无评论 row counts as a group, so the list stays visible.
        assertEquals(View.VISIBLE, comments(post).getVisibility());
        String texts = AppDriver.texts(post);
        assertTrue(texts, texts.contains("分享一个在家做的小实验：彩虹牛奶。 | 共0条 | 暂无评论"));
        send(post, "我也试试");
        // No login is stored in this test, so each action opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        post.findViewById(R.id.tv_likes).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * After failures: the post opened while the server is away; a like before the post arrived, a comment before
     * the list did; a failed pull ends, so the next one loads; a comment the server refuses (the post deleted
     * meanwhile) is not added.
     */
    @Test
    public void postAfterFailures() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", "1").putString("phone", "13800000001").putBoolean("isLogin", true).commit();
        // The intent is taken from the feed while the server is up, and the server is stopped
        // after that, so the post opens with no server.
        Intent intent = postIntent(0);
        BackendServer server = AppDriver.server();
        server.stop();
        SocailDetailsActivity post = open(intent);
        View list = post.findViewById(R.id.myExpandableListView);
        AppDriver.drag(list, 400);
        AppDriver.settle(600);
        assertEquals("网络异常，请刷新重试", ShadowToast.getTextOfLatestToast());
        server = AppDriver.server();
        post.findViewById(R.id.tv_likes).performClick();
        AppDriver.settle(500);
        send(post, "有人吗");
        // This pull loads after the failed one. 共3条 counts the 2 seeded comments plus 有人吗, sent
        // before the list arrived.
        AppDriver.drag(list, 400);
        AppDriver.settle(800);
        assertTrue(AppDriver.texts(post).contains("共3条"));
        assertEquals(3, comments(post).getExpandableListAdapter().getGroupCount());

        // With the posts table empty the server refuses the next comment, and the count and groups
        // stay at 3.
        server.table("posts").clear();
        send(post, "还在吗");
        assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("共3条", count(post));
        assertEquals(3, comments(post).getExpandableListAdapter().getGroupCount());
    }
}
