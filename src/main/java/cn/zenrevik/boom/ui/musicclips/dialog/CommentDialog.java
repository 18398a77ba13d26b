/*
 * Bottom dialog that lists a video's comments and lets the user post, reply to, like, unlike,
 * delete or report them. On activity creation it builds the views and adapter, wires the
 * listeners, and then sends two requests at once: a paged list from offset 0 whose rows are
 * appended, and a latest-comments request whose rows are prepended. Each network callback first
 * checks that the dialog is still showing before touching views. The shared state is the adapter's
 * data list plus commentCount, which drives the header text. Posting goes through an InputDialog
 * whose callback calls postComment, with the replied-to comment's id when replying.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.comment.CommentListResult;
import cn.zenrevik.boom.http.bean.comment.CommentPostBody;
import cn.zenrevik.boom.http.bean.comment.PriseCommentResult;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.musicclips.adapter.CommentAdapter;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.ui.HistoryLoadMoreView;
import cn.zenrevik.common.dialog.BaseBottomDialog;
import cn.zenrevik.common.dialog.BaseOptionDialog;
import cn.zenrevik.common.dialog.OptionItem;
import cn.zenrevik.common.event.StartFullFragmentEvent;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.bean.CommentInfo;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.Observable;

import java.util.ArrayList;

public class CommentDialog extends BaseBottomDialog {
   @BindView(R.id.tv_comment_count) TextView mTvCommentCount;
   @BindView(cn.zenrevik.video.R.id.recycler_view) RecyclerView mRecyclerView;
   @BindView(R.id.btn_input_comment) Button mBtnInputComment;

   /**
    * Read from the arguments in initViews. When it is empty, both loadComments and refreshComments
    * return without sending anything.
    */
   private String videoId;
   private CommentAdapter adapter;
   /**
    * Set from the server total on each successful paged response, and moved by one on each
    * successful post or delete. refreshComments does not change it.
    */
   private int commentCount;

   /**
    * Found inside the adapter's empty view, so its loading, error and empty states appear in the
    * list area while the adapter holds no rows.
    */
   private MultipleStatusView statusView;
   /**
    * Keeps videoId in the arguments bundle so it is restored with the fragment; initViews reads it
    * back.
    */
   public static CommentDialog newInstance(String videoId) {
      Bundle args = new Bundle();
      args.putString("videoId", videoId);

      CommentDialog dialog = new CommentDialog();
      dialog.setArguments(args);
      return dialog;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // initViews must run first, because setListeners uses adapter and statusView, which
      // initViews creates.
      initViews();
      setListeners();
      adapter.disableLoadMoreIfNotFullPage();

      // Both requests run together and their results merge in arrival order: paged rows go at the
      // end and latest rows go at the top.
      loadComments(0);
      refreshComments();
   }

   private void initViews() {
      videoId = getArguments().getString("videoId");
      // Binds against the dialog window, not a view. unbinder is not declared in this class, so it
      // comes from the base class.
      unbinder = ButterKnife.bind(this, getDialog());

      // Starts with no data; rows arrive only through addData in the request callbacks.
      adapter = new CommentAdapter(null);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      mRecyclerView.addItemDecoration(
            new HorizontalDividerItemDecoration.Builder(getContext())
            .colorResId(R.color.white_alpha_10)
            .sizeResId(R.dimen.divider_height)
            .build()
      );
      mRecyclerView.setAdapter(adapter);
      adapter.setEmptyView(R.layout.multiple_status_view, mRecyclerView);
      adapter.setLoadMoreView(new HistoryLoadMoreView());

      statusView = adapter.getEmptyView().findViewById(R.id.multiple_status_view);
      statusView.setPaddingTop(90, true);
      // Loading stays until the first list response replaces it with rows, the empty state or an
      // error.
      statusView.showLoading();
   }

   private void setListeners() {
      mBtnInputComment.setOnClickListener((v) -> {
         // An empty hint leaves the layout's own hint in place, and the comment is posted with a
         // null reply id.
         InputDialog dialog = InputDialog.newInstance("");
         dialog.setCallback((s) -> postComment(s.toString(), null));
         dialog.show(getFragmentManager());
      });

      // The next offset is the number of rows already held, so 20 loaded rows gives offset 20.
      // Rows prepended by refresh or by posting also raise this count.
      adapter.setOnLoadMoreListener(
            () -> loadComments(adapter.getData().size()),
            mRecyclerView);

      adapter.setOnItemChildClickListener((adapter, view, position) -> {
         switch (view.getId()) {
            case R.id.iv_avatar:
               // The user page is requested through the activity-scoped event bus, and then this
               // dialog is dismissed.
               me.yokeyword.eventbusactivityscope.EventBusActivityScope.getDefault(getActivity())
                     .post(new StartFullFragmentEvent(
                           UserCenterFragment.newInstance(((CommentInfo)adapter.getItem(position)).getU_id(), "")
                     ));
               dismiss();
               break;
            case R.id.iv_like_comment:
               // Liking needs a login. Otherwise the login screen opens and no request is sent, so
               // the tap has to be repeated after signing in.
               if (!UserManager.getInstance().isLoggedIn()) {
                  startActivity(new Intent(getActivity(), LoginActivity.class));
                  return;
               }

               CommentInfo item = (CommentInfo) adapter.getItem(position);
               // The current isLike state picks the request, so each tap toggles it. The row
               // changes only after the server replies.
               if (item.isLike()) {
                  unlikeComment(videoId, item.getId(), position);
               } else {
                  likeComment(videoId, item.getId(), position);
               }
               break;
         }
      });

      adapter.setOnItemLongClickListener((adapter, view, position) -> {
         CommentInfo info = (CommentInfo) adapter.getItem(position);
         // Delete is offered only when the comment's uid matches getUid2; every other comment
         // offers report instead.
         if (TextUtils.equals(info.getU_id(), UserManager.getInstance().getUid2())) {
            showDeleteOption(videoId, info.getId(), position);
         } else {
            showReportOption(info);
         }
         // Returning true consumes the long press.
         return true;
      });

      adapter.setOnItemClickListener((adapter, view, position) -> {
         CommentInfo info = (CommentInfo) adapter.getItem(position);
         // Tapping a row opens the input with a hint that names the author, and that comment's id
         // becomes the reply id.
         InputDialog dialog = InputDialog.newInstance("回复" + info.getU_name() + ":");
         dialog.setCallback((s) -> postComment(s.toString(), info.getId()));
         dialog.show(getFragmentManager());
      });

      // Retry repeats the same pair of requests as the first load.
      statusView.setOnRetryClickListener((v) -> {
         loadComments(0);
         refreshComments();
      });
   }

   private void showDeleteOption(String videoId, String commentId, int position) {
      ArrayList<OptionItem> list = new ArrayList<>();
      list.add(new OptionItem("删除"));

      BaseOptionDialog dialog = BaseOptionDialog.Companion.newInstance(list);
      // The list has a single entry, so any click deletes and the index is ignored. Returning null
      // satisfies the listener's return type.
      dialog.setOnOptionClickListener((v, i) -> {
         deleteComment(videoId, commentId, position);
         return null;
      });
      dialog.show(getFragmentManager());
   }

   private void showReportOption(CommentInfo info) {
      ArrayList<OptionItem> list = new ArrayList<>();
      list.add(new OptionItem("举报"));

      BaseOptionDialog dialog = BaseOptionDialog.Companion.newInstance(list);
      dialog.setOnOptionClickListener((v, i) -> {
         ReportDialog.newInstance("dsp", info.getId()).show(getFragmentManager());
         return null;
      });
      dialog.show(getFragmentManager());
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
         @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.dialog_comment_list, container, false);
   }

   /**
    * Wired to the close icon by CommentDialog_ViewBinding through a debounced listener.
    */
   @OnClick(R.id.iv_close) public void onViewClicked(View view) {
      if (view.getId() == R.id.iv_close) {
         dismiss();
      }
   }

   // region 数据请求
   private void loadComments(final int offset) {
      // Without a video id no request is made, so the status view stays on loading.
      if (TextUtils.isEmpty(videoId)) return;

      Observable<BaseHttpResult<CommentListResult>> observable =
            HttpManager.getApiService().getCommentList(videoId, offset);
      HttpManager.getInstance().subscribe2(observable, new ApiObserver<CommentListResult>() {
         @Override
         public void onNext(CommentListResult result) {
            onSuccess(result);
         }

         @Override public void onFailure(ApiException e) {
            // Callbacks can arrive after dismissal, and this check keeps them from touching views
            // that are no longer shown.
            if (getDialog() == null || !getDialog().isShowing()) return;
            // Marks load-more as failed so the footer can retry. It also sets the status view to
            // error, which is seen only while the list is empty.
            adapter.loadMoreFail();
            statusView.showError(e.getMessage());
         }

         public void onSuccess(CommentListResult result) {
            if (getDialog() == null || !getDialog().isShowing()) return;
            // An empty page stops paging. The empty state is set only for offset 0, so an empty
            // later page just ends load-more.
            if (ObjectUtils.isEmpty(result.getInfo())) {
               if (offset == 0) {
                  statusView.showEmpty(R.drawable.empty_icon_comment, "沙发位置还在，再不抢就没了～");
               }
               adapter.loadMoreEnd(true);
               return;
            }
            adapter.addData(result.getInfo());

            // 满一页(20条)才允许继续加载
            if (result.getInfo().size() == 20) {
               // For example, a page of 20 rows keeps paging open and a page of 13 ends it. A full
               // page followed by an empty one ends through the empty branch above.
               adapter.setEnableLoadMore(true);
               adapter.loadMoreComplete();
            } else {
               adapter.loadMoreEnd(true);
            }

            // The server total overwrites any local change made by posts or deletes.
            commentCount = result.getTotal();
            mTvCommentCount.setText(commentCount + "条评论");
         }
      });
   }

   // 请求最新的评论，插入到列表顶部
   private void refreshComments() {
      if (TextUtils.isEmpty(videoId)) return;

      Observable<BaseHttpResult<CommentListResult>> observable =
            HttpManager.getApiService().getLatestComments(videoId);
      HttpManager.getInstance().subscribe2(observable, new ApiObserver<CommentListResult>() {
         @Override
         public void onNext(CommentListResult result) {
            onSuccess(result);
         }

         // Failures are ignored here; error display is left to the paged request.
         @Override public void onFailure(ApiException e) {}

         public void onSuccess(CommentListResult result) {
            if (getDialog() == null || !getDialog().isShowing()) return;
            if (ObjectUtils.isNotEmpty(result.getInfo())) {
               // All latest rows are inserted at index 0 as one batch, and the list scrolls up to
               // show them.
               adapter.addData(0, result.getInfo());
               mRecyclerView.scrollToPosition(0);
            }
         }
      });
   }

   private void postComment(String content, @Nullable String replyId) {
      // 使用 behavior log
      BehaviorLogger.sendVideoOpt("COMMENT", videoId, "");

      Observable<BaseHttpResult<CommentInfo>> observable =
            HttpManager.getApiService().postComment(videoId, new CommentPostBody(content), replyId);
      HttpManager.getInstance().subscribe2(observable, new ApiObserver<CommentInfo>() {
         @Override
         public void onNext(CommentInfo commentInfo) {
            onSuccess(commentInfo);
         }

         @Override public void onFailure(ApiException e) {
            ToastUtils.showShort(e.getMessage());
         }

         public void onSuccess(CommentInfo commentInfo) {
            if (getDialog() == null || !getDialog().isShowing()) return;
            // The comment returned by the server is inserted at the top instead of reloading the
            // list.
            adapter.addData(0, commentInfo);
            mRecyclerView.scrollToPosition(0);

            // Raised locally, so 41 becomes 42, until a later paged response resets it from the
            // server total.
            commentCount += 1;
            mTvCommentCount.setText(commentCount + "条评论");
         }
      });
   }

   /**
    * position is captured at tap time and used again when the reply arrives, to find and redraw
    * the row.
    */
   private void likeComment(String videoId, String commentId, final int position) {
      Observable<BaseHttpResult<PriseCommentResult>> observable =
            HttpManager.getApiService().likeComment(videoId, commentId);
      HttpManager.getInstance().subscribe2(observable, new ApiObserver<PriseCommentResult>() {
         @Override
         public void onNext(PriseCommentResult priseCommentResult) {
            onSuccess(priseCommentResult);
         }

         @Override public void onFailure(ApiException e) {
            ToastUtils.showShort(e.getMessage());
         }

         public void onSuccess(PriseCommentResult priseCommentResult) {
            if (getDialog() == null || !getDialog().isShowing()) return;
            CommentInfo item = (CommentInfo) adapter.getItem(position);
            // The like count comes from the response, and the flag is stored as the string "true".
            item.setLike_num(priseCommentResult.getLike());
            item.setIs_like("true");
            adapter.notifyItemChanged(position);
         }
      });
   }

   /**
    * Mirrors likeComment, but sets the flag to the string "false" and takes the count from the
    * response.
    */
   private void unlikeComment(String videoId, String commentId, final int position) {
      Observable<BaseHttpResult<PriseCommentResult>> observable =
            HttpManager.getApiService().unlikeComment(videoId, commentId);
      HttpManager.getInstance().subscribe2(observable, new ApiObserver<PriseCommentResult>() {
         @Override
         public void onNext(PriseCommentResult priseCommentResult) {
            onSuccess(priseCommentResult);
         }

         @Override public void onFailure(ApiException e) {
            ToastUtils.showShort(e.getMessage());
         }

         public void onSuccess(PriseCommentResult priseCommentResult) {
            if (getDialog() == null || !getDialog().isShowing()) return;
            CommentInfo item = (CommentInfo) adapter.getItem(position);
            item.setLike_num(priseCommentResult.getLike());
            item.setIs_like("false");
            adapter.notifyItemChanged(position);
         }
      });
   }

   private void deleteComment(String videoId, String commentId, final int position) {
      Observable<BaseHttpResult<Object>> observable =
            HttpManager.getApiService().deleteComment(videoId, commentId);
      HttpManager.getInstance().subscribe2(observable, new ApiObserver<Object>() {
         @Override
         public void onNext(Object t) {
            removeCommentAt(position);
         }

         @Override public void onFailure(ApiException e) {
            // A failure carrying code 200 is handled as a completed delete, so the row is still
            // removed.
            if (e.getCode() == 200) {
               removeCommentAt(position);
            } else {
               ToastUtils.showShort(e.getMessage());
            }
         }
      });
   }

   /**
    * Shared by both delete outcomes: it removes the row, lowers the count by one and redraws the
    * header.
    */
   private void removeCommentAt(int position) {
      if (getDialog() == null || !getDialog().isShowing()) return;
      adapter.remove(position);
      commentCount -= 1;
      mTvCommentCount.setText(commentCount + "条评论");
      // When the last row goes, for example the count dropping from 1 to 0, the status view shows
      // the empty message again.
      if (ObjectUtils.isEmpty(adapter.getData())) {
         statusView.showEmpty(R.drawable.empty_icon_comment, "沙发位置还在，再不抢就没了～");
      }
   }
   // endregion
}
