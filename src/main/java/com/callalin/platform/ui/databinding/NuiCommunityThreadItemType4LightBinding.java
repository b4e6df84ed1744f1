package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.community.models.NUICommunityThread;

/**
 * Data-binding holder for nui_community_thread_item_type4_light: the variables thread and
 * threadAuthor go to thread_title and thread_author on executePendingBindings.
 */
public final class NuiCommunityThreadItemType4LightBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull private final TextView threadTitle;

  @NonNull private final TextView threadAuthorView;

  @Nullable private NUICommunityThread mThread;

  @Nullable private String mThreadAuthor;

  private NuiCommunityThreadItemType4LightBinding(
      @NonNull LinearLayout rootView, @NonNull TextView threadTitle, @NonNull TextView threadAuthor) {
    this.rootView = rootView;
    this.threadTitle = threadTitle;
    this.threadAuthorView = threadAuthor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @Nullable
  public NUICommunityThread getThread() {
    return mThread;
  }

  public void setThread(@Nullable NUICommunityThread thread) {
    mThread = thread;
  }

  @Nullable
  public String getThreadAuthor() {
    return mThreadAuthor;
  }

  public void setThreadAuthor(@Nullable String threadAuthor) {
    mThreadAuthor = threadAuthor;
  }

  /** Shows the variables set so far. */
  public void executePendingBindings() {
    threadTitle.setText(mThread == null ? null : mThread.getTitle());
    threadAuthorView.setText(mThreadAuthor);
  }

  @NonNull
  public static NuiCommunityThreadItemType4LightBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_community_thread_item_type4_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new NuiCommunityThreadItemType4LightBinding(
        (LinearLayout) root,
        (TextView) root.findViewById(R.id.thread_title),
        (TextView) root.findViewById(R.id.thread_author));
  }
}
