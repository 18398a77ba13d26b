/*
 * Drives the home feed from launch: playback and paging, likes and follows, the comment dialog
 * (posting, liking, reporting, deleting and paging), a guest sent to login, saving and deleting
 * one's own clip, and sharing. Each test sets the user with Session or UserInfoManager, starts
 * through Feed.start, acts by tapping rows and dialog views, then polls the UI with waitUntil.
 * Server state is cross-checked by calling the same HttpManager API service the app uses and
 * blocking on its first result. Expected counts such as 4 and 3 comments are absolute, so they
 * hold only for server data in its starting state.
 */
package cn.zenrevik.boom.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.http.bean.comment.CommentPostBody;
import cn.zenrevik.boom.ui.musicclips.adapter.CommentAdapter;
import cn.zenrevik.boom.ui.musicclips.dialog.CommentDialog;
import cn.zenrevik.boom.ui.musicclips.dialog.InputDialog;
import cn.zenrevik.boom.ui.musicclips.dialog.ReportDialog;
import cn.zenrevik.common.dialog.BaseOptionDialog;
import cn.zenrevik.player.bean.CommentInfo;
import cn.zenrevik.player.bean.PhraseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.boom.manager.UserInfoManager;

import com.elbbbird.android.socialsdk.b;

import java.io.File;

import java.util.List;

import android.os.Environment;

import cn.zenrevik.boom.ui.musicclips.adapter.MusicClipsAdapter;
import cn.zenrevik.boom.ui.musicclips.dialog.ShareDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

