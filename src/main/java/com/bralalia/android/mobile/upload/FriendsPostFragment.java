/*
 * Shows the host ProgramActivity's conversation list above a compose bar for text, picture and
 * video posts. onCreateView inflates the layout, initViews finds the views and sets up the list,
 * bindClickListeners routes taps to onClick, and refreshPosts attaches or updates the adapter. The
 * fragment casts its context to ProgramActivity everywhere and reads and writes that activity's
 * fields (conversations, chatType, attachment, attachmentMimeType), so it only works inside that
 * host. onDestroy clears the activity's friendsPostShown flag.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.adapter.ConversationAdapter;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.util.UserPreferences;

import java.util.ArrayList;

public class FriendsPostFragment extends Fragment implements View.OnClickListener {

    ConversationAdapter postsAdapter;
    View rootView;
    UserPreferences prefs;
    Context context;
    RelativeLayout headerWrapper;
    RecyclerView postsList;
    ImageView backArrow;
    ImageView notificationIcon;
    ImageView attachPictureButton;
    ImageView attachVideoButton;
    ImageView postButton;
    EditText commentInput;

    /**
     * Must run after rootView is inflated, because every lookup goes through it; it also captures
     * the activity as context, which the other methods cast and use.
     */
    void initViews() {
        context = getActivity();
        prefs = UserPreferences.getInstance(context);
        backArrow = (ImageView) rootView.findViewById(R.id.img_friends_post_back_arrow);
        headerWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_friends_post_header_wrapper);
        postsList = (RecyclerView) rootView.findViewById(R.id.rcl_program_friends_posts);
        notificationIcon = (ImageView) rootView.findViewById(R.id.img_new_row_item_notification);
        attachPictureButton = (ImageView) rootView.findViewById(R.id.img_attach_picture_private_chat);
        attachVideoButton = (ImageView) rootView.findViewById(R.id.img_attach_video_private_chat);
        postButton = (ImageView) rootView.findViewById(R.id.img_post_private_chat_button);
        commentInput = (EditText) rootView.findViewById(R.id.edt_friends_private_comment);
        postsList.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setReverseLayout(false);
        // With reverseLayout off and stackFromEnd on, items stay in list order but are anchored to
        // the bottom when they don't fill the list, the way a chat reads.
        llm.setStackFromEnd(true);
        postsList.setLayoutManager(llm);
        postsList.setItemAnimator(itemAnimator);
    }

    /**
     * Called from outside this class; nothing in this class hides the icon again.
     */
    public void showNotificationIcon() {
        notificationIcon.setVisibility(View.VISIBLE);
    }

    void bindClickListeners() {
        backArrow.setOnClickListener(this);
        attachPictureButton.setOnClickListener(this);
        attachVideoButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
    }

    /**
     * The null check lets callers invoke this before onCreateView has run. The first call builds
     * the adapter from the activity's current conversations, and later calls pass whatever list
     * the activity holds at that moment to setConversations.
     */
    public void refreshPosts() {
        if (postsList != null) {
            if (postsList.getAdapter() == null) {
                postsAdapter = new ConversationAdapter(context,
                                                       ((ProgramActivity) context).conversations);
                postsList.setAdapter(postsAdapter);
            } else {
                postsAdapter.setConversations(((ProgramActivity) context).conversations);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except the back arrow first checks login and falls back to the activity's
        // showLogin.
        switch (v.getId()) {
            case R.id.edt_friends_private_comment:
                // Tapping the input while logged out opens login; when logged in, the tap is left
                // to the EditText.
                if (!prefs.isAppLoggedIn()) {
                    ((ProgramActivity) context).showLogin();
                }
                break;
            case R.id.img_attach_picture_private_chat:
                if (prefs.isAppLoggedIn()) {
                    ((ProgramActivity) context).attachmentMimeType = "image/jpeg";
                    // On API 23 and up storage needs a runtime permission, so the flow goes
                    // through requestStoragePermission; below that the picker opens directly.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        ((ProgramActivity) context).requestStoragePermission();
                    } else {
                        ((ProgramActivity) context).pickImage();
                    }
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                break;
            case R.id.img_attach_video_private_chat:
                if (prefs.isAppLoggedIn()) {
                    ((ProgramActivity) context).attachmentMimeType = "video/mp4";
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        ((ProgramActivity) context).requestStoragePermission();
                    } else {
                        ((ProgramActivity) context).pickVideo();
                    }
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                break;
            case R.id.img_friends_post_back_arrow:
                ((ProgramActivity) context).onBackPressed();
                break;
            case R.id.img_post_private_chat_button:
                if (prefs.isAppLoggedIn()) {
                    // Feature 2004 decides which chatType value the activity uses when it sends.
                    if (((ProgramActivity) context).featureAccess.isFeatureEnabled(2004)) {
                        ((ProgramActivity) context).chatType = "chat";
                    } else {
                        ((ProgramActivity) context).chatType = "friendsprogram";
                    }
                    String chatMsg=commentInput.getText().toString();
                    // Blank text is rejected only when there is also no attachment; a message with
                    // an attachment may have no text.
                    if (chatMsg.trim().isEmpty() && ((ProgramActivity) context).attachment ==
                            null) {
                        Toast.makeText(context,
                                       "Please enter some text to send",
                                       Toast.LENGTH_SHORT).show();
                    } else {
                        // Empty text with an attachment is sent as a single space. Whitespace-only
                        // text with an attachment is not empty, so "   " is sent unchanged.
                        if (chatMsg.isEmpty()) {
                            chatMsg=" ";
                        }
                        // The input is cleared before sendMessage, which receives the text already
                        // copied into chatMsg.
                        commentInput.getText().clear();
                        ((ProgramActivity) context).sendMessage(chatMsg);
                        // Scrolls to the last index of the activity's list as it stands after
                        // sendMessage returns.
                        postsList.scrollToPosition(((ProgramActivity) context).conversations.size()-1);
                    }
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_friends_post,
                                    container,
                                    false);
        // initViews must come first: bindClickListeners and refreshPosts use the views and the
        // context it sets.
        initViews();
        bindClickListeners();
        refreshPosts();

        // With feature 2004, the activity's list is replaced by a new empty one and reloaded. This
        // happens after refreshPosts, so the adapter was built from the list held before this
        // step.
        if (((ProgramActivity) context).featureAccess.isFeatureEnabled(2004)) {
            ((ProgramActivity) context).conversations = new ArrayList<>();
            ((ProgramActivity) context).loadConversations();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
            ((ProgramActivity)context).friendsPostShown=false;
        super.onDestroy();
    }
}