/** The home feed, driven from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    @Test
    public void feedPlaysTheCurrentClipSwipesOnAndLoadsMore() throws Exception {
        AppDriver app = Feed.start();
        // The text must match exactly, including the two spaces after the label.
        assertTrue(app.texts().contains("精选  海边的傍晚，配上这首刚刚好"));
        assertTrue(app.waitUntil(() -> Feed.playing() != null));
        // The first clip, 101, plays from a file whose name carries its id, as clip 105 does after
        // the swipe.
        assertTrue(Feed.plays("c101.wav"));

        Feed.swipeTo(app, 1);
        assertEquals("105", Feed.clip(app).getId());
        assertTrue(app.texts().contains("精选  凌晨两点的环线"));
        assertTrue(app.waitUntil(() -> Feed.plays("c105.wav")));

        // The count is taken before the swipe. Reaching the last row must load the next page, so
        // the check only needs the count to grow.
        int count = Feed.list(app).getAdapter().getItemCount();
        Feed.swipeTo(app, count - 1);
        assertTrue(app.waitUntil(() -> Feed.list(app).getAdapter().getItemCount() > count));
    }

    @Test
    public void likeFollowAndOpenTheClipsSong() throws Exception {
        // Signing in first makes the like and the follow count as this user's.
        Session.signIn("13800000001");
        AppDriver app = Feed.start();
        // The like count is read from the server before the tap, so the check is relative: for
        // example, 7 before must give 8 after, both on the server and in the bound clip.
        int likes = serverClip("101").getLike();
        Feed.tapRow(app, 0, R.id.btn_collect);
        assertTrue(app.waitUntil(() -> Feed.clip(app).getIsLike() == 1));
        assertEquals(likes + 1, serverClip("101").getLike());
        assertEquals(likes + 1, Feed.clip(app).getLike());

        Feed.swipeTo(app, 1);
        // The follow button is kept across the tap, so the test checks that this same view is
        // hidden once the relationship changes.
        View follow = Feed.row(app, 1, R.id.btn_focus_user);
        assertEquals(View.VISIBLE, follow.getVisibility());
        Feed.tapRow(app, 1, R.id.btn_focus_user);
        assertTrue(app.waitUntil(() -> Feed.clip(app).getRelationship() != 0));
        assertEquals(View.GONE, follow.getVisibility());
        // Any non-zero relationship passes, as long as the app and the server agree on it.
        assertEquals(Feed.clip(app).getRelationship(), serverClip("105").getRelationship());

    }

    @Test
    public void commentsAreListedPostedLikedAndDeleted() throws Exception {
        Session.signIn("13800000001");
        AppDriver app = Feed.start();
        Feed.tapRow(app, 0, R.id.iv_comment);
        CommentDialog comments = Feed.dialog(app, CommentDialog.class);
        assertNotNull(comments);
        // Comments load after the dialog shows, so the test waits for a known comment's text.
        assertTrue(app.waitUntil(() -> Feed.inDialog(app, comments.getDialog(), "歌也好听") != null));

        Feed.tapIn(app, comments.getDialog(), "btn_input_comment");
        InputDialog input = Feed.dialog(app, InputDialog.class);
        // The input dialog's text box has the same id name as the button that opened it, so the
        // same lookup finds it inside the new dialog.
        EditText box = (EditText) Feed.inDialog(app, input.getDialog(), "btn_input_comment");
        box.setText("想去这片海");
        // The comment is sent through the keyboard's send action; no button is tapped.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(app.waitUntil(() -> Feed.inDialog(app, comments.getDialog(), "想去这片海") != null));
        CommentInfo mine = serverComment("101", "想去这片海");
        assertNotNull(mine);
        // The header's count is checked once the new comment is listed.
        assertTrue(Feed.inDialog(app, comments.getDialog(), "4条评论") != null);

        // like and unlike someone else's comment
        likeIcon(app, comments, "歌也好听").performClick();
        assertTrue(app.waitUntil(() -> likeIcon(app, comments, "歌也好听").isSelected()));
        // The server gives like counts as strings, so they are compared as strings.
        assertEquals("1", serverComment("101", "歌也好听").getLike_num());
        // The pause lets the first like finish before the second tap, which must then unlike.
        app.waitFor(500);
        likeIcon(app, comments, "歌也好听").performClick();
        assertTrue(app.waitUntil(() -> !likeIcon(app, comments, "歌也好听").isSelected()));
        assertEquals("0", serverComment("101", "歌也好听").getLike_num());

        // report it: a long press on another's comment offers 举报, then the reasons
        app.waitFor(500);
        // The long press goes to the comment's row, found by climbing up from its message text.
        Feed.rowOf(Feed.inDialog(app, comments.getDialog(), "歌也好听")).performLongClick();
        app.settle();
        // The option sheet and then the report reasons each open as their own dialog fragment, so
        // each is looked up just before it is tapped.
        Feed.tapIn(app, Feed.dialog(app, BaseOptionDialog.class).getDialog(), "举报");
        Feed.tapIn(app, Feed.dialog(app, ReportDialog.class).getDialog(), "垃圾广告");
        // Success shows only as a toast, which is read through Session.
        assertTrue(app.waitUntil(() -> "举报成功".equals(Session.toast())));

        // delete one's own: a long press offers 删除
        Feed.rowOf(Feed.inDialog(app, comments.getDialog(), "想去这片海")).performLongClick();
        app.settle();
        Feed.tapIn(app, Feed.dialog(app, BaseOptionDialog.class).getDialog(), "删除");
        assertTrue(app.waitUntil(() -> Feed.inDialog(app, comments.getDialog(), "想去这片海") == null));
        assertTrue(Feed.inDialog(app, comments.getDialog(), "3条评论") != null);
        assertEquals(null, serverComment("101", "想去这片海"));
    }

    @Test
    public void theNextPageOfCommentsLoadsAtTheEndOfTheList() throws Exception {
        Session.signIn("13800000001");
        AppDriver app = Feed.start();
        // clip 101's 3 comments and 20 more: a full first page and 3 on the next
        for (int i = 1; i <= 20; i++) {
            // Each post is awaited through the API in turn, so all of them exist before the dialog
            // first loads.
            HttpManager.getApiService().postComment("101", new CommentPostBody("第" + i + "条"), null).blockingFirst();
        }
        Feed.tapRow(app, 0, R.id.iv_comment);
        CommentDialog comments = Feed.dialog(app, CommentDialog.class);
        RecyclerView list = (RecyclerView) Feed.inDialog(app, comments.getDialog(), "recycler_view");
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        // A page holds 20 comments, so the first load alone must stop at 20.
        assertTrue(app.waitUntil(() -> adapter.getData().size() == 20));
        // Scrolling to the last item loads the next page. 23 means the 3 remaining comments
        // arrived, and the set of distinct ids then shows that none of the first 20 came twice.
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(app.waitUntil(() -> adapter.getData().size() == 23));
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (Object c : adapter.getData()) {
            ids.add(((CommentInfo) c).getId());
        }
        assertEquals(23, ids.size());
    }

    @Test
    public void aGuestIsAskedToLogInToLikeAComment() throws Exception {
        // Logging out first means no signed-in user is in effect for this test.
        UserInfoManager.getInstance().logout();
        AppDriver app = Feed.start();
        Feed.tapRow(app, 0, R.id.iv_comment);
        CommentDialog comments = Feed.dialog(app, CommentDialog.class);
        assertTrue(app.waitUntil(() -> Feed.inDialog(app, comments.getDialog(), "歌也好听") != null));
        likeIcon(app, comments, "歌也好听").performClick();
        app.settle();
        assertEquals(LoginActivity.class, app.current().getClass());
    }

    @Test
    public void ownClipIsSavedThenDeleted() throws Exception {
        Session.signIn("13800000001");
        AppDriver app = Feed.start();
        // The adapter's own list is kept, so after the deletion this same list object is checked
        // for the removed clip.
        List<PhraseBean> clips = ((MusicClipsAdapter) Feed.list(app).getAdapter()).getData();
        int mine = -1;
        // Finds clip 106's position. The loop stops at the first match, and mine stays -1 if the
        // feed does not hold it.
        for (int i = 0; i < clips.size() && mine < 0; i++) {
            mine = clips.get(i).getId().equals("106") ? i : -1;
        }
        Feed.swipeTo(app, mine);
        final int at = mine;

        // save: the clip's file is downloaded to the gallery folder
        Feed.tapRow(app, at, R.id.btn_share);
        Feed.tapIn(app, Feed.dialog(app, ShareDialog.class).getDialog(), "tv_save");
        // The expected file is in the DCIM folder of external storage, named from clip id 106.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/kw_106.mp4");
        assertTrue(app.waitUntil(() -> saved.length() > 0));
        assertTrue(app.waitUntil(() -> ("成功下载到：" + saved.getPath()).equals(Session.toast())));

        // delete: only the owner's sheet offers it, after a confirmation
        Feed.tapRow(app, at, R.id.btn_share);
        Feed.tapIn(app, Feed.dialog(app, ShareDialog.class).getDialog(), "tv_del_self");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the deletion, the feed moves on to another clip.
        assertTrue(app.waitUntil(() -> !"106".equals(Feed.clip(app).getId())));
        for (PhraseBean p : clips) {
            assertFalse(p.getId().equals("106"));
        }
        assertEquals(null, serverClip("106"));
    }

    @Test
    public void aClipIsSharedToWeChat() throws Exception {
        Session.signIn("13800000002");
        AppDriver app = Feed.start();
        int at = 0;
        String id = Feed.clip(app).getId();
        // The request count is read before sharing, so the check counts only this share.
        int shares = b.a().getRequests().size();

        Feed.tapRow(app, at, R.id.btn_share);
        ShareDialog sheet = Feed.dialog(app, ShareDialog.class);
        Feed.tapIn(app, sheet.getDialog(), "tv_share_to_wechat");
        assertTrue(app.waitUntil(() -> "分享成功".equals(Session.toast())));
        assertEquals(shares + 1, b.a().getRequests().size());
        // The new request, at index shares, must carry the clip's id as a number.
        assertEquals(Integer.parseInt(id), b.a().getRequests().get(shares).getScene().getId());
        // The share sheet must close once sharing is done.
        assertTrue(app.waitUntil(() -> Feed.dialog(app, ShareDialog.class) == null));
    }

    /** The clip as the server gives it now (its like count, the viewer's relationship). */
    static PhraseBean serverClip(String id) {
        // Reads a single page of 20 recommended clips. A clip missing from it reads as null, which
        // is how the deletion is confirmed.
        for (PhraseBean p : HttpManager.getApiService().getRecommendPhrases(20).blockingFirst().getList()) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    static View likeIcon(AppDriver app, CommentDialog comments, String msg) {
        // Finds the comment's row by its message text, then the like icon within that row.
        return Feed.rowOf(Feed.inDialog(app, comments.getDialog(), msg)).findViewById(R.id.iv_like_comment);
    }

    static CommentInfo serverComment(String clipId, String msg) {
        // Reads only page 0 of the clip's comments, and returns null when no comment has that
        // message.
        for (CommentInfo c : HttpManager.getApiService().getCommentList(clipId, 0).blockingFirst().getData().getInfo()) {
            if (msg.equals(c.getMsg())) {
                return c;
            }
        }
        return null;
    }
}
